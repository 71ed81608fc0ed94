/*
 * One order line read by Gson. quantity and price are boxed, so a missing key gives null rather
 * than 0. The tests expect a line's total to be quantity times price, for example 2 * 18.5 = 37.0.
 */
package com.lanlador.khudarjidriver.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One line of an order: the product, how many and the unit price.
 */
public class Product implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("quantity")
    private Integer quantity;
    @SerializedName("price")
    private Double price;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }
}
