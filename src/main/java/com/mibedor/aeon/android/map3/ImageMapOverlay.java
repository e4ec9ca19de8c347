/*
 * An image placed over the map. init stores the overlay rectangle as fractions of the map image
 * size. onMapChanged scales those fractions by the displayed map rectangle to set the view's
 * position and, unless keepDimens is set, its size. The one-argument constructor skips init, so
 * init must run before onMapChanged or every fraction stays 0.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

public class ImageMapOverlay extends ImageView implements IMapOverlay{

    protected int xPadding;
    protected int yPadding;
    private float leftScale;
    private float topScale;
    private float widthScale;
    private float heightScale;
    protected MapOverlayParams mapOverlayParams;
    protected boolean keepDimens;

    public ImageMapOverlay(Context context) {
        super(context, null);
    }

    public ImageMapOverlay(Context context, Drawable image, MapOverlayParams mapParams, RectF overlayRect) {
        super(context, null);
        init(image, mapParams, overlayRect);
    }

    protected void init(Drawable image, MapOverlayParams mapParams, RectF overlayRect) {
        if(image != null)setImageDrawable(image);
        mapOverlayParams = mapParams;
        xPadding = mapParams.getMapXPadding();
        yPadding = mapParams.getMapYPadding();
        leftScale = overlayRect.left / mapParams.getMapImgWidth();
        topScale = overlayRect.top / mapParams.getMapImgHeight();
        widthScale = overlayRect.width() / mapParams.getMapImgWidth();
        heightScale = overlayRect.height() / mapParams.getMapImgHeight();
    }

    @Override
    public void onMapChanged(RectF mapRect) {
        RectF newDimens = generateNewOverlayRect(mapRect);
        ViewHelper.setX(this, newDimens.left);
        ViewHelper.setY(this, newDimens.top);

        // With keepDimens set, only the position follows the map and the size stays as laid out.
        if(!keepDimens) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = (int) newDimens.width();
            lp.height = (int) newDimens.height();
            setLayoutParams(lp);
        }
    }

    public RectF generateNewOverlayRect(RectF mapRect) {
        RectF newDimens = new RectF();
        // Left and top are truncated and sizes rounded up. For example, leftScale 0.25 with a map
        // 2000 wide at left -100 and padding 10 gives x = 500 - 100 + 10 = 410.
        newDimens.left = ((int)(mapRect.width() * leftScale)) + mapRect.left + xPadding;
        newDimens.top = ((int)(mapRect.height() * topScale)) + mapRect.top + yPadding;
        newDimens.right = newDimens.left + (int) Math.ceil(mapRect.width() * widthScale);
        newDimens.bottom = newDimens.top + (int) Math.ceil(mapRect.height() * heightScale);
        return newDimens;
    }

    /**
     * Reads the view's actual position and last laid-out size, which can lag behind layout params
     * set in onMapChanged until the next layout pass.
     */
    public RectF getCurrentRect() {
        RectF currentRect = new RectF();
        currentRect.left = ViewHelper.getX(this);
        currentRect.top = ViewHelper.getY(this);
        currentRect.right = currentRect.left + getWidth();
        currentRect.bottom = currentRect.top + getHeight();
        return currentRect;
    }
}
