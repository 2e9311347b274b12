package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.elvania.restaurant.victorskafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextViewUnderLineTest {

	@Test
	public void layoutAttributesSetTheUnderlineAndFont() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setTheme(R.style.AppTheme);
		View layout = activity.getLayoutInflater().inflate(R.layout.activity_order_placed, null);
		TextViewUnderLine heading = (TextViewUnderLine) layout.findViewById(R.id.txtViewOrderPlacedHeading);
		assertEquals(Color.parseColor("#D84315"), heading.getUnderLineColor());
		assertEquals(2 * activity.getResources().getDisplayMetrics().density, heading.getUnderlineWidth(), 0.01f);
		assertNotNull(heading.getTypeface());
		assertEquals("Order Placed", heading.getText().toString());
	}
}
