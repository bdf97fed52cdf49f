/*
 * Paints a vertical gradient as the background of a LinearLayout, light orange at the top fading
 * to near-white at the bottom.
 */
package com.jalrevan.games.touchtetris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BgLayout extends LinearLayout{

	public BgLayout(Context context) {
        super(context);   
        // set flag to call onDraw
        setWillNotDraw(false);
    }

	public BgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // set flag to call onDraw
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        getDrawingRect(rect);
        int color[] = {Color.rgb(252, 201, 124), Color.rgb(250, 250, 250)};
        
        // A new drawable is sized to the drawing rect on every pass, so it follows resizes and
        // scrolling. Children are drawn after onDraw, so they sit on top of the gradient.
        GradientDrawable bgGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
        bgGradient.setBounds(rect);
        bgGradient.draw(canvas);
    }	
}
