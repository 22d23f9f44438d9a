/*
 * Presents the "more" card of a grid row, a MoreCard whose headline picture fills the card with an
 * overlay on top. Binding hides the overlay, sizes the poster or news image to the same grid cell
 * dimension resources the grid cards use, and asks ImagePresenter.bindImage to load it. The
 * overlay appears only once a bitmap arrives, and on failure the card is left without the overlay.
 */
package com.torberel.news360app.controller.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.entity.image.ImageCompletion;

public class MorePresenter extends ImagePresenter {
    /**
     * Static and shared by all instances; each constructor overwrites them from the grid cell
     * dimensions.
     */
    private static int CARD_WIDTH;
    private static int CARD_HEIGHT;

    private LayoutInflater inflater;

    private class LoadMoreViewHolder extends Presenter.ViewHolder {
        public View overlay;
        public ImageView image;

        public LoadMoreViewHolder(View view) {
            super(view);
            overlay = view.findViewById(R.id.overlay);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

    public MorePresenter(Context context) {
        inflater = LayoutInflater.from(context);

        Resources resources = context.getResources();
        CARD_WIDTH = resources.getDimensionPixelSize(R.dimen.grid_cell_width);
        CARD_HEIGHT = resources.getDimensionPixelSize(R.dimen.grid_cell_height);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.grid_more_card, parent, false);
        return new LoadMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        // Items must be MoreCard instances; their wrapped headline supplies the picture.
        MoreCard moreItem = (MoreCard) item;
        onBindHeadlineViewHolder((LoadMoreViewHolder) vh, moreItem.getHeadline());
    }

    private void onBindHeadlineViewHolder(final LoadMoreViewHolder viewHolder, final Headline headline) {
        viewHolder.overlay.setVisibility(View.INVISIBLE);

        setImageParams(headline.getImage(), CARD_WIDTH, CARD_HEIGHT);
        setPosterParams(headline.getVideoPoster(), CARD_WIDTH, CARD_HEIGHT);

        bindImage(viewHolder.image, headline, new ImageCompletion() {
            @Override
            public void invoke(Bitmap bitmap, Exception e) {
                viewHolder.image.setBackgroundDrawable(null);

                if (e == null && bitmap != null) {
                    viewHolder.overlay.setVisibility(View.VISIBLE);
                    viewHolder.image.setImageBitmap(bitmap);
                } else {
                    // On an error or with no image the overlay stays hidden, and unlike the grid
                    // card no default color is set.
                    viewHolder.overlay.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
