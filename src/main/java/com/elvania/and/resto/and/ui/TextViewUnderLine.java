/*
 * Draws a colored line under every laid-out line of text and applies a font from the app's assets.
 * init reads the underline color, width and font asset name from XML attributes, falling back to
 * red, 2 dp and roboto_bold.ttf, and builds the stroke Paint that onDraw reuses. The setters
 * change that Paint and call invalidate, so the next draw uses the new value.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

public class TextViewUnderLine extends AppCompatTextView {

    private Paint underlinePaint;
    private Rect lineBoundsRect;
    float mStrokeWidth;
    Typeface typeface = null;

    public TextViewUnderLine(Context context) {
        this(context, null);
    }

    public TextViewUnderLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewUnderLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // scale is the display density, so the default width of 2 * scale is 2 dp in pixels, for
        // example 3 px at density 1.5.
        final float scale = context.getResources().getDisplayMetrics().density;

        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.TextViewUnderLine,
                defStyle, 0);
        int underlineColor = typedArray.getColor(R.styleable.TextViewUnderLine_underlineColor, Color.RED);
        mStrokeWidth = typedArray.getDimension(R.styleable.TextViewUnderLine_underlineWidth, 2 * scale);
        String fontFamilyName = typedArray.getString(R.styleable.TextViewUnderLine_fontFamilyAsset);
        if (typedArray != null) {
            fontFamilyName = typedArray.getString(R.styleable.TextViewUnderLine_fontFamilyAsset);
        }
        typedArray.recycle();

        lineBoundsRect = new Rect();

        underlinePaint = new Paint();
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setColor(underlineColor);
        underlinePaint.setStrokeWidth(mStrokeWidth);

        typeface = Typeface.createFromAsset(context.getAssets(),AppUtil.isBlank(fontFamilyName)? "roboto_bold.ttf" : fontFamilyName);
        if(typeface != null){
            setTypeface(typeface);
        }
        // 10 px more bottom padding leaves room for the line drawn 10 px below the last baseline.
        setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom()+10);
    }

    @ColorInt
    public int getUnderLineColor() {
        return underlinePaint.getColor();
    }

    public void setUnderLineColor(@ColorInt int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    public float getUnderlineWidth(){
        return underlinePaint.getStrokeWidth();
    }

    public void setUnderlineWidth(float width){
        underlinePaint.setStrokeWidth(width);
        // mStrokeWidth is kept equal to the Paint's width because onDraw uses it to place the line
        // below the baseline.
        mStrokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int lineCount = getLineCount();
        final Layout renderingLayout = getLayout();
        // For each line, x runs from the first character's position to the last character's
        // position plus the first character's width plus 10 px. y sits mStrokeWidth + 10 px below
        // the baseline. Example: a baseline of 40 with a 4 px stroke gives y = 54.
        for (int index = 0; index < lineCount; index++) {
            int baseline = getLineBounds(index, lineBoundsRect);

            int lineStart = renderingLayout.getLineStart(index);
            int lineEnd = renderingLayout.getLineEnd(index);

            float startHorizontalPadding = renderingLayout.getPrimaryHorizontal(lineStart);
            float oneCharacterWidth = renderingLayout.getPrimaryHorizontal(lineStart + 1) - startHorizontalPadding;
            float endHorizontalPadding = renderingLayout.getPrimaryHorizontal(lineEnd - 1) + oneCharacterWidth;
            float y = baseline + mStrokeWidth+10;
            canvas.drawLine(startHorizontalPadding, y, endHorizontalPadding+10,
                    y, underlinePaint);
        }
        // The underline is drawn before super.onDraw, so the text is painted over it.
        super.onDraw(canvas);
    }

}
