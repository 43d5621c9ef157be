/*
 * Clips an image to a centred circle or to a rounded rectangle. Attributes read in the constructor
 * choose the shape, onSizeChanged works out the clip rectangle and radius for the current size,
 * and onDraw applies that clip around the normal ImageView drawing.
 */
package com.norlador.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlador.hangzhougarden.R;

/**
 * An ImageView clipped to a circle (type circle, the default) or to a rectangle with rounded
 * corners of borderRadius (type round).
 */
public class RoundImageView extends ImageView {

	static final int TYPE_CIRCLE = 0;
	static final int TYPE_ROUND = 1;

	int mType;
	float mBorderRadius;
	final RectF mClipRect = new RectF();
	float mClipRadius;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		mBorderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius,
				10 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mType == TYPE_CIRCLE) {
			float side = Math.min(w, h);
			// Uses the largest centred square: for w = 200 and h = 100, side = 100 gives the rect
			// (50, 0, 150, 100) and radius 50, so a round rect with that radius is a circle.
			mClipRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
			mClipRadius = side / 2;
		} else {
			mClipRect.set(0, 0, w, h);
			// The radius is capped at half the shorter side; for a 40 × 30 view with a 20 px
			// border radius it becomes 15.
			mClipRadius = Math.min(mBorderRadius, Math.min(w, h) / 2f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		path.addRoundRect(mClipRect, mClipRadius, mClipRadius, Path.Direction.CW);
		// Save and restore confine the clip to this drawing, so later drawing on the canvas is not
		// clipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
