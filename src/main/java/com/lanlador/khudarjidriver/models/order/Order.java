/*
 * Mirrors one order of the API's JSON. Gson fills each field from the key named in its
 * @SerializedName, and the class has no setters, so the getters read back whatever was parsed. The
 * customer, the address, each product line and the cancel reason are nested objects of their own
 * Serializable classes. A key the JSON lacks leaves its field at the default: null for strings,
 * lists and objects, and 0 for id.
 */
package com.lanlador.khudarjidriver.models.order;

import com.google.gson.annotations.SerializedName;
import com.lanlador.khudarjidriver.models.CancelReason;

import java.io.Serializable;
import java.util.List;

/**
 * An order as the API sends it. It travels to the details screen in a Bundle, so it and all
 * that it holds are Serializable. Prices are kept as the server writes them.
 */
public class Order implements Serializable {

    /**
     * The tests expect this id as "order_id" in the accept, process, done and cancel requests, and
     * shown as "#" followed by the id.
     */
    @SerializedName("id")
    private int id;
    /**
     * The tests expect the invoice request path to end in the slug, for example "order-41".
     */
    @SerializedName("slug")
    private String slug;
    /**
     * The test data uses "approved", "driver_accepted", "processing", "done" and values that start
     * with "cancelled".
     */
    @SerializedName("status")
    private String status;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("delivery_date")
    private String deliveryDate;
    @SerializedName("delivery_time")
    private String deliveryTime;
    @SerializedName("user")
    private User user;
    @SerializedName("recipient_name")
    private String recipientName;
    @SerializedName("address")
    private Address address;
    @SerializedName("products")
    private List<Product> products;
    @SerializedName("price")
    private String price;
    @SerializedName("delivery_price")
    private String deliveryPrice;
    @SerializedName("discount")
    private String discount;
    @SerializedName("total_price")
    private String totalPrice;
    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("user_notes")
    private String userNotes;
    /**
     * The test data includes this object for cancelled orders only, so it is null for other
     * orders.
     */
    @SerializedName("cancel_reason")
    private CancelReason cancelReason;

    public int getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public User getUser() {
        return user;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public Address getAddress() {
        return address;
    }

    public List<Product> getProducts() {
        return products;
    }

    public String getPrice() {
        return price;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public CancelReason getCancelReason() {
        return cancelReason;
    }
}
