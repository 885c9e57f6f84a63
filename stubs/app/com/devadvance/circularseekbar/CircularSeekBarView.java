/*
 * Stand-in for the CircularSeekBar library's bar view: a pointer from the centre to the top,
 * which its owner turns with setRotation to show a knob's value.
 */
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircularSeekBarView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularSeekBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStrokeWidth(Math.min(cx, cy) / 8f);
		canvas.drawLine(cx, cy, cx, cy / 4f, paint);
	}
}
