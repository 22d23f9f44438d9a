package com.torberel.news360app.ui.view.textcore;

/**
 * Something laid out between the lines of a WrappingLayout as a view (an image, a video, a
 * button). Its frame is the space it takes; the view for it comes from
 * WrappingTextView.WrappingTextViewListener.getViewForInsertion.
 */
public abstract class Insertion {

    /**
     * The box an insertion takes in the layout. A floating frame stands at the left of the text,
     * and the lines beside it are shortened to wrap around it; any other frame is centred and
     * takes its own band of height.
     */
    public static class Frame {
        public final int width;
        public final int height;
        public final boolean isFloating;

        public Frame(int width, int height, boolean isFloating) {
            this.width = width;
            this.height = height;
            this.isFloating = isFloating;
        }
    }

    private final Frame frame;

    public Insertion(Frame frame) {
        this.frame = frame;
    }

    public Frame getFrame() {
        return frame;
    }
}
