/*
 * Holds a delivery point's coordinates, which Gson fills from the "latitude" and "longitude" keys;
 * as floats they keep about seven significant digits.
 */
package com.lanlador.khudarjidriver.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where the order is delivered.
 */
public class Address implements Serializable {

    @SerializedName("latitude")
    private float latitude;
    @SerializedName("longitude")
    private float longitude;

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
