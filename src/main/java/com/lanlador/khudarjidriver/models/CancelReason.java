package com.lanlador.khudarjidriver.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of the server's cancel reasons; an order that was cancelled carries the one chosen.
 */
public class CancelReason implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("reason")
    private String reason;

    public int getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
