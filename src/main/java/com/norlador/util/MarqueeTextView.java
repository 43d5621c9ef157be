/*
 * Keeps a TextView's marquee scrolling even when another view holds focus.
 */
package com.norlador.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line TextView whose marquee always runs, since it reports itself focused. */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		// TextView only animates the marquee while focused, so answering true keeps it moving
		// regardless of the real focus.
		return true;
	}
}
