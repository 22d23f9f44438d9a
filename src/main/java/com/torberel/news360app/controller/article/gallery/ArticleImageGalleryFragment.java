/*
 * Shows a list of news images as a swipeable full-screen dialog. Call setImages before the view is
 * created. The adapter shows captions, and the toolbar shows a "position of total" title. Only the
 * image list is saved across recreation. After a swipe settles, the fragment updates the title,
 * resets zoom on the pages that are not current, and limits paging direction according to whether
 * the zoomed image reaches past the view's edges. A tap on an image toggles captions and the app
 * bar together, and a tap outside the image dismisses the gallery.
 */
package com.torberel.news360app.controller.article.gallery;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.view.article.GalleryViewPager;
import com.torberel.news360app.view.toolbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class ArticleImageGalleryFragment extends ArticleGalleryFragment implements ViewPager.OnPageChangeListener,
        ArticleImageGalleryPagerAdapter.ArticleImageGalleryPagerAdapterListener {

    private static final String IMAGES_KEY = "images";

    private AppBarLayout appBar;
    private Toolbar toolbar;
    private GalleryViewPager pager;
    private ArticleImageGalleryPagerAdapter adapter;
    private int selectedIndex;
    private List<NewsImage> images;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Must run before onViewCreated, because the adapter and the title read these fields there. If
     * images is null, the toolbar title stays empty.
     */
    public void setImages(List<NewsImage> images, int selectedIndex) {
        this.images = images;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the image list is restored. selectedIndex is not saved, so a recreated instance
        // opens at page 0 unless setImages is called again.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveState(outState);
    }

    private void restoreState(Bundle state) {
        images = state.getParcelableArrayList(IMAGES_KEY);
    }

    private void saveState(Bundle state) {
        // The list is copied into an ArrayList because putParcelableArrayList accepts only that
        // type.
        state.putParcelableArrayList(IMAGES_KEY, new ArrayList<>(this.images));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_image_gallery, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appBar = (AppBarLayout) view.findViewById(R.id.gallery_app_bar);
        toolbar = (Toolbar) view.findViewById(R.id.gallery_toolbar);
        pager = (GalleryViewPager) view.findViewById(R.id.view_pager);

        adapter = new ArticleImageGalleryPagerAdapter();
        adapter.setListener(this);
        adapter.setCaptionsVisible(true);
        adapter.setImages(images);

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // Index 0 is already the pager's starting page, so only a positive index needs an explicit
        // jump.
        if (selectedIndex > 0) {
            pager.setCurrentItem(selectedIndex);
        }

        initToolbar();
        updateToolbarTitle();

        getStatisticsDispatcher().trackScreen(getActivity(), "Gallery");

        getBaseActivity().unlockOrientation();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.actionbar_back_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void updateToolbarTitle() {
        String title = "";

        if (images != null) {
            // Example: with the pager on item 2 of 5 images, the template receives 3 and 5.
            title = getString(R.string.image_gallery_title_template, pager.getCurrentItem() + 1, images.size());
        }

        BaseActivity activity = getBaseActivity();

        // When the fragment is detached there is no activity, and the toolbar title is left as it
        // was.
        if (activity != null) {
            toolbar.setTitle(activity.createActionBarString(title));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Title, zoom and edge locks are recomputed only once scrolling comes to rest, not on
        // every scroll frame.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            updateToolbarTitle();

            resetScaling(pager);
            updatePagerScrolling(getView(pager, pager.getCurrentItem()));
        }

        scrollState = state;
    }

    @Override
    public void onImagePositionChanged(View view) {
        updatePagerScrolling(view);
    }

    /**
     * Resets every child except the current page, so swiping back to an earlier page shows it
     * unzoomed.
     */
    public void resetScaling(ViewGroup container) {
        int childCount = container.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);

            if (pager.getCurrentItem() != adapter.getViewPosition(child)) {
                adapter.resetViewScaling(child);
            }
        }
    }

    /**
     * Matches children by their adapter position rather than by child index. Returns null when no
     * child shows that position.
     */
    public View getView(ViewGroup container, int position) {
        int childCount = container.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);

            if (adapter.getViewPosition(child) == position) {
                return child;
            }
        }

        return null;
    }

    /**
     * Example: in a view 1080 wide, a zoomed frame from -40 to 900 gives isLeft true and isRight
     * false. Scrolling right is turned off and scrolling left stays on. When the frame lies fully
     * inside the view, both directions are enabled.
     */
    private void updatePagerScrolling(View view) {
        RectF frame = adapter.getImageViewFrame(view);

        boolean isRight = frame.right > view.getWidth();
        boolean isLeft = frame.left < 0;

        pager.setScrollLeftEnabled(!isRight);
        pager.setScrollRightEnabled(!isLeft);
    }

    @Override
    public void onImageClick() {
        toggleCaptionVisibility();
    }

    @Override
    public void onClickOutside() {
        // Dismisses only while the fragment is attached to an activity.
        if (getActivity() != null) {
            dismiss();
        }
    }

    private void toggleCaptionVisibility() {
        // The adapter's flag is flipped first so it holds the new state. Each child is told
        // whether it is the current page, so the adapter can treat the visible caption
        // differently.
        boolean visible = !adapter.isCaptionsVisible();
        adapter.setCaptionsVisible(visible);

        View selectedView = getView(pager, pager.getCurrentItem());

        int childCount = pager.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = pager.getChildAt(i);

            boolean selected = child.equals(selectedView);

            if (visible) {
                adapter.showCaption(child, selected);
            } else {
                adapter.hideCaption(child, selected);
            }
        }

        // The app bar expands or collapses to match the captions, so both appear and disappear
        // together.
        setToolbarVisible(visible);
    }

    private void setToolbarVisible(boolean visible) {
        if (visible) {
            appBar.setExpanded(true);
        } else {
            appBar.setExpanded(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Reverses the unlockOrientation call made in onViewCreated when the gallery view is torn
        // down.
        getBaseActivity().lockPortraitIfNeeded();
    }
}
