/*
 * Renders an SVG path into a bitmap-backed map overlay. initSvg scales the parsed path by the map
 * ratios and moves it into bitmap space. It then has the subclass's drawOverlay paint it, and
 * passes the drawable and the border-expanded map bounds to init. Subclasses using the
 * one-argument constructor must call initSvg themselves, after setting any fields drawOverlay
 * reads.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVGParser;

public abstract class MapSVGOverlay extends ImageMapOverlay {

    /**
     * Floored top-left of the scaled path in map coordinates; subtracting it and then adding the
     * border maps a scaled point into the bitmap.
     */
    protected int leftOffset;
    protected int topOffset;
    protected String originalSvg;
    
    protected int overlayWidth;
    protected int overlayHeight;


    public MapSVGOverlay(Context context) {
        super(context);
    }
    
    public MapSVGOverlay(final Context context, MapOverlayParams mapParams, int border, String svg){
        super(context);
        initSvg(mapParams, border, svg);
    }
    
    public MapSVGOverlay(final Context context, MapOverlayParams mapParams, String svg){
        this(context, mapParams, 0, svg);
    }
    
    public void initSvg(MapOverlayParams mapParams, int border, String svg) {
        originalSvg = svg;
        mapOverlayParams = mapParams;
        
        Path origPath = SVGParser.parsePath(svg);
        RectF bounds = new RectF();
        origPath.computeBounds(bounds, true);
        
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(mapParams.getMapWidthRatio(), mapParams.getMapHeightRatio());
        origPath.transform(scaleMatrix);
        
        // Bounds are taken again after scaling so the offsets and the size are in map pixels.
        origPath.computeBounds(bounds, true);
        
        leftOffset = (int) Math.floor(bounds.left);
        topOffset = (int) Math.floor(bounds.top);

        Matrix translateMatrix = new Matrix();
        // Example: a scaled left of 10.7 with border 2 gives leftOffset 10 and a shift of -8,
        // putting the path's left edge at 2.7 in the bitmap.
        translateMatrix.setTranslate(-leftOffset + border, -topOffset + border);
        origPath.transform(translateMatrix);
        
        // A scaled width of 50.4 with border 2 gives a bitmap 54 pixels wide.
        overlayWidth = Math.round(bounds.width()) + (border * 2);
        overlayHeight = Math.round(bounds.height()) + (border * 2);
        
        bounds.left -= border;
        bounds.top -= border;
        bounds.right += border;
        bounds.bottom += border;
        
        Drawable d = new BitmapDrawable(getContext().getResources(), createBitmap(overlayWidth, overlayHeight, origPath));
        init(d, mapParams, bounds);

    }
    
    private Bitmap createBitmap(int width, int height, Path origPath) {
       // A new ARGB_8888 bitmap starts fully transparent, so only what drawOverlay paints shows.
       Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
       Canvas canvas = new Canvas(bm);
       drawOverlay(canvas, origPath);
       return bm;
    }

    public abstract void drawOverlay(Canvas c, Path origPath);

}
