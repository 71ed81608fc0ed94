/*
 * A MapView subclass whose constructor hands the context and XML attributes straight to MapView,
 * so a layout can inflate it.
 */
package com.lanlador.khudarjidriver.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The order details screen's map.
 */
public class CustomMapView extends MapView {

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
