/*
 * Connects a toolbar search action view to a host through the Listener interface, keeping the menu
 * item, the search view and an optional suggestion adapter as shared state. initializeOptionsMenu
 * finds the menu item, takes the search view from its action layout, registers this object as the
 * view's listener and colors it from the current color scheme. Expanding the item restores the
 * host's query and shows the keyboard after a delay, and collapsing hides the keyboard and clears
 * the text. Typed text becomes suggestion requests when an adapter was given, and otherwise goes
 * straight to the host. Voice input is launched through the host, and handleVoiceRecognitionResult
 * submits the first recognized phrase as a query.
 */
package com.torberel.news360app.controller.intro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.search.SearchSuggestAdapter;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchHelper implements News360SearchView.News360SearchViewListener {

    /**
     * Ties the speech-recognition launch to handleVoiceRecognitionResult, which leaves results
     * with any other request code to its caller.
     */
    private static final int REQUEST_VOICE_INPUT = 1001;

    /**
     * Used without a null check by the text, voice and submit paths, so setListener must run
     * before the view can raise those events.
     */
    Listener listener;

    /**
     * When null, text changes are passed to listener.onSearchTextChanged instead of becoming
     * suggestion requests, and updateSuggest must not be called.
     */
    private SearchSuggestAdapter suggestAdapter;
    private News360SearchView searchView;
    private MenuItem searchButton;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SearchHelper() {}

    public SearchHelper(SearchSuggestAdapter suggestAdapter) {
        this.suggestAdapter = suggestAdapter;
    }

    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    protected MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Used for a search view that is not hosted in a menu item. searchButton then stays null, and
     * the null-guarded methods skip their menu work.
     */
    public void setSearchView(News360SearchView searchView) {
        this.searchView = searchView;
        this.searchView.setListener(this);
    }

    /**
     * Needs a search view from setSearchView or initializeOptionsMenu first, because the scheme is
     * looked up from that view's context. Unlike the toolbar variant, it always sets the plain
     * search background and icon.
     */
    public void updateContentSearchColors() {
        MainColorScheme colorScheme = getMainColorScheme(searchView.getContext());

        searchView.setTextColor(colorScheme.getSearchTextColor());
        searchView.setHintColor(colorScheme.getSearchHintColor());
        searchView.setBackground(colorScheme.getSearchBackground());
        searchView.setIconDrawable(colorScheme.getSearchIcon());
        searchView.setClearDrawable(colorScheme.getSearchCross());
        searchView.setVoiceDrawable(colorScheme.getSearchVoice());
    }

    /**
     * The steps run in dependency order: the view comes from the item's action layout, so the item
     * must be found first, and coloring reads the view's context. The menu must contain
     * R.id.menu_search, whose action layout holds R.id.search_view.
     */
    public void initializeOptionsMenu(Menu menu, boolean visibility) {
        initializeSearchButton(menu);
        initializeSearchView();
        initializeExpandListener();
        initializeToolbarSearchColors();
        setSearchButtonVisible(visibility);
    }

    private void initializeSearchButton(Menu menu) {
        searchButton = menu.findItem(R.id.menu_search);
    }

    private void initializeSearchView() {
        View actionLayout = MenuItemCompat.getActionView(searchButton);
        searchView = (News360SearchView) actionLayout.findViewById(R.id.search_view);
        searchView.getSearchField().setHint(R.string.intro_search_hint);
        searchView.setListener(this);

        if (suggestAdapter != null) {
            searchView.setSuggestionAdapter(suggestAdapter);
        }
    }

    /**
     * Both callbacks return true, so the menu item is allowed to expand and collapse.
     */
    private void initializeExpandListener() {
        MenuItemCompat.setOnActionExpandListener(searchButton, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                onSearchExpand();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                onSearchCollapse();
                return true;
            }
        });
    }

    /**
     * The inner icon and the background are replaced only when the view already has one, so a view
     * laid out without them stays without. The background uses the action-bar variant.
     */
    private void initializeToolbarSearchColors() {
        MainColorScheme scheme = getMainColorScheme(searchView.getContext());

        searchButton.setIcon(scheme.getSearchIcon());
        if (searchView.getIconDrawable() != null) {
            searchView.setIconDrawable(scheme.getSearchIcon());
        }
        searchView.setTextColor(scheme.getSearchTextColor());
        searchView.setHintColor(scheme.getSearchHintColor());
        searchView.setClearDrawable(scheme.getSearchCross());
        searchView.setVoiceDrawable(scheme.getSearchVoice());

        if (searchView.getBackground() != null) {
            searchView.setBackground(scheme.getActionBarSearchBackground());
        }
    }

    private void onSearchExpand() {
        showKeyboardDelayed();
        showSearchText();
    }

    private void onSearchCollapse() {
        hideKeyboard();
        clearSearchText();
    }

    /**
     * With an adapter, non-empty text asks the host for suggestions, while null or empty text
     * clears the list through updateSuggest. For example, deleting the last character gives length
     * 0 and empties the suggestions.
     */
    @Override
    public void onSearchTextChanged(CharSequence text, int start, int before, int count) {
        if (suggestAdapter != null) {
            if ((text != null) && (text.length() > 0)) {
                listener.onSearchSuggest(text.toString());
            } else {
                updateSuggest(new ArrayList<String>());
            }
        } else {
            listener.onSearchTextChanged(text, start, before, count);
        }
    }

    @Override
    public void onIconifiedStateChanged(boolean iconified) {

    }

    /**
     * Asks for a single web-search style result in the device's default language tag. If no
     * activity handles speech recognition, a long toast-style snackbar reports that voice input is
     * unsupported.
     */
    @Override
    public void onSearchVoicePressed() {
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            listener.startActivityForResult(voiceIntent, REQUEST_VOICE_INPUT);
        } catch (ActivityNotFoundException ex) {
            Context context = listener.getContext();
            SnackbarToast voiceSearchUnsupported = new SnackbarToast(
                    context,
                    R.string.search_voice_input_unsupported,
                    Toast.LENGTH_LONG);
            voiceSearchUnsupported.show();
        }
    }

    /**
     * Returns true for this helper's request code even when the result was cancelled or empty, so
     * the caller knows the result was consumed. The first recognized string is put into the field
     * and then submitted as if it had been typed.
     */
    public boolean handleVoiceRecognitionResult(int requestCode, int resultCode, Intent data) {
        boolean expected = (requestCode == REQUEST_VOICE_INPUT);
        if (expected) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (!texts.isEmpty()) {
                    String voiceQuery = texts.get(0);
                    searchView.setText(voiceQuery);
                    onSearchSubmitted(voiceQuery);
                }
            }
        }
        return expected;
    }

    /**
     * Collapses only when a menu item exists and is expanded. The collapse then reaches
     * onSearchCollapse through the expand listener.
     */
    @Override
    public void onSearchKeyBoardBackPressed() {
       if (searchButton != null) {
            if (MenuItemCompat.isActionViewExpanded(searchButton)) {
                collapseSearchActionView();
            }
        }
    }

    @Override
    public void onSearchSubmitted(String query) {
        listener.onSearchSubmitted(query);
    }

    public void collapseSearchActionView() {
        MenuItemCompat.collapseActionView(searchButton);
    }

    /**
     * Puts the host's current query into the field on expand, with the cursor at its end. A null
     * or empty query leaves the field as it is.
     */
    private void showSearchText() {
        String query = listener.getQuery();
        if (query != null && !query.isEmpty()) {
            searchView.setText(query);
            searchView.getSearchField().setSelection(query.length());
        }
    }

    public void clearSearchText() {
        searchView.setText("");
    }

    /**
     * Posts showKeyboard to run 200 milliseconds later on the view's message queue, and does
     * nothing without a view.
     */
    private void showKeyboardDelayed() {
        if (searchView != null) {
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200);
        }
    }

    public void showKeyboard() {
        if (searchView != null) {
            searchView.showKeyboard();
        }
    }

    public void hideKeyboard() {
        if (searchView != null) {
            searchView.hideKeyboard();
        }
    }

    /**
     * Collapses the menu item first if it is expanded, then clears and dismisses the view.
     * Dismissal still happens when no menu item exists.
     */
    public void hideSearchField() {
        collapseSearchView();
        if (searchView != null) {
            searchView.setText("");
            searchView.dismiss();
        }
    }

    private void collapseSearchView() {
        if (searchButton == null) {
            return;
        }
        if (MenuItemCompat.isActionViewExpanded(searchButton)) {
            MenuItemCompat.collapseActionView(searchButton);
        }
    }

    /**
     * Requires a suggestion adapter. It replaces the adapter's list and notifies it so that the
     * dropdown redraws.
     */
    public void updateSuggest(List<String> suggestions) {
        suggestAdapter.setSuggestion(suggestions);
        suggestAdapter.notifyDataSetChanged();
    }

    public void setSearchButtonVisible(boolean visible) {
        if (searchButton != null) {
            searchButton.setVisible(visible);
        }
    }

    public boolean isFocused() {
        return (searchView != null && searchView.isTextFieldFocused());
    }

    public String getText() {
        return searchView.getText();
    }

    public News360SearchView getSearchView() {
        return searchView;
    }

    public void dismiss() {
        searchView.dismiss();
    }

    /**
     * The host must forward its activity results to handleVoiceRecognitionResult, because
     * recognition is started through its startActivityForResult. getContext supplies the context
     * for the unsupported-voice message.
     */
    public interface Listener {
        void onSearchTextChanged(CharSequence text, int start, int before, int count);
        void onSearchSuggest(String query);
        void onSearchSubmitted(String query);
        String getQuery();
        Context getContext();
        void startActivityForResult(Intent intent, int requestCode);
    }
}
