/*
 * Renders a Headline as a leanback grid card showing the title, the relative publish time plus the
 * source name, an optional video badge with its duration, and an image with a dark gradient
 * overlay. onCreateViewHolder inflates the card and installs the overlay once per holder.
 * onBindViewHolder fills the text at once, sizes the image and poster requests to the shared grid
 * cell dimensions, and then hands loading to ImagePresenter.bindImage. Its completion either shows
 * the bitmap with the overlay or falls back to the headline's default color.
 */
package com.torberel.news360app.controller.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.ui.drawable.GradientPaintDrawable;

public class GridCardPresenter extends ImagePresenter {
    /**
     * Static, so every presenter instance shares these; each constructor overwrites them with
     * grid_cell_width and grid_cell_height in pixels.
     */
    private static int CARD_WIDTH;
    private static int CARD_HEIGHT;

    private LayoutInflater inflater;

    static class ViewHolder extends Presenter.ViewHolder {
        private ImageView image;
        private FrameLayout imageOverlay;
        private TextView title;
        private TextView time;
        private View videoInfo;
        private TextView duration;

        /**
         * The bound item, replaced on each bind so code holding the holder can tell which headline
         * it shows.
         */
        private Object object;

        public ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.image_view);
            imageOverlay = (FrameLayout) view.findViewById(R.id.image_view_overlay);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            videoInfo = view.findViewById(R.id.video_info);
            duration = (TextView) view.findViewById(R.id.video_duration);
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }

    public GridCardPresenter(Context context) {
        inflater = LayoutInflater.from(context);

        CARD_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.grid_cell_width);
        CARD_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.grid_cell_height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        BaseCardView cardView = (BaseCardView) inflater.inflate(R.layout.grid_card, parent, false);
        cardView.setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        ViewHolder holder = new ViewHolder(cardView);

        // Built once per holder because it does not depend on the item; three colors at stops 0,
        // 0.33 and 1, with alpha stepping 0x88, 0x44, 0x00, so the darkening fades out along the
        // gradient.
        Drawable drawable = new GradientPaintDrawable(
                new int[]{ 0x88000000, 0x44000000, 0x00000000 },
                new float[]{ 0f, 0.33f, 1.0f }
        );
        holder.imageOverlay.setForeground(drawable);

        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // Items must be Headline instances; any other type fails this cast.
        onBindHeadlineViewHolder((ViewHolder) holder, (Headline) item);
    }

    private void onBindHeadlineViewHolder(final ViewHolder viewHolder, final Headline headline) {
        final Context context = viewHolder.title.getContext();

        viewHolder.setObject(headline);
        viewHolder.title.setText(headline.getTitle());

        // With a source name the text becomes the short relative date, a space, and
        // grid_source_template filled with that name; with a null source or an empty name only the
        // date shows.
        String timeAndSource = DateTools.createRelativeDateShort(headline.getPublishDate());
        if (headline.getSource() != null && !StringUtil.isNullOrEmpty(headline.getSource().getName())) {
            timeAndSource += " " + context.getString(R.string.grid_source_template, headline.getSource().getName());
        }

        viewHolder.time.setText(timeAndSource);

        // GONE removes the whole badge when there is no video at all.
        viewHolder.videoInfo.setVisibility(headline.getVideo() != null ? View.VISIBLE : View.GONE);

        Video video = headline.getVideo();
        // A video with zero duration keeps the badge area but hides the duration as INVISIBLE,
        // which keeps its layout space, and drops the badge background.
        if (video != null && video.getDuration() != 0) {
            viewHolder.duration.setVisibility(View.VISIBLE);
            viewHolder.videoInfo.setBackgroundResource(R.drawable.grid_video_bg);
            viewHolder.duration.setText(video.getStringDuration());
        } else {
            viewHolder.duration.setVisibility(View.INVISIBLE);
            viewHolder.videoInfo.setBackgroundResource(0);
        }

        // Hidden until a bitmap arrives so a placeholder or default color is not darkened; the
        // completion makes it visible again on success.
        viewHolder.imageOverlay.setVisibility(View.INVISIBLE);

        // Both are sized because bindImage prefers the video poster when there is one and
        // otherwise uses the news image.
        setImageParams(headline.getImage(), CARD_WIDTH, CARD_HEIGHT);
        setPosterParams(headline.getVideoPoster(), CARD_WIDTH, CARD_HEIGHT);

        bindImage(viewHolder.image, headline, new ImageCompletion() {
            @Override
            public void invoke(Bitmap bitmap, Exception e) {
                // Clears the placeholder background set by onResetImageView before the result is
                // shown.
                viewHolder.image.setBackgroundDrawable(null);

                if (e == null && bitmap != null) {
                    viewHolder.imageOverlay.setVisibility(View.VISIBLE);
                    viewHolder.image.setImageBitmap(bitmap);
                } else {
                    // Covers load errors, a missing bitmap and headlines with no usable image,
                    // which bindImage reports as (null, null).
                    viewHolder.image.setImageDrawable(new ColorDrawable(headline.getDefaultColor()));
                }
            }
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
        ViewHolder holder = (ViewHolder) vh;
        // Drops the bitmap reference when the card is recycled; the next bind sets the image
        // again.
        holder.image.setImageDrawable(null);
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder vh) {}

    @Override
    protected void onResetImageView(ImageView imageView) {
        // Called by ImagePresenter just before a fetch starts, so the card shows this color until
        // the completion replaces it.
        imageView.setBackgroundResource(R.color.grid_card_image_placeholder);
    }
}
