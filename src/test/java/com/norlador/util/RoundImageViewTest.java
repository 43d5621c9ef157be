/*
 * Checks the clip rectangle and radius that RoundImageView derives from its type and borderRadius
 * attributes. layout() alone sets the size, with no measure pass.
 */
package com.norlador.util;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.norlador.hangzhougarden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundImageViewTest {

	static RoundImageView sized(String type, int w, int h) {
		RoundImageView v = new RoundImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.type, type).addAttribute(R.attr.borderRadius, "8px").build());
		v.layout(0, 0, w, h);
		return v;
	}

	@Test
	public void circleClipsToTheCentredSquaresCircleAndRoundToTheBorderRadius() {
		RoundImageView circle = sized("circle", 100, 60);
		// At 100 x 60, the centred 60 px square starts at (100 - 60) / 2 = 20, and its circle's
		// radius is 30.
		assertEquals(new RectF(20, 0, 80, 60), circle.mClipRect);
		assertEquals(30f, circle.mClipRadius, 0.01f);

		RoundImageView round = sized("round", 100, 60);
		assertEquals(new RectF(0, 0, 100, 60), round.mClipRect);
		assertEquals(8f, round.mClipRadius, 0.01f);
		// a radius larger than half the short side is cut down to it
		assertEquals(5f, sized("round", 10, 40).mClipRadius, 0.01f);
	}
}
