/*
 * Pans and pinch-zooms an image by accumulating each gesture step into one Matrix that is applied
 * to the view. The touch handler remembers the last finger position and the last two-finger
 * distance, so each move event adds only the change since the previous event.
 */
package com.norlador.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An ImageView whose image pans with one finger and zooms with a two-finger pinch. */
public class MatrixImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	/**
	 * Last single-finger position, used for panning, and last spacing of the first two pointers,
	 * used for zooming.
	 */
	private float mLastX, mLastY, mLastDistance;

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without MATRIX scale type, the view would ignore the image matrix set in onTouchEvent.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Records the starting spacing when a second finger lands, so the first pinch move
			// scales relative to it.
			mLastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				// A zero spacing, which happens when two fingers share one spot, is skipped to
				// avoid dividing by zero.
				if (mLastDistance > 0) {
					// Scales by the ratio of the new spacing to the old one, about the fingers'
					// midpoint: spacing going from 100 to 150 zooms by 1.5 around the point
					// between them.
					mMatrix.postScale(d / mLastDistance, d / mLastDistance,
							(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				mLastDistance = d;
			} else {
				// Moves the image by the finger's travel since the last event and then stores the
				// new position as the base.
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			setImageMatrix(mMatrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays goes on panning from where it is now
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(stay);
			mLastY = event.getY(stay);
			break;
		}
		// Consuming every event keeps the MOVE and UP events coming to this view for the rest of
		// the gesture.
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
