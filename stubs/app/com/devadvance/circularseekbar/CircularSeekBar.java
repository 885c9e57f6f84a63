/*
 * Stand-in for the CircularSeekBar library (com.devadvance.circularseekbar), which no package
 * registry serves: a ring that shows progress out of max and is dragged round from the top,
 * clockwise. setProgress reports to the listener with fromUser false, a drag with true.
 */
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {

	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onStopTrackingTouch(CircularSeekBar seekBar);

		void onStartTrackingTouch(CircularSeekBar seekBar);
	}

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private int max;
	private int progress;
	private OnCircularSeekBarChangeListener listener;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener l) {
		listener = l;
	}

	public int getProgress() {
		return progress;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		change(progress, false);
	}

	private void change(int value, boolean fromUser) {
		progress = Math.max(0, Math.min(max, value));
		invalidate();
		if (listener != null)
			listener.onProgressChanged(this, progress, fromUser);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		paint.setStrokeWidth(stroke);
		ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
		canvas.drawArc(ring, -90, max > 0 ? 360f * progress / max : 0, false, paint);
	}

	/**
	 * Every touch anywhere in the view sets the progress from its angle, even a tap at the centre,
	 * whereas the library takes a touch only near the ring.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null)
			listener.onStartTrackingTouch(this);
		// The angle from the top, clockwise, is the share of max.
		double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
		change((int) Math.round((angle < 0 ? angle + 360 : angle) / 360 * max), true);
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
			listener.onStopTrackingTouch(this);
		return true;
	}
}
