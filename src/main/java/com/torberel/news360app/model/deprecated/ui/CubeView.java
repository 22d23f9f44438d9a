/*
 * Shows one child view at a time as a side of a vertically rotating cube, with sides supplied by a
 * CubeViewListener and swapped by a 3D flip animation. A vertical drag past the touch slop, or a
 * call to rotate, picks the neighbouring side: a downward drag goes to the next index and an
 * upward one to the previous. That side is attached as nextSide, and paired in and out
 * CubeFlipAnimations start. The view counts its running animations through the AnimationListener
 * callbacks; once both end, the incoming side replaces currentSide and the state returns to
 * Initial. When isInteractiveRotationEnabled is overridden to true, drags also render partial
 * rotation through child static transformations, and no side exists until reloadData asks the
 * listener for one.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class CubeView extends FrameLayout implements Animation.AnimationListener {
    /**
     * Static and reassigned by every constructor from its context's touch slop, so all instances
     * share the value of the most recently built one.
     */
    public static float MIN_SCROLL_LENGTH; // touch slop
    public static final float MAX_START_ANLGE = 90.0f;
    public static final float MIN_END_ANLGE = 0.0f;
    public static final String TAG = "Cube";

    /**
     * Clockwise is chosen when the finger moves down and shows the next index; Conterclockwise
     * moves up to the previous index; Initial means no rotation is set up.
     */
    public static enum RotationState {
        Clockwise, Conterclockwise, Initial
    }

    /**
     * applyRotation advances this index when a rotation starts, not when it ends.
     */
    private int currentSideIndex;
    private int sideCount;
    private float lastDrawnY;
    private float fromPositionX;
    private float fromPositionY;
    private float toPositionX;
    private float toPositionY;

    private View currentSide;
    /**
     * Non-null only while a rotation is set up or running.
     */
    private View nextSide;

    /**
     * Incremented on each animation start and decremented by finishAnimationRunnable; zero means
     * both halves of a flip have ended. Touches are ignored while it is above zero.
     */
    private AtomicInteger runningAnimationsCount = new AtomicInteger(0);
    private RotationState rotationState = RotationState.Initial;
    /**
     * When true, the finished rotation promotes nextSide to the current side instead of discarding
     * it.
     */
    private boolean switchOnAnimationEnd;
    private CubeViewListener listener;

    /**
     * Shared by every CubeView and reused for drag-driven frames. With a fixed interval of 0 they
     * map the drag fraction straight to an angle, and their center and direction are set again on
     * each call.
     */
    private static final CubeFlipAnimation staticInAnimation = new CubeFlipAnimation(0, 0, 0, true, true, null);
    private static final CubeFlipAnimation staticOutAnimation = new CubeFlipAnimation(0, 0, 0, false, true, null);

    private Runnable finishAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the call that brings the count to zero finishes the rotation, so the first of
            // the two animations to end does nothing.
            if (runningAnimationsCount.decrementAndGet() == 0) {
                onRotationAnimationFinished();
            }
        }
    };


    public CubeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Static transformations are turned on only if isInteractiveRotationEnabled returns true
        // while the constructor runs; with the default false, getChildStaticTransformation is not
        // used.
        setStaticTransformationsEnabled(isInteractiveRotationEnabled());
        MIN_SCROLL_LENGTH = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    View getCurrentSide() {
        return currentSide;
    }

    public void setCurrentSideIndex(int currentSideIndex) {
        this.currentSideIndex = currentSideIndex;
    }

    public int getCurrentSideIndex() {
        return currentSideIndex;
    }

    public void removeAllSides() {
        if (currentSide != null) {
            detachSide(currentSide);
            currentSide = null;
        }

        if (nextSide != null) {
            detachSide(nextSide);
            nextSide = null;
        }
    }

    /**
     * Stops any rotation and drops both sides, each reported through onCubeSideRemoved. It then
     * asks the listener for the side count and the side at currentSideIndex. Without a listener
     * the view stays empty.
     */
    public void reloadData() {
        finishRotationImmediately();
        removeAllSides();

        if (listener != null) {
            sideCount = listener.getCubeSideCount(this);
            currentSide = listener.getCubeSide(this, currentSideIndex);
            attachSide(currentSide);
        }
    }

    void attachSide(View sideView) {
        // During an interactive rotation the side is attached with attachViewToParent, which does
        // not request a layout; otherwise addView is used. Either way the side fills the
        // container.
        if (rotationState != RotationState.Initial && isInteractiveRotationEnabled()) {
            attachViewToParent(sideView, -1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            addView(sideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    void detachSide(View sideView) {
        if (sideView != null) {
            removeView(sideView);

            if (listener != null) {
                listener.onCubeSideRemoved(this, sideView);
            }
        }
    }

    /**
     * Removes and re-attaches the side so it uses the attach mode for the new rotation state.
     * removeView is called directly, so the listener is not told. Does nothing unless interactive
     * rotation is enabled.
     */
    void reattachSideIfNedded(View sideView) {
        if (sideView != null && isInteractiveRotationEnabled()) {
            removeView(sideView);
            attachSide(sideView);
        }
    }

    void updateRotationStateAndRedraw(RotationState newState) {
        if (rotationState != newState) {
            rotationState = newState;
            reattachSideIfNedded(currentSide);

            switch (newState) {
                case Clockwise: {
                    // With more than two sides the other direction needs a different neighbour, so
                    // a leftover nextSide is replaced. With two sides both directions show the
                    // same other side, so it is kept.
                    if (sideCount > 2 && nextSide != null) {
                        detachSide(nextSide);
                        nextSide = null;
                    }

                    if (nextSide == null && listener != null) {
                        // The next index wraps: with 5 sides, index 4 goes to 0. sideCount is used
                        // as a modulus here, so it must be above zero.
                        nextSide = listener.getCubeSide(this, (currentSideIndex + 1) % sideCount);
                        attachSide(nextSide);
                        // The new side is measured and laid out at once so it has a size before
                        // the next layout pass, since the transformations read its dimensions.
                        forceSideLayout(nextSide);
                    }
                    break;
                }
                case Conterclockwise: {
                    if (sideCount > 2 && nextSide != null) {
                        detachSide(nextSide);
                        nextSide = null;
                    }

                    if (nextSide == null && listener != null) {
                        // Adding sideCount before subtracting keeps the result non-negative: with
                        // 5 sides, index 0 goes to (0 + 5 - 1) % 5 = 4.
                        nextSide = listener.getCubeSide(this, (currentSideIndex + sideCount - 1) % sideCount);
                        attachSide(nextSide);
                        forceSideLayout(nextSide);
                    }
                    break;
                }
                case Initial: {
                    if (nextSide != null) {
                        detachSide(nextSide);
                        nextSide = null;
                    }
                    break;
                }
            }
        }

        // Invalidates even when the state is unchanged, so each drag step redraws the partial
        // rotation.
        postInvalidate();
    }

    void forceSideLayout(View side) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // The side gets the container's size minus padding, with both dimensions EXACTLY, matching
        // the MATCH_PARENT params it was attached with.
        int w = getWidth() - paddingLeft - paddingRight;
        int h = getHeight() - paddingTop - paddingBottom;

        side.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        side.layout(paddingLeft, paddingTop, paddingLeft + w, paddingTop + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures are ignored while a flip runs, when user rotation is disabled, or before any
        // side exists.
        if (runningAnimationsCount.get() == 0 && isUserRotationEnabled() && currentSide != null) {
            switch (ev.getAction()) {
                // On ACTION_UP the release point becomes the end point; ACTION_CANCEL keeps the
                // last ACTION_MOVE position.
                case MotionEvent.ACTION_UP:
                    toPositionX = ev.getX();
                    toPositionY = ev.getY();
                    // fall through
                case MotionEvent.ACTION_CANCEL: {
                    // A swipe counts when the vertical distance exceeds the slop and beats the
                    // horizontal distance. For a down event at (100, 100), a release at (120, 300)
                    // and a slop of 8: 200 > 8 and 20 < 200, so the view rotates clockwise.
                    boolean verticalMoveEnough = (Math.abs(fromPositionY - toPositionY) > MIN_SCROLL_LENGTH);
                    boolean verticalWins = Math.abs(fromPositionX - toPositionX) < Math.abs(fromPositionY - toPositionY);

                    if (verticalMoveEnough && verticalWins) {
                        boolean wasRotatingBefore = rotationState != RotationState.Initial;
                        boolean clockwise = fromPositionY < toPositionY;

                        // In interactive mode the flip resumes where the drag left off. Continuing
                        // that example on an 800 px view gives (200 - 8) / 800 = 0.24, so the
                        // remaining 76% runs in 380 ms; otherwise the flip starts at 0 and runs
                        // the full 500 ms.
                        applyRotation(
                                isInteractiveRotationEnabled() ? (Math.abs(fromPositionY - toPositionY) - MIN_SCROLL_LENGTH) / getHeight() : 0,
                                clockwise,
                                true
                        );

                        // In interactive mode a drag has already reported onRotationBegin from
                        // onMoveEvent, so it is reported here only when no rotation was under way.
                        if (!wasRotatingBefore && listener != null) {
                            listener.onRotationBegin(this, true);
                        }
                    } else {
                        // A short or mostly horizontal gesture snaps back: the temporary neighbour
                        // is detached, and onRotationEnd fires only if a drag rotation had begun.
                        boolean wasRotatingBefore = rotationState != RotationState.Initial;
                        updateRotationStateAndRedraw(RotationState.Initial);
                        if (wasRotatingBefore && listener != null) {
                            listener.onRotationEnd(this);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    onMoveEvent(ev);
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    onDownEvent(ev);
                    break;
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (runningAnimationsCount.get() == 0 && isUserRotationEnabled() && currentSide != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    onMoveEvent(ev);

                    // Once the vertical drag passes the slop, the gesture is taken from the
                    // children, so later events go to this view's onTouchEvent.
                    if (Math.abs(fromPositionY - toPositionY) > MIN_SCROLL_LENGTH) {
                        super.onInterceptTouchEvent(ev);
                        return true;
                    }

                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    onDownEvent(ev);
                    break;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * lastDrawnY starts here too, so the first redraw needs a vertical move of more than one
     * pixel.
     */
    void onDownEvent(MotionEvent ev) {
        fromPositionX = ev.getX();
        fromPositionY = ev.getY();

        lastDrawnY = ev.getY();
    }

    void onMoveEvent(MotionEvent ev) {
        toPositionX = ev.getX();
        toPositionY = ev.getY();

        // Rotation begins once the vertical drag passes the slop. In non-interactive mode the
        // state stays Initial, so moves only update the end point read on release.
        boolean moveIsStarted = rotationState != RotationState.Initial;
        if (!moveIsStarted) {
            moveIsStarted = Math.abs(fromPositionY - toPositionY) > MIN_SCROLL_LENGTH;

            if (moveIsStarted && isInteractiveRotationEnabled()) {
                updateRotationStateAndRedraw((fromPositionY < toPositionY) ? RotationState.Clockwise : RotationState.Conterclockwise);

                if (listener != null) {
                    listener.onRotationBegin(this, true);
                }
            }
        }

        // Redraws at most once per vertical change of more than one pixel. The state is recomputed
        // each time, so dragging back across the start point switches direction and fetches the
        // other neighbour.
        if (moveIsStarted && Math.abs(lastDrawnY - toPositionY) > 1) {
            lastDrawnY = toPositionY;

            if (isInteractiveRotationEnabled()) {
                updateRotationStateAndRedraw((fromPositionY < toPositionY) ? RotationState.Clockwise : RotationState.Conterclockwise);
            }
        }
    }

    /**
     * During a drag, the fraction is (vertical distance - slop) / child height, clamped to 0..1;
     * for example, 408 px with a slop of 8 on an 800 px child gives 0.5. currentSide gets the out
     * transformation and nextSide the in one. Other children, and any child in the Initial state,
     * are drawn untransformed.
     */
    @Override
    protected boolean getChildStaticTransformation(final View child, final Transformation t) {
        if (rotationState != RotationState.Initial) {
            final boolean isClockwiseAnimation = fromPositionY < toPositionY;

            float interval = (Math.abs(fromPositionY - toPositionY) - MIN_SCROLL_LENGTH) / child.getHeight();
            if (interval < 0) {
                interval = 0;
            } else if (interval > 1) {
                interval = 1;
            }

            int centerX = child.getWidth() / 2;
            int centerY = child.getHeight() / 2;

            if (child == currentSide) {
                staticOutAnimation.setCenter(centerX, centerY);
                staticOutAnimation.setClockwise(isClockwiseAnimation);

                staticOutAnimation.applyTransformation(interval, t);
                return true;
            } else if (child == nextSide) {
                staticInAnimation.setCenter(centerX, centerY);
                staticInAnimation.setClockwise(isClockwiseAnimation);

                staticInAnimation.applyTransformation(interval, t);
                return true;
            }
        }

        return false;
    }

    /**
     * Requires currentSide, and a listener that supplied nextSide through
     * updateRotationStateAndRedraw. Both halves pivot around the current side's center and share
     * the starting fraction. The index moves to the target at once, so getCurrentSideIndex reports
     * the destination while the flip runs.
     */
    private void applyRotation(float fixedInterval, boolean clockwise, boolean switchOnEnd) {
        updateRotationStateAndRedraw(clockwise ? RotationState.Clockwise : RotationState.Conterclockwise);

        float centerX = currentSide.getWidth() / 2.0f;
        float centerY = currentSide.getHeight() / 2.0f;

        CubeFlipAnimation inAnimation = new CubeFlipAnimation(fixedInterval, centerX, centerY, true, clockwise, this);
        CubeFlipAnimation outAnimation = new CubeFlipAnimation(fixedInterval, centerX, centerY, false, clockwise, this);

        switchOnAnimationEnd = switchOnEnd;

        currentSide.startAnimation(outAnimation);
        nextSide.startAnimation(inAnimation);

        if (switchOnEnd) {
            if (clockwise) {
                currentSideIndex = (currentSideIndex + 1) % sideCount;
            } else {
                currentSideIndex = (currentSideIndex + sideCount - 1) % sideCount;
            }
        }
    }

    /**
     * Any unfinished rotation is completed first, then a full-length flip starts and the listener
     * gets onRotationBegin with userInducted false. Does nothing before reloadData has produced a
     * side.
     */
    public void rotate(boolean clockwise) {
        finishRotationImmediately();
        if (currentSide != null) {
            applyRotation(0, clockwise, true);
            if (listener != null) {
                listener.onRotationBegin(this, false);
            }
        }
    }

    public RotationState getRotationState() {
        return rotationState;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // The decrement is posted to run after this callback returns rather than inside it.
        post(finishAnimationRunnable);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        runningAnimationsCount.incrementAndGet();
    }

    /**
     * Either promotes nextSide to current, detaching and reporting the old one, or discards
     * nextSide. It then returns to Initial and reports onRotationEnd.
     */
    void onRotationAnimationFinished() {
        if (nextSide != null) {
            if (switchOnAnimationEnd) {
                switchOnAnimationEnd = false;

                detachSide(currentSide);
                currentSide = nextSide;
            } else {
                detachSide(nextSide);
            }

            nextSide = null;
        }

        updateRotationStateAndRedraw(RotationState.Initial);
        if (listener != null) {
            listener.onRotationEnd(this);
        }
    }

    public void finishRotationImmediately() {
        // if it's in the middle of an animation
        if (rotationState != RotationState.Initial) {

            // Listeners are cleared before the animations are dropped, and the pending runnable is
            // removed, so neither can reach this view's counter later. The counter is then reset
            // and the rotation is completed synchronously.
            if (currentSide != null && currentSide.getAnimation() != null) {
                currentSide.getAnimation().setAnimationListener(null);
                currentSide.setAnimation(null);
            }

            if (nextSide != null && nextSide.getAnimation() != null) {
                nextSide.getAnimation().setAnimationListener(null);
                nextSide.setAnimation(null);
            }

            runningAnimationsCount.set(0);
            removeCallbacks(finishAnimationRunnable);
            onRotationAnimationFinished();
        }
    }

    public void setListener(CubeViewListener listener) {
        this.listener = listener;
    }

    /**
     * These are protected hooks: overriding the first to return true enables drag-following
     * rotation, and overriding the second to return false turns touch rotation off.
     */
    protected boolean isInteractiveRotationEnabled() {
        return false;
    }

    protected boolean isUserRotationEnabled() {
        return true;
    }

    /**
     * getCubeSideCount and getCubeSide are called on reloadData and whenever a neighbour is
     * needed; onCubeSideRemoved fires each time detachSide removes a side.
     */
    public static interface CubeViewListener {

        public abstract int getCubeSideCount(CubeView cubeView);

        public abstract View getCubeSide(CubeView cubeView, int pos);

        public abstract void onCubeSideRemoved(CubeView cubeView, View view);

        public abstract void onRotationBegin(CubeView cubeView, boolean userInducted);

        public abstract void onRotationEnd(CubeView cubeView);

    }

    /**
     * Animation part of Cube flip
     */
    public static class CubeFlipAnimation extends Animation {
        /**
         * Length in milliseconds of a flip that starts from a fraction of 0.
         */
        public final static int FULL_DURATION = 500;

        private final float fixedInterval;
        private float fromDegrees;
        private float toDegrees;
        private float centerX;
        private float centerY;
        private boolean isClockwise;
        private final boolean isIn;
        private Camera camera;

        /**
         * fixedInterval is the fraction already covered by a drag, clamped to 0..1, and the
         * duration shrinks in proportion: 0.24 gives (int)(0.76 * 500) = 380 ms and 1 gives 0.
         * Clockwise flips run from 90 to 0 degrees, counterclockwise ones from 0 to 90.
         */
        public CubeFlipAnimation(float fixedInterval, final float centerXcoord, final float centerYcoord, final boolean isIn, final boolean isClockwise, AnimationListener listener) {
            if (fixedInterval < 0) {
                fixedInterval = 0;
            } else if (fixedInterval > 1) {
                fixedInterval = 1;
            }

            this.fixedInterval = fixedInterval;

            fromDegrees = isClockwise ? MAX_START_ANLGE : MIN_END_ANLGE;
            toDegrees = isClockwise ? MIN_END_ANLGE : MAX_START_ANLGE;
            centerX = centerXcoord;
            centerY = centerYcoord;

            this.isClockwise = isClockwise;
            this.isIn = isIn;

            camera = new Camera();
            setDuration((int) ((1.0f - this.fixedInterval) * FULL_DURATION));
            setAnimationListener(listener);
        }

        @Override
        protected void applyTransformation(float interfaceTime, Transformation t) {
            // Maps animation time 0..1 onto fixedInterval..1; with fixedInterval 0.24 and time 0.5
            // the progress is 0.24 + 0.5 * 0.76 = 0.62.
            float correctedInterfaceTime = fixedInterval + interfaceTime * (1 - fixedInterval);

            // The exponent shapes the easing: at progress 0.5 the incoming side has covered
            // 0.5^1.1 ≈ 0.47 of its angle and the outgoing side 0.5^0.9 ≈ 0.54.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * (float) Math.pow(correctedInterfaceTime, isIn ? 1.1 : 0.9);

            final Camera camera = this.camera;
            final Matrix matrix = t.getMatrix();

            // save and restore keep rotations on the reused Camera from accumulating across
            // frames.
            camera.save();
            // The two angle formulas mirror each other so each side lies flat at its resting end:
            // an incoming side at the finish, an outgoing one at the start.
            camera.rotateX(isIn == isClockwise ? degrees : degrees - 90.0f);
            camera.getMatrix(matrix);
            camera.restore();

            // correcting movements and rotation center
            if (isIn == isClockwise) {
                // in moving states

                matrix.preTranslate(-centerX, -centerY * 2);
                // This branch covers the clockwise incoming side and the counterclockwise outgoing
                // side. It pivots about the bottom edge (centerY * 2 is the full height). The side
                // then slides by height * (progress - 1), coming down from one height above into
                // place, or by -height * progress, moving up out of view.
                matrix.postTranslate(centerX, centerY * 2);

                float upset = correctedInterfaceTime; // from 0 to 1
                matrix.postTranslate(0, (centerY * 2) * (isClockwise ? upset - 1 : -upset));
            } else {
                // out moving state
                matrix.preTranslate(-centerX, 0);
                // This branch covers the counterclockwise incoming side and the clockwise outgoing
                // side. It pivots about the top edge and slides by height * (1 - progress), rising
                // from below into place, or by height * progress, moving down out of view.
                matrix.postTranslate(centerX, 0);

                float upset = correctedInterfaceTime;
                matrix.postTranslate(0, (centerY * 2) * (isClockwise ? upset : 1 - upset));
            }
        }

        public void setCenter(final float centerX, final float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
        }

        /**
         * The start and end angles depend on direction, so they are recomputed here; the shared
         * static instances rely on this on every frame.
         */
        public void setClockwise(final boolean isClockwise) {
            this.isClockwise = isClockwise;
            fromDegrees = isClockwise ? MAX_START_ANLGE : MIN_END_ANLGE;
            toDegrees = isClockwise ? MIN_END_ANLGE : MAX_START_ANLGE;
        }
    }

}
