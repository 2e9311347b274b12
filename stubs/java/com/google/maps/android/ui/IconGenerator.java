// Stand-in for the Google Maps Android utility library's IconGenerator: draws the text (in the set
// text appearance) on a rounded bubble of the set colour (white by default) and returns it as a
// Bitmap for a marker icon.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {

	private final Context context;
	private int color = Color.WHITE;
	private int textAppearance;

	public IconGenerator(Context context) {
		this.context = context;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setTextAppearance(int resid) {
		textAppearance = resid;
	}

	public Bitmap makeIcon(CharSequence text) {
		TextView textView = new TextView(context);
		if (textAppearance != 0) {
			textView.setTextAppearance(textAppearance);
		}
		textView.setText(text == null ? "" : text);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(unspecified, unspecified);
		textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
		float density = context.getResources().getDisplayMetrics().density;
		int pad = Math.max(1, Math.round(8 * density));
		int width = textView.getMeasuredWidth() + 2 * pad;
		int height = textView.getMeasuredHeight() + 2 * pad;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawRoundRect(new RectF(0, 0, width, height), pad, pad, paint);
		canvas.translate(pad, pad);
		textView.draw(canvas);
		return bitmap;
	}
}
