/*
 * Paints title bar backgrounds as bitmaps filled with a four-stop vertical gradient and thin edge
 * lines. The constructor fixes the type, the size and the gradient colours. The colours come from
 * Params.hearderBackgroundColor when it is set and otherwise from the scheme table.
 * generateDrawable then makes a new bitmap of that size on each call and returns it wrapped as a
 * BitmapDrawable.
 */
package com.solvimex.android.modules.custom.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.solvimex.android.modules.params.Params;

public class DrawableGenerator {

	public enum ViewType { TITLEBAR, BUTTON }
	public enum ColorScheme { RED, BLACK, YELLOW }
	
	// Gradient color positions 
	private static float[] GRADIENT_COLOR_POSITONS = new float[] { 0f, .49f, .5f, 1.0f };
	// Gradient button colors for "reflect" effect of buttons
	private static int[] GRADIENT_BUTTONS_COLORS = new int[] {0xff777777, 0xff2c2c2c, Color.BLACK, Color.BLACK};
	// RED Scheme
	// Title Colors
    private static int[] GRADIENT_COLORS_RED_TITLE = new int[] { 
            0xffd97375, // Top gradient colors
            0xffc92e31,
            0xffc11c22,
            0xffb3151e
        };  
    // Button Colors
    private static int[] GRADIENT_COLORS_RED_BUTTONS = GRADIENT_BUTTONS_COLORS;
    // PRESSED GRADIENT COLORS
    private static int[] GRADIENT_COLORS_RED_PRESSED = new int[] { 
            0xffffcc33, // Top gradient colors
            0xffcfa600,
            0xffcfa600,
            0xffcfa600  };
	// BLACK Scheme
	// Title Colors
    private static int[] GRADIENT_COLORS_BLACK_TITLE = new int[] { 
            0xffc2736e, // Top gradient colors
            0xffb2191b,
            0xffa40102,
            0xffa50005 }; 
    // Button Colors
    private static int[] GRADIENT_COLORS_BLACK_BUTTONS = GRADIENT_BUTTONS_COLORS;
    // PRESSED GRADIENT COLORS
    private static int[] GRADIENT_COLORS_BLACK_PRESSED = new int[] { 
            0xffffcc33, // Top gradient colors
            0xffcfa600, 
            0xffcfa600, 
            0xffcfa600 }; 
    
    /**
     * Rows are indexed by ColorScheme ordinal (RED 0, BLACK 1, YELLOW 2) and columns by title,
     * button and pressed, of which the constructor reads only the title column. The row order must
     * match the enum, so a new scheme needs its own row or the lookup throws.
     */
    private static int[][][] GRADIENT_COLORS = new int[][][] {
    		{   // Title gradient colors
    			GRADIENT_COLORS_RED_TITLE,
				GRADIENT_COLORS_RED_BUTTONS,
				GRADIENT_COLORS_RED_PRESSED},
			{   // Title gradient colors
    			GRADIENT_COLORS_BLACK_TITLE,
				GRADIENT_COLORS_BLACK_BUTTONS,
				GRADIENT_COLORS_BLACK_PRESSED},
			{   // YELLOW has no colors of its own: its title takes the yellow pressed gradient
				GRADIENT_COLORS_RED_PRESSED,
				GRADIENT_BUTTONS_COLORS,
				GRADIENT_COLORS_RED_PRESSED}};
    	
    
    ViewType viewType;
    ColorScheme colorScheme;
	int[] itemGradientColors;
	int width, height;
    
    protected Bitmap bitmap;
    protected Canvas canvas;
    
    protected LinearGradient gradientShader;
    
    /**
     * width and height become the bitmap size in pixels and must both be positive, or
     * Bitmap.createBitmap throws inside generateDrawable.
     */
    public DrawableGenerator(ViewType viewType, ColorScheme colorScheme, int width, int height) {
    	this.viewType = viewType;
    	this.colorScheme = colorScheme;

    	if (viewType == ViewType.BUTTON) {
    		itemGradientColors = GRADIENT_BUTTONS_COLORS;
    	} else {
    		// A value of -1 means unset. The BUTTON type never reaches this branch.
    		if (Params.hearderBackgroundColor != -1) {
    			int[] colors = new int[4];
    			float[] hsv = new float[3];
    			
    			Color.colorToHSV(Params.hearderBackgroundColor, hsv);

    			// Brightness is raised by 0.5 and capped at 1, then stepped down by 0.05, 0.05 and
    			// 0.1, while hue and saturation are kept. For example, a value of 0.3 gives 0.8,
    			// 0.75, 0.7 and 0.6 from top to bottom. Because the start is at least 0.5, the
    			// last stop never falls below 0.3.
    			hsv[2] = (float) Math.min(1, hsv[2] + 0.5);
    			colors[0] = Color.HSVToColor(hsv);

    			hsv[2] -= 0.05;
    			colors[1] = Color.HSVToColor(hsv);
    			hsv[2] -= 0.05;
    			colors[2] = Color.HSVToColor(hsv);
    			hsv[2] -= 0.1;
    			colors[3] = Color.HSVToColor(hsv);
    			itemGradientColors = colors;
    		} else {
    			// Uses the scheme's row and its title column.
    			itemGradientColors = GRADIENT_COLORS[colorScheme.ordinal()][0];
    		}
    	}
    	
    	this.width = width;
    	this.height = height;
    }

    public Drawable generateDrawable(Resources resources) {
    	Drawable result = null;
    	// A fresh bitmap and canvas are made on each call, so drawables already returned keep
    	// their own pixels.
    	bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	canvas = new Canvas(bitmap);
    	
    	switch (viewType) {
		case TITLEBAR:
	    	result = createTitleDrawable(resources);
			break;
		case BUTTON:
			result = createTitleDrawable(resources);
			break;
    	}
    	
    	return result;
    }
    
    private BitmapDrawable createTitleDrawable(Resources resources) {
    	// Stops at 0, .49, .5 and 1 make colours 1 and 2 meet almost at once at half height,
    	// giving a sharp two-tone split. The gradient spans the full bitmap height, so REPEAT
    	// tiling never shows.
    	gradientShader = new LinearGradient(0, 0, 0, height, itemGradientColors, GRADIENT_COLOR_POSITONS, Shader.TileMode.REPEAT);
        Paint paint = new Paint();
        paint.setShader(gradientShader);
        // A blur of radius 3 softens the edges of the filled area.
        paint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPaint(paint);

        Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
        pen.setStrokeWidth(1);
        pen.setStyle(Paint.Style.STROKE);
        
        pen.setColor(0xff5c6368);
        // A dark line on row 0 and a translucent white line on row 1 form the top edge, and the
        // last line marks the bottom at y = height.
        canvas.drawLine(0, 0, width, 0, pen);
        pen.setColor(0x66ffffff);
        canvas.drawLine(0, 1, width, 1, pen);
        pen.setColor(0xff3f3e3e);
        canvas.drawLine(0, height, width, height, pen);

        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
		return drawable;
    }

    private StateListDrawable createButtonDrawable(Resources resources) {
    	return null;
    }

}
