package com.torberel.news360app.model.deprecated.ui;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * An object that flies across a ParallaxView from right to left: it cycles through its frames,
 * swings up and down by its amplitude around a carrier line picked at random for each flight.
 */
public class ParallaxFlyingObject
{
	private final Bitmap[] frames;

	private final long duration;

	private final float relativeAmplitude;

	private final float minRelativeCarrierY;

	private final float maxRelativeCarrierY;

	private final Random random = new Random();

	/**
	 * @param duration time in ms to cross the view once
	 * @param relativeAmplitude swing as a share of the smaller view side
	 * @param minRelativeCarrierY highest carrier line as a share of the view height
	 * @param maxRelativeCarrierY lowest carrier line as a share of the view height
	 */
	public ParallaxFlyingObject(Bitmap[] frames, long duration, float relativeAmplitude,
			float minRelativeCarrierY, float maxRelativeCarrierY)
	{
		this.frames = frames;
		this.duration = duration;
		this.relativeAmplitude = relativeAmplitude;
		this.minRelativeCarrierY = minRelativeCarrierY;
		this.maxRelativeCarrierY = maxRelativeCarrierY;
	}

	public long getDuration()
	{
		return duration;
	}

	public float getRelativeAmplitude()
	{
		return relativeAmplitude;
	}

	public int getWidth()
	{
		return frames[0].getWidth();
	}

	public float generateRelativeCarrierY()
	{
		return minRelativeCarrierY + random.nextFloat() * (maxRelativeCarrierY - minRelativeCarrierY);
	}

	/**
	 * One full swing over the flight: 0 at the start, 1 at a quarter, -1 at three quarters.
	 */
	public float getVerticalPosition(float progress)
	{
		return (float) Math.sin(progress * 2 * Math.PI);
	}

	public Bitmap getFrameBitmap(float progress)
	{
		int index = (int) (Math.max(0f, progress) * frames.length * 8) % frames.length;
		return frames[index];
	}
}
