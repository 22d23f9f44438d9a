/*
 * An abstract view that draws a looping, horizontally scrolling parallax scene from bitmap layers
 * and recurring flying objects supplied by subclasses. While moving, each onDraw advances layer
 * and object positions by elapsed time, spawns and culls objects, and reposts itself about every
 * 16 ms, drawing back layers, then visible objects, then front layers. Positions are fractions of
 * view width: each layer shifts by camera times its projection multiplier and objects by camera
 * times 0.1, with the camera split into a fixed and a relative part. The abstract getters run from
 * the constructor, before any subclass field initializers.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ParallaxView extends View
{
	/**
	 * The frame delay is 1000 / 60 = 16 ms with integer division.
	 */
	private static final int RENDER_FPS = 60;

	private Paint paint;

	/**
	 * Reset in startMoving, so time spent stopped is not applied as one large jump.
	 */
	private long lastMoveTimestamp;
	
	private boolean isMoving;

	/**
	 * Higher values move faster; see applyMoving for the formula.
	 */
	private float overallSpeedMultiplier = 1.f;

	/**
	 * Spawning cycles through flyingObjects indices in the range [top, bottom).
	 */
	private int topFlyingObjectIndexConstrain;

	private int bottomFlyingObjectIndexConstrain;

	/**
	 * Camera X position, measured relatively to the view width.
	 * Added to <tt>fixedRelativeCameraX</tt> to get the full camera position.
	 */
	private float relativeCameraX;

	/**
	 * Fixed part of the camera X position. {@link #fixRelativeCameraX()} moves
	 * the current <tt>relativeCameraX</tt> here and resets it to zero.
	 */
	private float fixedRelativeCameraX;

	protected ParallaxFlyingObject[] flyingObjects;

	protected ParallaxLayer[] layers;
	
	private int currentFlyingObjectIndex;

	/**
	 * The camera shifts flying objects by a tenth of its offset.
	 */
	private final float flyingObjectsProjectionMultiplier = .1f;

	private final List<FlyingObjectHolder> activeObjects;

	/**
	 * One object in flight: its x as a fraction of view width, and its carrier y as a fraction of
	 * view height.
	 */
	static class FlyingObjectHolder
	{
		public ParallaxFlyingObject flyingObject;

		public float relativePositionX;

		public float relativeCarrierY;
		
		public FlyingObjectHolder(ParallaxFlyingObject flyingObject)
		{
			this.flyingObject = flyingObject;
		}
				
	}

	protected static class ParallaxLayer
	{
		/**
		 * Cycle fraction kept in [0, 1) by the modulo in applyMoving.
		 */
		public float relativePositionX;
		public final float projectionMultiplier;

		public final long duration;

		public int originalWidth;

		public int originalHeight;
		
		public Bitmap[] bitmapsHolder;
		
		public ParallaxLayer(Bitmap bitmap, float projectionMultiplier, long duration)
		{
			this.projectionMultiplier = projectionMultiplier;
			this.duration = duration;

			this.originalWidth = bitmap.getWidth();
			this.originalHeight = bitmap.getHeight();

			// Split the layer bitmap into pieces not wider than the largest screen side
			int largestScreenSize = Math.max(UIUtils.getWindowRawSize(GApp.instance).x, UIUtils.getWindowRawSize(GApp.instance).y);
			// Ceiling division. For a width of 3000 and a largest screen side of 1920, (2999 /
			// 1920) + 1 = 2 pieces, 1920 and 1080 wide.
			int numberOfBitmaps = (originalWidth - 1) / largestScreenSize + 1;

			bitmapsHolder = new Bitmap[numberOfBitmaps];
			for(int i = 0; i < numberOfBitmaps; i++)
			{
				bitmapsHolder[i] = Bitmap.createBitmap(bitmap, (i * largestScreenSize), 0,
						(i == numberOfBitmaps - 1) ? originalWidth - (i * largestScreenSize)
								: largestScreenSize, originalHeight);
			}
		}	
		
		/**
		 * Draws whole copies of the layer, piece after piece, stepping left by the layer width
		 * until x drops below -originalWidth. For x = 1080 and width 3000, copies land at 1080 and
		 * -1920, then x = -4920 stops the loop.
		 */
		public void drawLayer(float x, Canvas pCanvas, Paint pPaint)
		{
			while(x >= -originalWidth)
			{
				pCanvas.save();
				pCanvas.translate(x, 0);
				
				for(int i = 0; i < bitmapsHolder.length; i++)
				{
					pCanvas.drawBitmap(bitmapsHolder[i], 0, 0, pPaint);
					pCanvas.translate(bitmapsHolder[i].getWidth(), 0);
				}
				
				x -= originalWidth;
				
				pCanvas.restore();
			}	
		}
	}

	public ParallaxView(Context context)
	{
		super(context);

		activeObjects = new ArrayList<FlyingObjectHolder>();

		initParallaxView();
	}

	public ParallaxView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		activeObjects = new ArrayList<FlyingObjectHolder>();

		initParallaxView();
	}
	
	void initParallaxView()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		layers = getLayers();
		flyingObjects = getFlyingObjects();

		topFlyingObjectIndexConstrain = 0;
		// By default every flying object takes part in spawning.
		bottomFlyingObjectIndexConstrain = flyingObjects.length;
	}

	//**********************************************************************
	// Callbacks
	//**********************************************************************

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		stopMoving();
	}

	protected abstract ParallaxLayer[] getLayers();

	protected abstract ParallaxFlyingObject[] getFlyingObjects();

	protected abstract int getBackLayersCount();

	//**********************************************************************
	// Configuring
	//**********************************************************************

	public void setOverallSpeedMultiplier(float multiplier)
	{
		overallSpeedMultiplier = multiplier;
	}

	public float getOverallSpeedMultiplier()
	{
		return overallSpeedMultiplier;
	}

	protected void setFlyingObjectIndexConstrains(int lowerBound, int higherBound)
	{
		// Clamped to [0, length]; if lower >= higher, updateActiveObjectsList spawns nothing.
		topFlyingObjectIndexConstrain = Math.max(0, lowerBound);
		bottomFlyingObjectIndexConstrain = Math.min(flyingObjects.length, higherBound);
	}

	//**********************************************************************
	// Camera position setup
	//**********************************************************************

	/**
	 * Sets this object relative camera X position
	 */
	public void setRelativeCameraX(float relativeCameraX)
	{
		this.relativeCameraX = relativeCameraX;

		postInvalidate();
	}

	public float getRelativeCameraX()
	{
		return relativeCameraX;
	}

	/**
	 * Sets this object fixed relative camera X position
	 */
	public void setFixedRelativeCameraX(float fixedRelativeCameraX)
	{
		this.fixedRelativeCameraX = fixedRelativeCameraX;

		postInvalidate();
	}

	public float getFixedRelativeCameraX()
	{
		return fixedRelativeCameraX;
	}

	public void fixRelativeCameraX()
	{
		// Moves the offset into the fixed part without changing the full position: fixed 2 and
		// relative 0.5 become 2.5 and 0. No redraw is needed.
		fixedRelativeCameraX += relativeCameraX;
		relativeCameraX = 0f;
	}

	float getFullRelativeCameraX()
	{
		return relativeCameraX + fixedRelativeCameraX;
	}

	//**********************************************************************
	// Moving configuration:
	//	- start/stop
	//	- moving state query
	//**********************************************************************

	public void startMoving()
	{
		lastMoveTimestamp = System.currentTimeMillis();

		isMoving = true;

		postInvalidate();
	}

	public void stopMoving()
	{
		// onDraw stops reposting, so the frame loop ends after the current frame.
		isMoving = false;
	}

	public boolean isMoving()
	{
		return isMoving;
	}

	//**********************************************************************
	// Behavior
	//**********************************************************************

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(layers == null)
		{
			return;
		}

		if(isMoving)
		{
			applyMoving();
			updateActiveObjectsList();

			postInvalidateDelayed(1000 / RENDER_FPS);
		}

		int layerIndex = 0;

		// If getBackLayersCount exceeds the number of layers, every layer is drawn behind the
		// objects.
		for(; layerIndex < Math.min(getBackLayersCount(), layers.length); layerIndex++)
		{
			drawLayer(layerIndex, canvas);
		}

		for(FlyingObjectHolder flyingObjectHolder : activeObjects)
		{
			float relativeSpawnX = getFullRelativeCameraX() * flyingObjectsProjectionMultiplier
					- getFlyingObjectRelativeWidth(flyingObjectHolder.flyingObject);

			float relativeDespawnX = getFullRelativeCameraX() * flyingObjectsProjectionMultiplier + 1;

			// Show only visible
			if((flyingObjectHolder.relativePositionX > relativeSpawnX)
					&& (flyingObjectHolder.relativePositionX < relativeDespawnX))
			{
				drawFlyingObject(canvas, flyingObjectHolder);
			}
		}

		for(; layerIndex < layers.length; layerIndex++)
		{
			drawLayer(layerIndex, canvas);
		}
	}

	void applyMoving()
	{
		float minSideSize = Math.max(getWidth(), getHeight());

		// Moving speed is based on the larger side and overall speed multiplier. Width is a ratio measure.
		float absoluteSpeedMultiplier = getWidth() / (minSideSize * overallSpeedMultiplier);

		long currentTimestamp = System.currentTimeMillis();
		long deltaTime = currentTimestamp - lastMoveTimestamp;

		for(int i = 0; i < layers.length; i++)
		{
			ParallaxLayer layer = layers[i];

			float relativeSpeedMultiplier = (float) deltaTime / (layer.duration * absoluteSpeedMultiplier);
			// Wraps around; for example 0.98 + 0.05 becomes 0.03.
			layer.relativePositionX = (layer.relativePositionX + relativeSpeedMultiplier) % 1f;
		}

		for(FlyingObjectHolder flyingObjectHolder : activeObjects)
		{
			float relativeSpeedMultiplier = (float) deltaTime	/ (flyingObjectHolder.flyingObject.getDuration() * absoluteSpeedMultiplier);
			// Objects move left without wrapping and are removed later by the cull loop.
			flyingObjectHolder.relativePositionX -= relativeSpeedMultiplier;
		}

		lastMoveTimestamp = currentTimestamp;
	}

	void updateActiveObjectsList()
	{
		int numberOfConstrainedObjects = bottomFlyingObjectIndexConstrain - topFlyingObjectIndexConstrain;

		if(numberOfConstrainedObjects > 0)
		{
			// Find object with max X value. Doing this to evaluate in what position to spawn new objects
			// for this specific set of constrains
			float maxRelativePositionX = 0;
			for(int i = 0; i < activeObjects.size(); i++)
			{
				FlyingObjectHolder flyingObjectHolder = activeObjects.get(i);
				float totalRelativeX = flyingObjectHolder.relativePositionX + getFlyingObjectRelativeOffscreenGap(flyingObjectHolder.flyingObject);
				if(totalRelativeX > maxRelativePositionX)
				{
					maxRelativePositionX = totalRelativeX;
				}
			}

			// Spawn new objects while the furthest one is not ahead of the camera
			while(maxRelativePositionX <= getFullRelativeCameraX() * flyingObjectsProjectionMultiplier)
			{
				// Add 1 fullscreen gap
				maxRelativePositionX += 1;

				// Round-robin within [top, bottom). The second modulo keeps the result in range
				// when the old index lies below top: for top 2 and bottom 5, index 4 gives 2 and
				// index 0 gives 2 + ((-1 % 3 + 3) % 3) = 4.
				currentFlyingObjectIndex = topFlyingObjectIndexConstrain +
						(((currentFlyingObjectIndex - topFlyingObjectIndexConstrain + 1) % numberOfConstrainedObjects
								+ numberOfConstrainedObjects) % numberOfConstrainedObjects);

				ParallaxFlyingObject flyingObject = flyingObjects[currentFlyingObjectIndex];

				FlyingObjectHolder flyingObjectHolder = new FlyingObjectHolder(flyingObject);

				flyingObjectHolder.relativePositionX = maxRelativePositionX;
				flyingObjectHolder.relativeCarrierY = flyingObject.generateRelativeCarrierY();

				activeObjects.add(flyingObjectHolder);
			}
		}

		// Remove all flying objects behind the camera
		for(int i = activeObjects.size() - 1; i >= 0; i--)
		{
			FlyingObjectHolder flyingObjectHolder = activeObjects.get(i);
			
			// Removed once x falls below minus twice its relative width, a test that does not take
			// the camera into account.
			if(flyingObjectHolder.relativePositionX < -getFlyingObjectRelativeOffscreenGap(flyingObjectHolder.flyingObject))
			{
				activeObjects.remove(i);
			}
		}
	}

	float getFlyingObjectRelativeWidth(ParallaxFlyingObject flyingObject)
	{
		float relativeWidth = flyingObject.getWidth();
		// Object pixel width divided by view width.
		relativeWidth /= getWidth();
		return relativeWidth;
	}

	float getFlyingObjectRelativeOffscreenGap(ParallaxFlyingObject flyingObject)
	{
		return getFlyingObjectRelativeWidth(flyingObject) * 2;
	}

	void drawLayer(int layerIndex, Canvas canvas)
	{
		ParallaxLayer layer = layers[layerIndex];

		float layerPositionX = layer.relativePositionX + getFullRelativeCameraX() * layer.projectionMultiplier;
		// For a position of 0.25 and a layer width of 3000 this gives 750 px, and in a 1080 px
		// view the layer starts at 330.
		layerPositionX = (layerPositionX % 1f) * layer.originalWidth;
		layerPositionX = getWidth() - layerPositionX;

		canvas.save();

		// Layers are aligned to the bottom of the view
		canvas.translate(0, getHeight() - layer.originalHeight);

		layer.drawLayer(layerPositionX, canvas, paint);

		canvas.restore();
	}

	void drawFlyingObject(Canvas canvas, FlyingObjectHolder flyingObject)
	{
		canvas.save();

		float offscreenGap = getFlyingObjectRelativeOffscreenGap(flyingObject.flyingObject);
		// Progress runs from 0 at x = 1 to 1 at x = -gap. With gap 0.2, x = 0.4 gives 1 - 0.6 /
		// 1.2 = 0.5.
		float progress = 1 - ((flyingObject.relativePositionX + offscreenGap) / (offscreenGap + 1f));

		float transformY;

		float transformX = (flyingObject.relativePositionX
				- getFullRelativeCameraX() * flyingObjectsProjectionMultiplier) * getWidth();

		float minSceneSize = Math.min(getWidth(), getHeight());
		// The amplitude scales with the smaller view side; y is the carrier height minus the
		// amplitude times the vertical position for this progress.
		float amplitude = flyingObject.flyingObject.getRelativeAmplitude() * minSceneSize;
		transformY = flyingObject.relativeCarrierY * getHeight();
		transformY -= amplitude * flyingObject.flyingObject.getVerticalPosition(progress);

		canvas.translate(transformX, transformY);
		canvas.drawBitmap(flyingObject.flyingObject.getFrameBitmap(progress), 0, 0, paint);

		canvas.restore();
	}
}
