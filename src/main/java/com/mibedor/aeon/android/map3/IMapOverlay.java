/*
 * Callback giving an overlay the map's displayed rectangle.
 */
package com.mibedor.aeon.android.map3;

import android.graphics.RectF;

public interface IMapOverlay {
    public void onMapChanged(RectF mapRect);
}
