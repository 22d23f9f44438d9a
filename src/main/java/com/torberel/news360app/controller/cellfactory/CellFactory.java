package com.torberel.news360app.controller.cellfactory;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.entity.image.ImageCompletion;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the cell factories. Cells are kept for reuse by their reuse id (a layout id or a view
 * id, stored in the cell under R.id.cell_layout_id): recycleCell puts a cell back, getReusedCell
 * takes one out. At most maxReusableCount cells are kept per reuse id.
 */
public abstract class CellFactory {

    /**
     * Scratch rect for visibility checks on the main thread.
     */
    protected static final Rect sRect = new Rect();

    protected final Context context;

    private final int maxReusableCount;

    private final SparseArray<List<View>> reusableCells = new SparseArray<List<View>>();

    public CellFactory(Context context, int maxReusableCount) {
        this.context = context;
        this.maxReusableCount = maxReusableCount;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Asks the host to load the image; its callback then fills the views bound to it.
     */
    public abstract void loadNewsImage(NewsImage newsImage);

    /**
     * Clears what a cell shows before it goes back to the pool.
     */
    public abstract void onRecycle(View view);

    public void recycleCell(View view) {
        onRecycle(view);

        Object reuseId = view.getTag(R.id.cell_layout_id);
        if (reuseId instanceof Integer) {
            List<View> cells = reusableCells.get((Integer) reuseId);
            if (cells == null) {
                cells = new ArrayList<View>();
                reusableCells.put((Integer) reuseId, cells);
            }
            if (cells.size() < maxReusableCount && !cells.contains(view)) {
                cells.add(view);
            }
        }
    }

    /**
     * A free cell made for this reuse id, detached from its old parent, or null.
     */
    protected View getReusedCell(int reuseId) {
        List<View> cells = reusableCells.get(reuseId);
        if (cells == null || cells.isEmpty()) {
            return null;
        }
        View view = cells.remove(cells.size() - 1);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Marks a new cell with its reuse id so that it can be recycled.
     */
    protected void onViewCreated(View view, int reuseId) {
        view.setTag(R.id.cell_layout_id, reuseId);
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        onViewCreated(view, layoutId);
        return view;
    }

    /**
     * Shows the image's bitmap in the view, now when it is loaded, or when its load ends, as long
     * as the view still shows this image (its tag). The completion gets the bitmap, or null with
     * the error.
     */
    protected void bindNewsImage(final ImageView imageView, final NewsImage newsImage, final ImageCompletion completion) {
        imageView.setTag(newsImage);
        if (newsImage == null) {
            return;
        }
        if (newsImage.getImage() != null) {
            newsImage.setOnLoadCallback(null);
            imageView.setImageBitmap(newsImage.getImage());
            if (completion != null) {
                completion.invoke(newsImage.getImage(), null);
            }
            return;
        }
        newsImage.setOnLoadCallback(new NewsImage.OnLoadCallback() {
            @Override
            public void onNewsImageLoaded(NewsImage image) {
                if (imageView.getTag() != image) {
                    return;
                }
                if (image.getImage() != null) {
                    imageView.setImageBitmap(image.getImage());
                }
                if (completion != null) {
                    completion.invoke(image.getImage(), image.getImage() == null ? new Exception("Image not loaded: " + image.getErrorType()) : null);
                }
            }
        });
        loadNewsImage(newsImage);
    }
}
