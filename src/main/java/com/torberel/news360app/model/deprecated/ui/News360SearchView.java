/*
 * A composite search bar that inflates a layout holding an auto-complete text field, a search
 * icon, and clear and voice buttons, styles them from XML attributes, and forwards user actions to
 * one listener set with setListener. The constructor finds the child views, applies the attributes
 * and captures the background, then init wires the layout transition, the starting iconified state
 * and the click, text and editor listeners. Iconified state is never stored in a field; it is read
 * from whether the text field is GONE, and it can only change while isIconifiedAllow is true.
 * Focus, keyboard and background are coordinated by showKeyboard, hideKeyboard, dismiss and the
 * transition listener, and only the iconified flag is saved across instance-state recreation.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.search.SearchAutoComplete;

public class News360SearchView extends LinearLayout implements SearchAutoComplete.OnKeyBoardBackPressedListener {

    /**
     * Background captured at construction, so it can be put back after setIconified or a layout
     * transition has replaced it with null.
     */
    private Drawable background;

    SearchAutoComplete searchField;
    FrameLayout rightDrawableContainer;

    ImageView searchIcon;
    ImageView clearButton;
    ImageView voiceButton;

    /**
     * Gate for all collapse and expand behaviour: while false, setIconified changes nothing and
     * taps on the search icon are ignored.
     */
    private boolean isIconifiedAllow;

    private News360SearchViewListener listener;

    public News360SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.news_search_view, this);

        searchField = (SearchAutoComplete) root.findViewById(R.id.search_field);
        rightDrawableContainer = (FrameLayout) root.findViewById(R.id.right_drawable_container);
        searchIcon = (ImageView) root.findViewById(R.id.search_icon);
        clearButton = (ImageView) root.findViewById(R.id.clear_button);
        voiceButton = (ImageView) root.findViewById(R.id.voice_button);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.News360SearchView);

        searchIcon.setImageDrawable(a.getDrawable(3));
        clearButton.setImageDrawable(a.getDrawable(0));
        voiceButton.setImageDrawable(a.getDrawable(12));
        searchField.setHint(a.getString(1));

        ColorStateList hintColors = a.getColorStateList(2);
        if (hintColors != null) {
            searchField.setHintTextColor(hintColors);
        }

        ColorStateList colors = a.getColorStateList(10);
        if (colors != null) {
            searchField.setTextColor(colors);
        }

        // Fallbacks for absent attributes. In the layout editor the dip conversion call is skipped
        // and the literal values are used instead.
        float defaultTextSize = !isInEditMode() ? UIUtils.convertDipToPixels(15) : 15;
        float defaultPadding = !isInEditMode() ? UIUtils.convertDipToPixels(5) : 0;
        float defaultClearButtonPadding = !isInEditMode() ? UIUtils.convertDipToPixels(6) : 0;

        isIconifiedAllow = a.getBoolean(4, false);

        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX and the default
        // must also be in pixels.
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(11, defaultTextSize));

        int searchIconPaddingLeft = (int) a.getDimension(5, defaultPadding);
        int searchIconPaddingRight = (int) a.getDimension(6, defaultPadding);
        int clearButtonPaddingLeft = (int) a.getDimension(7, defaultClearButtonPadding);
        int clearButtonPaddingRight = (int) a.getDimension(8, defaultClearButtonPadding);

        searchIcon.setPadding(searchIconPaddingLeft, 0, searchIconPaddingRight, 0);
        clearButton.setPadding(clearButtonPaddingLeft, 0, clearButtonPaddingRight, 0);
        // The voice button reuses the clear button's padding values.
        voiceButton.setPadding(clearButtonPaddingLeft, 0, clearButtonPaddingRight, 0);

        // Read before init, because setIconified inside init may set the background to null and
        // reading it afterwards would lose it.
        background = getBackground();

        a.recycle();

        init();
    }

    /**
     * setIconified here uses isIconifiedAllow as read from the attributes; when it is false the
     * children keep the visibility the layout gave them.
     */
    private void init() {
        initTransition();
        setIconified(isIconifiedAllow);
        setClipChildren(false);
        setGravity(Gravity.CENTER_VERTICAL);
        initSearchView();
    }

    void initSearchView() {
        searchField.setOnKeyBoardBackPressedListener(this);
        // Anchors the suggestion dropdown to this whole bar by its id rather than to the text
        // field alone.
        searchField.setDropDownAnchor(getId());

        // Matches the text watcher's rule for an empty field: clear hidden, voice shown.
        clearButton.setVisibility(View.INVISIBLE);
        voiceButton.setVisibility(View.VISIBLE);

        initSearchFieldListeners();
        initButtonListeners();
    }

    private void initSearchFieldListeners() {
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Submits the field's trimmed text; the listener is skipped entirely when none
                    // is set.
                    String text = searchField.getText().toString().trim();

                    listener.onSearchSubmitted(text);
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString().trim();

                // Submits only for the IME search action with non-blank text; for example "  "
                // trims to "" and is not submitted. The handler returns false after a submit and
                // true in every other case, including other action ids.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) && (text.length() > 0)) {
                    if (listener != null) {
                        listener.onSearchSubmitted(text);
                    }
                    return false;
                } else {
                    return true;
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear and voice buttons are kept opposite, so exactly one of them is
                // visible. They are switched by the length of the field's current text.
                clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                voiceButton.setVisibility(s.length() == 0 ? View.VISIBLE : View.INVISIBLE);

                if (listener != null) {
                    listener.onSearchTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initButtonListeners() {
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when iconifying is allowed: a tap on a collapsed bar expands it, and a tap
                // on an expanded bar opens the keyboard.
                if (isIconifiedAllow) {
                    if (isIconified()) {
                        setIconified(false);
                    } else {
                        showKeyboard();
                    }
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text goes through the text watcher, which hides the clear button,
                // shows the voice button and reports onSearchTextChanged before the keyboard is
                // reopened.
                searchField.setText("");
                showKeyboard();
            }
        });

        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchVoicePressed();
                }
            }
        });
    }

    /**
     * Any layout animation in this bar first removes the background and, when expanded, parks
     * focus on the right container. When it ends expanded, the keyboard is shown and the
     * background restored 300 ms later; when it ends collapsed the background stays null.
     */
    private void initTransition() {
        LayoutTransition transition = new LayoutTransition();

        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (!isIconified()) {
                    rightDrawableContainer.requestFocus();
                }
                setBackgroundDrawable(null);
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (!isIconified()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                            setBackground(background);
                        }
                    }, 300);
                }
            }
        });

        setLayoutTransition(transition);
    }

    public boolean isTextFieldFocused() {
        return searchField.isFocused();
    }

    /**
     * After the framework clears focus, it is moved onto the right container so that a known view
     * in this bar holds it.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        rightDrawableContainer.requestFocus();
    }

    /**
     * The field is focused first because showSoftInput acts on the view that has focus.
     */
    public void showKeyboard() {
        searchField.requestFocusFromTouch();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchField, 0);
    }

    /**
     * Focus leaves the field through clearFocus before the keyboard is hidden using the field's
     * window token.
     */
    public void hideKeyboard() {
        clearFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    public AutoCompleteTextView getSearchField() {
        return searchField;
    }

    public ImageView getSearchIcon() {
        return searchIcon;
    }

    /**
     * The intersection bound enforces the ListAdapter-and-Filterable requirement of
     * AutoCompleteTextView.setAdapter at compile time.
     */
    public <T extends ListAdapter & Filterable> void setSuggestionAdapter(T adapter) {
        searchField.setAdapter(adapter);
    }

    /**
     * Only stores the flag; the views are not updated until the next setIconified call.
     */
    public void setIconifiedAllow(boolean is) {
        isIconifiedAllow = is;
    }

    public boolean isIconifiedAllow() {
        return isIconifiedAllow;
    }

    /**
     * Shows or hides the field and the right container together. If the bar is currently shown the
     * background is cleared, for the transition listener to restore, and otherwise it is set
     * directly. The listener is told even when the state did not change.
     */
    public void setIconified(boolean is) {
        if (isIconifiedAllow) {
            searchField.setVisibility(is ? View.GONE : View.VISIBLE);
            rightDrawableContainer.setVisibility(is ? View.GONE : View.VISIBLE);

            if (isShown()) {
                setBackgroundDrawable(null);
            } else {
                setBackgroundDrawable(is ? null : background);
            }

            if (listener != null) {
                listener.onIconifiedStateChanged(is);
            }
        }
    }

    public boolean isIconified() {
        return searchField.getVisibility() == View.GONE;
    }

    /**
     * When focused, the cursor moves to the end of the new text, or to 0 for null.
     */
    public void setText(String text) {
        searchField.setText(text);
        if (searchField.isFocused()) {
            searchField.setSelection(text != null ? text.length() : 0);
        }
    }

    public String getText() {
        return searchField.getText().toString();
    }

    public void setTextColor(int color) {
        searchField.setTextColor(color);
    }

    public void setHintColor(int color) {
        searchField.setHintTextColor(color);
    }

    public void setIconDrawable(Drawable drawable) {
        searchIcon.setImageDrawable(drawable);
    }

    public Drawable getIconDrawable() {
        return searchIcon.getDrawable();
    }

    public void setClearDrawable(Drawable drawable) {
        clearButton.setImageDrawable(drawable);
    }

    public void setVoiceDrawable(Drawable drawable) {
        voiceButton.setImageDrawable(drawable);
    }

    @Override
    public void onKeyBoardBackPressed() {
        // Dismisses first, so the keyboard is hidden before the listener hears of the back press.
        dismiss();

        if (listener != null) {
            listener.onSearchKeyBoardBackPressed();
        }
    }

    public void dismiss() {
        hideKeyboard();
        // Collapses only when allowed, expanded and empty; the 200 ms delay lets the keyboard
        // start hiding first. With "abc" typed, the bar stays expanded.
        if (isIconifiedAllow && (!isIconified() && (searchField.getText().length() == 0))) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIconified(true);
                }
            }, 200);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the iconified flag is added to the parent's state.
        Parcelable superState = super.onSaveInstanceState();

        N360SearchViewSavedState ss = new N360SearchViewSavedState(superState);
        ss.isIconified = isIconified();

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        N360SearchViewSavedState ss = (N360SearchViewSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring goes through setIconified, so it has no effect while isIconifiedAllow is
        // false.
        setIconified(ss.isIconified);
    }

    /**
     * Parcelled form of the iconified flag, written as one byte (1 or 0) after the parent's data
     * and read back in the same order.
     */
    protected static class N360SearchViewSavedState extends BaseSavedState {
        public boolean isIconified;

        public N360SearchViewSavedState(Parcelable superState) {
            super(superState);
        }

        public N360SearchViewSavedState(Parcel source) {
            super(source);
            isIconified = source.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (isIconified ? 1 : 0));
        }

        public static final Parcelable.Creator<N360SearchViewSavedState> CREATOR = new Parcelable.Creator<N360SearchViewSavedState>() {
            public N360SearchViewSavedState createFromParcel(Parcel in) {
                return new N360SearchViewSavedState(in);
            }

            public N360SearchViewSavedState[] newArray(int size) {
                return new N360SearchViewSavedState[size];
            }
        };
    }

    public void setListener(News360SearchViewListener listener) {
        this.listener = listener;
    }

    /**
     * Every call into this interface is guarded against a null listener, so leaving it unset just
     * drops the events.
     */
    public interface News360SearchViewListener {
        void onSearchKeyBoardBackPressed();

        void onSearchSubmitted(String text);

        void onSearchTextChanged(CharSequence text, int start, int before, int count);

        void onIconifiedStateChanged(boolean isIconified);

        void onSearchVoicePressed();
    }

}
