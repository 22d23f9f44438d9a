/*
 * Builds the rows of a RecyclerView intro list: up to three optional header rows (edition,
 * progress, social), a hint header that is always present, one row per Theme, and an optional
 * loading row at the end. setThemes stores the themes and calls buildCells, which turns the
 * visibility flags and themes into the ordered CellInfo list; item count, view types and binding
 * all read that list. The hide and loading flags are read only inside buildCells, so they must be
 * set before setThemes. The listener supplies the edition, the social connection states and image
 * loading, and it receives button presses.
 */
package com.torberel.news360app.controller.intro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

public class IntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each constant is both a CellInfo type and the view type returned by getItemViewType;
     * onCreateViewHolder treats any value not listed here as a theme cell.
     */
    protected static final int EDITION_HEADER_CELL_TYPE = 0;
    protected static final int PROGRESS_HEADER_CELL_TYPE = 1;
    protected static final int SOCIAL_HEADER_CELL_TYPE = 2;
    protected static final int HINT_HEADER_CELL_TYPE = 3;
    protected static final int LOADING_CELL_TYPE = 4;
    protected static final int THEME_CELL_TYPE = 5;

    private Context context;
    /**
     * Read at bind and click time rather than captured, so a listener set after the holders exist
     * is still used; every use checks it for null first.
     */
    public PersonalizedIntroAdapterListener listener;
    private ThemeCellFactory cellFactory;
    private ImageBinder imageBinder;

    /**
     * Rebuilt only by buildCells, and it is the sole source for getItemCount, getItemViewType and
     * the theme bound at each position.
     */
    private List<CellInfo> cells = new ArrayList<>();
    /**
     * Holds the list passed to setThemes itself, not a copy.
     */
    private List<Theme> themes = new ArrayList<>();

    /**
     * Read only when buildCells runs, so changing this or the hide flags below has no effect on
     * the rows until setThemes is called again.
     */
    private boolean needLoadingCell = false;
    private boolean hideProgressHeader = true;
    private boolean hideSocialHeader = false;
    private boolean hideEditionHeader = true;

    public IntroAdapter(Context context, ThemeCellFactory cellFactory) {
        this.context = context;
        this.cellFactory = cellFactory;
        // The binder's image requests are forwarded to whichever listener is current; when there
        // is no listener the request is dropped.
        this.imageBinder = new ImageBinder(new ImageBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion) {
                if(IntroAdapter.this.listener != null) {
                    IntroAdapter.this.listener.loadImage(image, imageSize, imageCompletion);
                }
            }
        });
    }

    public void setListener(PersonalizedIntroAdapterListener listener) {
        this.listener = listener;
    }

    public void setNeedLoadingCell(boolean value) {
        this.needLoadingCell = value;
    }

    public boolean needLoadingCell() {
        return needLoadingCell;
    }

    /**
     * The list must not be null, because buildCells iterates it directly.
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
        buildCells();
    }

    public void setHideProgressHeader(boolean hideProgressHeader) {
        this.hideProgressHeader = hideProgressHeader;
    }

    public boolean needHideProgressHeader() {
        return hideProgressHeader;
    }

    public void setHideSocialHeader(boolean hideSocialHeader) {
        this.hideSocialHeader = hideSocialHeader;
    }

    public void setHideEditionHeader(boolean hideEditionHeader) {
        this.hideEditionHeader = hideEditionHeader;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public ThemeCellFactory getCellFactory() {
        return cellFactory;
    }

    /**
     * Row order is fixed: edition, progress and social headers when not hidden, then the hint
     * header, then the themes in list order, then the loading row. With the default flags, two
     * themes and needLoadingCell false, cells becomes [SOCIAL, HINT, THEME, THEME], so
     * getItemCount is 4, getSocialIndex is 0 and getEditionIndex is -1.
     */
    private void buildCells() {
        cells.clear();
        if(!hideEditionHeader) {
            cells.add(new CellInfo(EDITION_HEADER_CELL_TYPE));
        }
        if(!hideProgressHeader) {
            cells.add(new CellInfo(PROGRESS_HEADER_CELL_TYPE));
        }
        if(!hideSocialHeader) {
            cells.add(new CellInfo(SOCIAL_HEADER_CELL_TYPE));
        }

        cells.add(new CellInfo(HINT_HEADER_CELL_TYPE));

        for(Theme theme : themes) {
            cells.add(new CellInfo(THEME_CELL_TYPE, theme));
        }

        if(needLoadingCell) {
            cells.add(new CellInfo(LOADING_CELL_TYPE));
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    public int getEditionIndex() {
        return getCellIndex(EDITION_HEADER_CELL_TYPE);
    }

    public int getSocialIndex() {
        return getCellIndex(SOCIAL_HEADER_CELL_TYPE);
    }

    /**
     * Scans the cells in order and returns the first position with the given type, or -1 when the
     * list has no such row, for example when that header is hidden.
     */
    private int getCellIndex(int type) {
        for(int i = 0; i < cells.size(); i++) {
            if(cells.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 1 as soon as any header row is found and 0 when none is; because the hint header is
     * always added by buildCells, it returns 1 once the cells have been built.
     */
    public int getHeadersCount() {
        for(int i = 0; i < cells.size(); i++) {
            if(isHeader(cells.get(i).type)) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == EDITION_HEADER_CELL_TYPE) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.personalized_intro_edition_header,
                            parent, false);
            holder = new EditionHeaderHolder(view);
        } else if(viewType == PROGRESS_HEADER_CELL_TYPE) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.personalized_intro_progress_header,
                            parent, false);
            holder = new ProgressHeaderHolder(view);
        } else if(viewType == SOCIAL_HEADER_CELL_TYPE) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.personalized_intro_social_header,
                            parent, false);
            holder = new SocialHeaderHolder(view);
            // Click listeners and loader colors do not depend on the position or on the connection
            // state, so they are set once here when the holder is created; the per-state button
            // look is applied in onBindViewHolder.
            bindSocialButtonListeners((SocialHeaderHolder) holder);
            updateSocialButtonLoaders((SocialHeaderHolder) holder);
        } else if(viewType == HINT_HEADER_CELL_TYPE) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.personalized_intro_hint_header,
                            parent, false);
            holder = new HintHeaderHolder(view);
        } else if(viewType == LOADING_CELL_TYPE) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.personalized_intro_loading_cell,
                            parent, false);
            holder = new LoadingHolder(view);
            // In text-cell mode the loading row keeps the layout params it was inflated with; in
            // image mode it gets the same size as an image theme cell.
            if(!isTextCells()) {
                setCellSize(view);
            }
        } else {
            // Theme cells come from the cell factory rather than a layout resource, and
            // prepareThemeCell then sets their size, margins and click state.
            holder = createThemeViewHolder();
            prepareThemeCell(holder.itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the holder, which equals the cell type at this position; only theme
        // rows also read the CellInfo, to get the theme to bind.
        int type = holder.getItemViewType();

        if(type == EDITION_HEADER_CELL_TYPE) {
            bindEditionHeader((EditionHeaderHolder) holder);
        } else if(type == PROGRESS_HEADER_CELL_TYPE) {
            updateProgressHeaderColors((ProgressHeaderHolder) holder);
        } else if(type == THEME_CELL_TYPE) {
            Theme theme = cells.get(position).theme;
            cellFactory.bindThemeCell(holder.itemView, theme);
        } else if(type == SOCIAL_HEADER_CELL_TYPE) {
            bindSocialHeader((SocialHeaderHolder) holder);
        } else if(type == HINT_HEADER_CELL_TYPE) {
            updateHintColors((HintHeaderHolder) holder);
        } else if(type == LOADING_CELL_TYPE) {
            updateLoadingColors((LoadingHolder) holder);
        }
    }

    private void bindSocialHeader(SocialHeaderHolder holder) {
        bindSocialButtons(holder);
        updateSocialHeaderColors(holder);
        updateSocialButtonMargins(holder);
    }

    public void bindSocialButtons(SocialHeaderHolder holder) {
        updateSocialButton(holder, SocialManager.ServiceType.Facebook);
        updateSocialButton(holder, SocialManager.ServiceType.Twitter);
        updateSocialButton(holder, SocialManager.ServiceType.Evernote);
    }

    /**
     * Connecting takes precedence over connected: if the listener reports both for a service, the
     * button shows the loading state. With no listener the button keeps whatever state this holder
     * last had.
     */
    private void updateSocialButton(SocialHeaderHolder holder, SocialManager.ServiceType type) {
        if(listener != null) {
            boolean connecting = listener.isSocialButtonConnecting(type);
            boolean connected = listener.isSocialButtonConnected(type);
            if(connecting) {
                holder.setLoading(type);
            } else if(connected) {
                holder.setConnected(type);
            } else {
                holder.resetView(type);
            }
        }
    }

    /**
     * Only the Twitter and Evernote buttons get the left margin, so the first button in the row,
     * Facebook, stays flush while the others are spaced by the dimension resource.
     */
    private void updateSocialButtonMargins(SocialHeaderHolder holder) {
        Resources resources = context.getResources();
        int marginPixels = resources.getDimensionPixelSize(R.dimen.intro_social_buttons_margin);
        updateSocialButtonMarginLeft(holder.twitterButton, marginPixels);
        updateSocialButtonMarginLeft(holder.evernoteButton, marginPixels);
    }

    private void updateSocialButtonMarginLeft(View button, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        params.leftMargin = margin;
    }

    private void bindSocialButtonListeners(SocialHeaderHolder holder) {
        bindSocialButtonListener(holder.facebookButton, SocialManager.ServiceType.Facebook);
        bindSocialButtonListener(holder.twitterButton, SocialManager.ServiceType.Twitter);
        bindSocialButtonListener(holder.evernoteButton, SocialManager.ServiceType.Evernote);
    }

    private void updateSocialButtonLoaders(SocialHeaderHolder holder) {
        int color = ContextCompat.getColor(holder.rootView.getContext(), R.color.social_loader);
        ViewColorUtils.updateProgressBarColor(holder.twitterLoader, color);
        ViewColorUtils.updateProgressBarColor(holder.facebookLoader, color);
        ViewColorUtils.updateProgressBarColor(holder.evernoteLoader, color);
    }

    private void bindSocialButtonListener(View button, final SocialManager.ServiceType serviceType) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSocialButtonPressed(serviceType);
                }
            }
        });
    }

    /**
     * A missing listener or edition gives an empty name, which is still passed into the format
     * string, so the text is always set. The click listener is replaced on each bind, and the
     * image is bound only when the edition has one.
     */
    private void bindEditionHeader(EditionHeaderHolder holder) {
        Edition edition = listener != null ? listener.getEdition() : null;
        String editionName = edition != null ? edition.getName() : "";

        Resources resources = context.getResources();
        String formattedText = resources.getString(
                R.string.personalized_intro_edition_header_text_format, editionName);
        holder.text.setText(formattedText);

        // Setting both side margins to minus the content padding makes the row extend by that
        // padding past each side; with a padding of 16 px both margins become -16.
        int contentPadding = resources.getDimensionPixelSize(R.dimen.intro_content_padding);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
        params.rightMargin = -contentPadding;
        params.leftMargin = -contentPadding;

        holder.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChangeEditionPressed();
                }
            }
        });

        Image image = edition != null ? edition.getImage() : null;
        if (image != null) {
            imageBinder.bind(holder.editionImage, null,
                    image, ImageCommand.ImageSize.SMALL, null);
        }

        updateEditionHeaderColors(holder);
    }

    /**
     * Colors are read from the current scheme on every bind, so a rebind picks up any scheme
     * change; the change button takes a ColorStateList so its color can follow the view's state.
     */
    private void updateEditionHeaderColors(EditionHeaderHolder holder) {
        holder.root.setBackgroundColor(getMainColorScheme().getActionBarColor());

        int textColor = getMainColorScheme().getExplorerTextColor();
        holder.text.setTextColor(textColor);

        ColorStateList colorStateList = getColorSchemeManager()
                .getApplicationColorScheme()
                .getArticleColorScheme()
                .getTopicColor();
        holder.changeButton.setTextColor(colorStateList);
    }

    private void updateProgressHeaderColors(ProgressHeaderHolder holder) {
        int textColor = getMainColorScheme().getExplorerTextColor();
        holder.title.setTextColor(textColor);
    }

    private void updateSocialHeaderColors(SocialHeaderHolder holder) {
        int textColor = getMainColorScheme().getExplorerTextColor();
        holder.title.setTextColor(textColor);
        holder.subtitle.setTextColor(textColor);
    }

    private void updateHintColors(HintHeaderHolder holder) {
        int textColor = getMainColorScheme().getExplorerTextColor();
        holder.title.setTextColor(textColor);
    }

    private void updateLoadingColors(LoadingHolder holder) {
        // Uses the one-argument form of the color helper, without the explicit social loader color
        // used for the social header's loaders.
        ViewColorUtils.updateProgressBarColor(holder.progressBar);
    }

    private ColorSchemeManager getColorSchemeManager() {
        // Looked up through getInstance on each call; the adapter keeps no reference to the
        // manager.
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager()
                .getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Only delegates to the factory; the adapter keeps no copy of this setting.
     */
    public void setUseDarkCells(boolean useDarkCells) {
        cellFactory.setUseDarkCells(useDarkCells);
    }

    private ThemeHolder createThemeViewHolder() {
        // The factory's view is cast to ThemeCell, so the factory must return that type here;
        // prepareThemeCell relies on the same cast.
        ThemeCell view = (ThemeCell) cellFactory.getThemeCell(true);
        return new ThemeHolder(view);
    }

    /**
     * Size is set before margins because setCellSize replaces the layout params with a new object,
     * and the margins must be written into that new object. The foreground is refreshed last,
     * after size and click state have changed.
     */
    private void prepareThemeCell(View view) {
        setCellSize(view);
        setCellMargins(view);
        view.setClickable(true);
        view.setFocusable(true);
        refreshForeground((ThemeCell) view);
    }

    /**
     * Clears and then re-sets the same foreground drawable so it is applied afresh to the prepared
     * cell.
     */
    private void refreshForeground(ThemeCell cell) {
        Drawable foreground = cell.getForeground();
        cell.setForeground(null);
        cell.setForeground(foreground);
    }

    private boolean isTextCells() {
        return cellFactory.isUseTextCells();
    }

    /**
     * The margin is read from the cell's current layout params, so it must run after setCellSize
     * has installed them; the same value is used on all four sides.
     */
    private void setCellMargins(View cell) {
        int marginRes = isTextCells() ?
                R.dimen.intro_text_cell_margin :
                R.dimen.intro_image_cell_margin;
        Resources resources = cell.getResources();
        int margin = resources.getDimensionPixelSize(marginRes);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
    }

    private void setCellSize(View cell) {
        if(isTextCells()) {
            setTextCellSize(cell);
        } else {
            setImageCellSize(cell);
        }
    }

    /**
     * Text cells size themselves to their content in both directions.
     */
    private void setTextCellSize(View cell) {
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Image cells fill the parent's width and have a fixed height of 164 dp, converted to pixels
     * for the current screen density.
     */
    private void setImageCellSize(View cell) {
        int size = (int) UIUtils.convertDipToPixels(164);
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, size));
    }

    /**
     * The loading row and theme rows are not headers; every other defined cell type is.
     */
    private boolean isHeader(int cellType) {
        switch (cellType) {
            case EDITION_HEADER_CELL_TYPE:
            case PROGRESS_HEADER_CELL_TYPE:
            case SOCIAL_HEADER_CELL_TYPE:
            case HINT_HEADER_CELL_TYPE: {
                return true;
            }
        }
        return false;
    }

    /**
     * Not static because updateLayoutSizes reads the adapter's context. Views are looked up once
     * in the constructor, and the layout orientation and typefaces are applied there, since they
     * do not change between binds.
     */
    public class EditionHeaderHolder extends RecyclerView.ViewHolder {
        public View root;
        public LinearLayout socialButtons;
        public ImageView editionImage;
        public TextView text;
        public TextView changeButton;

        public EditionHeaderHolder(View v) {
            super(v);
            this.root = v;
            this.socialButtons = (LinearLayout) v.findViewById(R.id.social_buttons);
            this.editionImage = (ImageView) v.findViewById(R.id.image);
            this.text = (TextView) v.findViewById(R.id.text);
            this.changeButton = (TextView) v.findViewById(R.id.button);

            updateLayoutSizes();
            applyTypefaces();
        }

        private void applyTypefaces() {
            FontsManager fontsManager =
                    FontsManager.getInstance(root.getContext());
            text.setTypeface(fontsManager.getDefaultTypeface());
            changeButton.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        }

        /**
         * On a normal-size layout the social buttons are stacked vertically and the text gets a 12
         * dp top margin; on any other size they run horizontally with no top margin.
         */
        private void updateLayoutSizes() {
            if(UIUtils.isNormalLayout(context)) {
                updateLayout(true, 12);
            } else {
                updateLayout(false, 0);
            }
        }

        private void updateLayout(boolean vertical, float topMargin) {
            // The margin argument is in dp and is converted to pixels before it is stored in the
            // text's layout params.
            socialButtons.setOrientation(vertical ? LinearLayout.VERTICAL
                    : LinearLayout.HORIZONTAL);
            ViewGroup.MarginLayoutParams textParams =
                    (ViewGroup.MarginLayoutParams) text.getLayoutParams();
            textParams.topMargin =
                    (int) UIUtils.convertDipToPixels(topMargin);
        }
    }

    /**
     * Applies the italic default typeface once, at creation; the text color is set on each bind by
     * updateProgressHeaderColors.
     */
    public static class ProgressHeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ProgressHeaderHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.title);

            applyTypeface();
        }

        private void applyTypeface() {
            Typeface typeface = FontsManager.getInstance(itemView.getContext())
                    .getDefaultTypeface(FontsManager.FontStyle.Italic);
            title.setTypeface(typeface);
        }
    }

    /**
     * Each social service has a button and a loader; the private state methods set loader
     * visibility, selection and enabled state together for one service, and the adapter picks
     * among them from the listener's state.
     */
    public static class SocialHeaderHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title;
        public TextView subtitle;
        public View facebookButton;
        public ProgressBar facebookLoader;
        public View twitterButton;
        public ProgressBar twitterLoader;
        public View evernoteButton;
        public ProgressBar evernoteLoader;

        public SocialHeaderHolder(View v) {
            super(v);
            this.rootView = v;
            this.title = (TextView) v.findViewById(R.id.title);
            this.subtitle = (TextView) v.findViewById(R.id.subtitle);
            this.facebookButton = v.findViewById(R.id.facebook_button);
            this.facebookLoader = (ProgressBar) v.findViewById(R.id.facebook_loader);
            this.twitterButton = v.findViewById(R.id.twitter_button);
            this.twitterLoader = (ProgressBar) v.findViewById(R.id.twitter_loader);
            this.evernoteButton = v.findViewById(R.id.evernote_button);
            this.evernoteLoader = (ProgressBar) v.findViewById(R.id.evernote_loader);

            initialize();
        }

        /**
         * Idle state: loader hidden, button not selected and enabled so it can be pressed.
         */
        private void resetView(SocialManager.ServiceType serviceType) {
            setLoaderVisibility(serviceType, false);
            setViewSelected(serviceType, false);
            setViewEnabled(serviceType, true);
        }

        /**
         * Loading state: loader shown and the button both selected and enabled.
         */
        private void setLoading(SocialManager.ServiceType serviceType) {
            setLoaderVisibility(serviceType, true);
            setViewSelected(serviceType, true);
            setViewEnabled(serviceType, true);
        }

        /**
         * Connected state: loader hidden, button not selected and disabled, so it no longer
         * triggers a press.
         */
        private void setConnected(SocialManager.ServiceType serviceType) {
            setLoaderVisibility(serviceType, false);
            setViewSelected(serviceType, false);
            setViewEnabled(serviceType, false);
        }

        private void setLoaderVisibility(SocialManager.ServiceType serviceType, boolean visible) {
            // INVISIBLE rather than GONE keeps the loader's space in the layout, so showing or
            // hiding it does not shift the buttons.
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            getLoaderView(serviceType).setVisibility(visibility);
        }

        private void setViewSelected(SocialManager.ServiceType serviceType, boolean selected) {
            View button = getButtonView(serviceType);
            button.setSelected(selected);
        }

        private void setViewEnabled(SocialManager.ServiceType serviceType, boolean enabled) {
            View button = getButtonView(serviceType);
            button.setEnabled(enabled);
        }

        /**
         * Maps a service to its button view; it returns null for any service outside the three
         * handled here.
         */
        private View getButtonView(SocialManager.ServiceType serviceType) {
            switch (serviceType) {
                case Facebook: {
                    return facebookButton;
                }
                case Twitter: {
                    return twitterButton;
                }
                case Evernote: {
                    return evernoteButton;
                }
            }
            return null;
        }

        private View getLoaderView(SocialManager.ServiceType serviceType) {
            switch (serviceType) {
                case Facebook: {
                    return facebookLoader;
                }
                case Twitter: {
                    return twitterLoader;
                }
                case Evernote: {
                    return evernoteLoader;
                }
            }
            return null;
        }

        private void initialize() {
            applyTypeface();
            hideEvernoteIfNeeded();
        }

        private void applyTypeface() {
            TextView title = (TextView) rootView.findViewById(R.id.title);
            TextView subtitle = (TextView) rootView.findViewById(R.id.subtitle);
            Typeface typeface = FontsManager.getInstance(rootView.getContext())
                    .getDefaultTypeface();
            title.setTypeface(typeface);
            subtitle.setTypeface(typeface);
        }

        /**
         * Driven by a boolean resource; GONE removes the Evernote button from the layout entirely
         * instead of leaving an empty gap.
         */
        private void hideEvernoteIfNeeded() {
            boolean evernoteEnabled = rootView.getContext()
                    .getResources()
                    .getBoolean(R.bool.evernote_enabled);
            int visibility = evernoteEnabled ? View.VISIBLE : View.GONE;
            evernoteButton.setVisibility(visibility);
        }
    }

    /**
     * Only applies the default typeface at creation; the title color is set on each bind by
     * updateHintColors.
     */
    public static class HintHeaderHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title;

        public HintHeaderHolder(View v) {
            super(v);
            this.rootView = v;
            this.title = (TextView) v.findViewById(R.id.title);

            initialize();
        }

        private void initialize() {
            applyTypeface();
        }

        private void applyTypeface() {
            TextView title = (TextView) rootView.findViewById(R.id.title);
            Typeface typeface = FontsManager.getInstance(rootView.getContext())
                    .getDefaultTypeface();
            title.setTypeface(typeface);
        }

        private Drawable applyInsetIfNeeded(Drawable drawable) {
            {
                int size = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), size);
            }
            return drawable;
        }
    }

    /**
     * The progress bar is recolored on every bind by updateLoadingColors.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingHolder(View view) {
            super(view);
            this.progressBar = (ProgressBar) view.findViewById(R.id.loader);
        }
    }

    /**
     * Wraps a view created by the cell factory; binding goes through the factory with the holder's
     * itemView rather than through this root field.
     */
    public class ThemeHolder extends RecyclerView.ViewHolder {
        public View root;

        public ThemeHolder(View view) {
            super(view);
            this.root = view.findViewById(R.id.theme_cell_view);
        }
    }

    /**
     * Supplies the data and handles the actions the adapter cannot resolve on its own: the current
     * edition, each service's connected or connecting state, button presses, edition change and
     * image loading.
     */
    public interface PersonalizedIntroAdapterListener {
        Edition getEdition();
        boolean isSocialButtonConnected(SocialManager.ServiceType serviceType);
        boolean isSocialButtonConnecting(SocialManager.ServiceType serviceType);
        void onSocialButtonPressed(SocialManager.ServiceType serviceType);
        void onChangeEditionPressed();

        void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion);
    }

    /**
     * One entry per row; theme is set only for theme rows and stays null for header and loading
     * rows.
     */
    private static class CellInfo {
        public int type;
        public Theme theme;

        public CellInfo(int type) {
            this.type = type;
        }

        public CellInfo(int type, Theme theme) {
            this.type = type;
            this.theme = theme;
        }
    }
}
