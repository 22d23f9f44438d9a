/*
 * Feeds a mixed list of images and videos to a horizontal list view, building one of two insertion
 * views per item kind and handing each view to a listener to fill. setContent replaces the list
 * and notifies observers; getItemViewType and getViewTypeCount keep recycled views of the two
 * kinds apart, so the convertView passed to each builder matches its kind.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.ui.AbsHorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class MediaCollectionAdapter extends BaseAdapter {

    private static final int IMAGE_TYPE = 0;
    private static final int VIDEO_TYPE = 1;

    /**
     * Holds its own copy of the items; setContent(null) leaves it empty.
     */
    private final List<Object> content = new ArrayList<>();
    private MediaCollectionAdapterListener listener;
    private ArticleInsertionFactory factory;

    public MediaCollectionAdapter(MediaCollectionAdapterListener listener, Context context) {
        this.listener = listener;

        this.factory = new ArticleInsertionFactory(context);
    }

    public void setContent(List<? extends Object> media) {
        content.clear();

        if (media != null) {
            content.addAll(media);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        // Anything that is not a NewsImage counts as a video, and getView casts it to Video.
        return item instanceof NewsImage ? IMAGE_TYPE : VIDEO_TYPE;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they change when the content is replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof NewsImage) {
            return getImageView(position, (NewsImage) item, convertView, parent);
        } else {
            return getVideoView(position, (Video) item, convertView, parent);
        }
    }

    private View getImageView(int position, NewsImage image, View convertView, ViewGroup parent) {
        // Only new views get layout parameters sized to their content; recycled views keep theirs.
        if (convertView == null) {
            convertView = factory.getImageInsertionView();
            convertView.setLayoutParams(new AbsHorizontalListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Filling the view is left to the listener; without one the view is returned unbound.
        if (listener != null) {
            listener.bindMediaCollectionAdapterImage(position, image, convertView);
        }

        return convertView;
    }

    private View getVideoView(int position, Video video, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = factory.getVideoInsertionView();
            convertView.setLayoutParams(new AbsHorizontalListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (listener != null) {
            listener.bindMediaCollectionAdapterVideo(position, video, convertView);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of type constants above.
        return 2;
    }

    public interface MediaCollectionAdapterListener {
        void bindMediaCollectionAdapterImage(int index, NewsImage image, View view);

        void bindMediaCollectionAdapterVideo(int index, Video video, View view);
    }
}
