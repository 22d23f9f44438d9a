/*
 * A two-sided sliding panel: a full-size front view that an upward vertical drag slides up to
 * reveal a back view pinned to the bottom, and a downward drag slides back. A data source supplies
 * and takes back both views, and the back view exists only while sliding or open. Touch handlers
 * record the drag start and current points and switch to SLIDING. The drawing pass then transforms
 * both children from either the drag distance or the time left in a timed finish. Every state
 * change goes through updateState, which reorders, adds or drops children and schedules a repaint.
 */
package com.torberel.news360app.ui.view.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class SliderView extends FrameLayout {
	// region Constants

	public static final int FULL_DURATION = 300; // [ms]
	/**
	 * Touch slop in pixels, scaled for the screen; it is static, so each constructor call
	 * overwrites it for all instances.
	 */
	public static float MIN_SCROLL_LENGTH;
	
	// endregion
	
	
	private enum State {
		/**
		 * CLOSED shows only the front, SLIDING has both children with per-draw transforms, OPENED
		 * keeps the front shifted up by the back's height.
		 */
		CLOSED, OPENED, SLIDING
	}


	// region Inner classes

	
	public interface SliderViewDataSource {
		/**
		 * Asked for the front on each reloadData.
		 */
		public View getSliderViewFront(SliderView slider);
		public void onSliderFrontRemoved(SliderView slider, View front);
		/**
		 * Asked lazily when the state becomes SLIDING, or when OPENED is drawn without a back
		 * view.
		 */
		public View getSliderViewBack(SliderView slider);
		public void onSliderBackRemoved(SliderView slider, View back);
	}
	

	/**
	 * Moves a view up by translateHeight, in proportion to progress: fully up when opening ends,
	 * back to zero when closing ends.
	 */
	static class FrontAnimation extends Animation {

		public static final int FULL_DURATION = 500; // [ms]


		private boolean isOpening = true;
		private int translateHeight;

		private final float fixedInterval;


		public FrontAnimation(float fixedInterval) {
			super();

			// Clamped to [0, 1] so the progress mapping and duration below stay in range.
			if (fixedInterval < 0) {
				fixedInterval = 0F;
			} else if (fixedInterval > 1) {
				fixedInterval = 1F;
			}
			this.fixedInterval = fixedInterval;

			// Only the unplayed part is timed, e.g. fixedInterval 0.25 gives (1 - 0.25) * 500 =
			// 375 ms.
			setDuration((int) ((1F - this.fixedInterval) * FULL_DURATION));

		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Maps the 0..1 animation clock onto fixedInterval..1; with 0.25, interpolatedTime 0.5
			// gives 0.625.
			final float time = fixedInterval + interpolatedTime * (1F - fixedInterval);
			Matrix matrix = t.getMatrix();
			matrix.setTranslate(0F, -1 * translateHeight * (isOpening ? time : 1F - time));
		}


		public void setTranslateHeight(int translateHeight) {
			this.translateHeight = translateHeight;
		}

		public void setOpening(boolean isOpening) {
			this.isOpening = isOpening;
		}

	}

	/**
	 * Grows the back view from 85% width and 80% height to full size around (pivotX, 0), while its
	 * upward offset shrinks from translateHeight to zero; closing runs it in reverse.
	 */
	static class BackAnimation extends Animation {

		public static final int FULL_DURATION = 500; // [ms]


		private boolean isOpening = true;
		private float pivotX;
		private int translateHeight;

		private final float fixedInterval;


		public BackAnimation(float fixedInterval) {
			super();

			if (fixedInterval < 0) {
				fixedInterval = 0F;
			} else if (fixedInterval > 1) {
				fixedInterval = 1F;
			}
			this.fixedInterval = fixedInterval;

			setDuration((int) ((1F - this.fixedInterval) * FULL_DURATION));

		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float time = fixedInterval + interpolatedTime * (1F - fixedInterval);
			Matrix matrix = t.getMatrix();
			matrix.preTranslate(0F, -1 * translateHeight * (isOpening ? 1F - time : time));
			matrix.preScale(0.85f + 0.15f * (isOpening ? time : 1F - time), 0.8f + 0.2f * (isOpening ? time : 1F - time), pivotX, 0F);
		}


		public void setTranslateHeight(int translateHeight) {
			this.translateHeight = translateHeight;
		}

		public void setPivotX(float pivotX) {
			this.pivotX = pivotX;
		}

		public void setOpening(boolean isOpening) {
			this.isOpening = isOpening;
		}

	}


	// endregion


	// region Members

	
	private static final FrontAnimation staticFrontAnimation = new FrontAnimation(0F);
	/**
	 * Shared by every SliderView and reconfigured just before each use; drawing calls
	 * applyTransformation directly with a computed progress, so their durations are never used.
	 */
	private static final BackAnimation staticBackAnimation = new BackAnimation(0F);

	
	private SliderViewDataSource dataSource;


	private View front;
	private View back;


	private AtomicInteger runningAnimationsCount = new AtomicInteger(0);
	/**
	 * Zero means no timed finish is running and progress follows the finger; otherwise it is the
	 * wall-clock millisecond at which the slide ends.
	 */
	public long animationEndTimestamp = 0l;

	
	/**
	 * Drag start, set on ACTION_DOWN, and latest point, set on move and up; drawing derives slide
	 * direction and progress from their Y difference.
	 */
	private float fromPositionX, fromPositionY;
	/**
	 * Y at the last SLIDING repaint request, used to skip repaints for moves of a pixel or less.
	 */
	private float lastDrawnY;
	private float toPositionX, toPositionY;

	
	private State state = State.CLOSED;

	
	// endregion

	
	// region Accessors

	public void setDataSource(SliderViewDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Any slide is cut short first, so the old sides are removed in CLOSED order before the new
	 * front is added.
	 */
	public void reloadData() {
		finishAnimationImmediately();

		removeAllSides();

		if (dataSource != null) {

			front = dataSource.getSliderViewFront(this);
			attachFront();

		}

	}

	
	// endregion
	
	
	// region Life-cycle
	
	
	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setClickable(true);
		// Makes the framework call getChildStaticTransformation for each child on every draw,
		// which is how sliding is rendered.
		setStaticTransformationsEnabled(true);

		// init scroll length
		MIN_SCROLL_LENGTH = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}


	// endregion

	
	// region Methods

	
	public void finishAnimationImmediately() {

		// Clears any view animations without their listeners firing, then forces CLOSED. That
		// zeroes animationEndTimestamp, so a pending applySliding runnable stops on its next run.
		if (state != State.CLOSED) {

			if (front != null && front.getAnimation() != null) {
				front.getAnimation().setAnimationListener(null);
				front.setAnimation(null);
			}
			if (back != null && back.getAnimation() != null) {
				back.getAnimation().setAnimationListener(null);
				back.setAnimation(null);
			}

			// reset the running animations counter
			this.runningAnimationsCount.set(0);

			updateState(State.CLOSED);

		}

	}


	public void removeAllSides() {

		if (front != null) {

			detachFront();
			front = null;

		}

		if (back != null) {

			detachBack();
			back = null;

		}

	}

	
	/**
	 * The data source is notified only after the view has left this layout, so it may reuse it.
	 */
	void detachFront() {

		if (front != null) {

			removeView(front);

			if (dataSource != null) {
				dataSource.onSliderFrontRemoved(this, front);
			}

		}

	}
	
	@SuppressWarnings("deprecation")
	void detachBack() {

		if (back != null) {

			removeView(back);

			if (dataSource != null) {
				dataSource.onSliderBackRemoved(this, back);
			}

		}

	}

	
	void attachFront() {
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// attachViewToParent inserts without requesting a layout, keeping the front's existing
		// bounds mid-slide. The -1 index puts it last, so it is drawn over the back.
		if (state == State.SLIDING) {

			// front goes on top of back
			attachViewToParent(front, -1, params);

		} else {
			addView(front, 0, params);
		}

	}

	void attachBack() {
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.BOTTOM;

		// Gravity BOTTOM pins the back to the bottom edge. Outside SLIDING it is added last, so in
		// OPENED it is drawn above the front.
		if (state == State.SLIDING) {

			// back goes below front
			attachViewToParent(back, 0, params);

		} else {
			addView(back, -1, params);
		}

	}

	
	/**
	 * Removing and re-adding moves the child to the draw position its attach method picks for the
	 * current state.
	 */
	void reattachFront() {

		if (front != null) {

			removeView(front);
			attachFront();

		}

	}

	void reattachBack() {

		if (back != null) {

			removeView(back);
			attachBack();

		}

	}


	@SuppressWarnings("deprecation")
	void updateState(State newState) {

		// save state
		if (state != newState) {

			// The state is assigned before reattaching because the attach methods choose their
			// index and insertion method from it.
			state = newState;

			reattachFront();
			// A change of state always ends a timed finish; applySliding relies on setting its
			// timestamp only after this.
			animationEndTimestamp = 0;

			switch (state) {
			case OPENED:

				if (back != null) {
					reattachBack();
				}

				break;

			case CLOSED:

				if (back != null) {

					detachBack();
					back = null;

				}

				break;

			case SLIDING:

				// The back is created only once per slide and laid out by hand, because
				// attachViewToParent does not trigger a layout pass.
				if (back == null && dataSource != null) {

					back = dataSource.getSliderViewBack(this);
					attachBack();
					forceBackLayout();

				}

				break;
			}
		}
		
		// schedule repaint
		postInvalidate();
	}


	// measures and lays out the back view at the bottom of this view
	void forceBackLayout() {

		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();

		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();

		final int width = getWidth() - paddingLeft - paddingRight;
		final int height = getHeight() - paddingTop - paddingBottom;

		back.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// Positions the back flush with the bottom padding, at the full inner width and height.
		back.layout(paddingLeft, getHeight() - paddingBottom - back.getMeasuredHeight(), width + paddingLeft, getHeight() - paddingBottom);

	}


	// region Touches

	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {

		// Without a front nothing can slide, so events go straight to the default FrameLayout
		// handling.
		if (front != null) {
			
			final int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				onDownEvent(ev);

				return super.onTouchEvent(ev);

			case MotionEvent.ACTION_MOVE:
				onMoveEvent(ev);

				return super.onTouchEvent(ev);

			case MotionEvent.ACTION_UP:

				// ACTION_CANCEL skips this and judges the gesture by the last move position.
				toPositionX = ev.getX();
				toPositionY = ev.getY();

				// falls through
			case MotionEvent.ACTION_CANCEL:

				// An upward drag past the slop counts unless already open; a downward one counts
				// unless already closed.
				final boolean isValidMove = (fromPositionY - toPositionY > MIN_SCROLL_LENGTH && state != State.OPENED)
						|| (fromPositionY - toPositionY < -MIN_SCROLL_LENGTH && state != State.CLOSED);
				final boolean isVerticalScroll = Math.abs(fromPositionX - toPositionX) < Math.abs(fromPositionY - toPositionY);

				// finish sliding only for long enough vertical moves
				if (isValidMove && isVerticalScroll) {
					boolean isOpening = fromPositionY > toPositionY;
					// Progress already reached by the finger, e.g. a 124 px upward drag with 24 px
					// slop and a 400 px back gives (124 - 24) / 400 = 0.25.
					final float value = (Math.abs(fromPositionY - toPositionY) - MIN_SCROLL_LENGTH) / back.getMeasuredHeight();
					applySliding(value, isOpening);
				} else if (state == State.SLIDING && animationEndTimestamp == 0) {
					// A drag that does not finish the slide returns to the end it started from.
					updateState(fromPositionY > toPositionY ? State.CLOSED : State.OPENED);
				}

				break;

			default:
				break;
			}

		}

		return super.onTouchEvent(ev);
	}


	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		// While SLIDING, both children take the same progress. It is the drag distance, or elapsed
		// time once a timed finish starts, clamped to [0, 1].
		if (state == State.SLIDING) {

			boolean isOpening = fromPositionY > toPositionY;
			float value;
			if (animationEndTimestamp == 0) {
				value = (Math.abs(fromPositionY - toPositionY) - MIN_SCROLL_LENGTH) / back.getMeasuredHeight();
			} else {
				final long animationDuration = FULL_DURATION;
				// Counts up to 1 over the last FULL_DURATION ms before animationEndTimestamp;
				// because applySliding sets that end from the drag progress, the first frame
				// continues from where the finger stopped.
				value = 1F - (animationEndTimestamp - System.currentTimeMillis()) / (float) animationDuration;
			}

			if (value < 0F) {
				value = 0F;
			} else if (value > 1F) {
				value = 1F;
			}

			if (child == front) {

				staticFrontAnimation.setTranslateHeight(back.getMeasuredHeight());
				staticFrontAnimation.setOpening(isOpening);
				staticFrontAnimation.applyTransformation(value, t);

				return true;

			} else if (child == back) {

				staticBackAnimation.setTranslateHeight(back.getMeasuredHeight());
				staticBackAnimation.setPivotX(back.getMeasuredWidth() / 2);
				staticBackAnimation.setOpening(isOpening);
				staticBackAnimation.applyTransformation(value, t);

				return true;

			}
		} else if (state == State.OPENED && child == front) {

			// OPENED can be drawn before a back exists, and its measured height is needed as the
			// front's offset.
			if (back == null && dataSource != null) {
				back = dataSource.getSliderViewBack(this);
				attachBack();
				forceBackLayout();
			}

			staticFrontAnimation.setTranslateHeight(back.getMeasuredHeight());
			staticFrontAnimation.setOpening(true);
			staticFrontAnimation.applyTransformation(1F, t);

			return true;
		}

		return false;
	}


	private void applySliding(final float initialValue, final boolean isOpening) {
		// Entering SLIDING first, because updateState zeroes animationEndTimestamp on a change and
		// would wipe the end time set below.
		updateState(State.SLIDING);

		float value;
		if (initialValue > 1) {
			value = 1F;
		} else {
			value = initialValue;
		}
		// Only the remaining share of 300 ms is played: progress 0.25 ends 225 ms from now.
		animationEndTimestamp = System.currentTimeMillis() + (int) ((1F - value) * FULL_DURATION);

		post(new Runnable() {
			@Override
			public void run() {
				// Repaints about every 20 ms until the end time, then settles in OPENED or CLOSED.
				// A zero timestamp, set by any state change, stops the loop.
				if (animationEndTimestamp != 0) {

					if (System.currentTimeMillis() < animationEndTimestamp) {

						postInvalidate();
						postDelayed(this, 20);

					} else {

						updateState(isOpening ? State.OPENED : State.CLOSED);

					}
				}
			}
		});
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onDownEvent(ev);

			break;

		case MotionEvent.ACTION_MOVE:
			onMoveEvent(ev);

			// A drag past the slop in a permitted direction is taken from the children, so the
			// rest of the gesture reaches onTouchEvent.
			final boolean isValidMove = (fromPositionY - toPositionY > MIN_SCROLL_LENGTH && state != State.OPENED)
					|| (fromPositionY - toPositionY < -MIN_SCROLL_LENGTH && state != State.CLOSED);
			if (isValidMove) {
				super.onInterceptTouchEvent(ev);

				return true;
			}

			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	
	void onDownEvent(MotionEvent ev) {
		fromPositionX = ev.getX();
		fromPositionY = ev.getY();

		lastDrawnY = ev.getY();
	}

	void onMoveEvent(MotionEvent ev) {

		toPositionX = ev.getX();
		toPositionY = ev.getY();

		final boolean isValidMove = fromPositionY - toPositionY > MIN_SCROLL_LENGTH && state != State.OPENED
				|| fromPositionY - toPositionY < -MIN_SCROLL_LENGTH && state != State.CLOSED;

		// Each such updateState call schedules a repaint even when the state is already SLIDING,
		// which is how drawing follows the finger.
		if (isValidMove && Math.abs(lastDrawnY - toPositionY) > 1) {

			lastDrawnY = toPositionY;

			updateState(State.SLIDING);

		}

	}


	// endregion


	// endregion

}
