/*
 * Tests TextViewUnderLine in two ways: inflated from a layout, where its attributes set the
 * underline color and width, font, text and padding; and drawn, where the underline's y position
 * grows by exactly as much as its width.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.elvania.restaurant.victorskafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextViewUnderLineTest {

	@Test
	public void layoutAttributesSetTheUnderlineAndFont() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The theme is set before inflating so the layout's attributes resolve against it.
		activity.setTheme(R.style.AppTheme);
		View layout = activity.getLayoutInflater().inflate(R.layout.activity_order_placed, null);
		TextViewUnderLine heading = (TextViewUnderLine) layout.findViewById(R.id.txtViewOrderPlacedHeading);
		assertEquals(Color.parseColor("#D84315"), heading.getUnderLineColor());
		// The width is 2 dp in pixels; at density 1.5 that would be 3.
		assertEquals(2 * activity.getResources().getDisplayMetrics().density, heading.getUnderlineWidth(), 0.01f);
		assertNotNull(heading.getTypeface());
		assertEquals("Order Placed", heading.getText().toString());
		// The declared 8dp padding stays; 10 px more below leaves room for the line.
		int padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
		assertEquals(padding, heading.getPaddingLeft());
		assertEquals(padding + 10, heading.getPaddingBottom());
	}

	@Test
	public void aWiderUnderlineMovesDownByTheExtraWidth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextViewUnderLine view = new TextViewUnderLine(activity);
		view.setText("Order Placed");
		// measure(0, 0) asks for an unspecified size, so the view takes its natural size before
		// layout and drawing.
		view.measure(0, 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		final List<Float> lineYs = new ArrayList<Float>();
		// This canvas records only each line's start y and draws nothing, so the test can compare
		// positions.
		Canvas canvas = new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				lineYs.add(startY);
			}
		};
		view.onDraw(canvas);
		view.setUnderlineWidth(view.getUnderlineWidth() + 6);
		view.onDraw(canvas);
		assertEquals(lineYs.get(0) + 6, lineYs.get(1), 0.01f);
	}
}
