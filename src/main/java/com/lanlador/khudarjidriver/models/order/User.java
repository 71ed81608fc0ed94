/*
 * Holds the customer's name and phone as Gson reads them; the tests expect the phone number inside
 * the call and message links.
 */
package com.lanlador.khudarjidriver.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The customer who placed the order.
 */
public class User implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
