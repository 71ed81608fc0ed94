/*
 * Builds every server URL the app uses as static strings, each made by appending a path to one
 * base domain. It also holds a storage file name and the JSON content type that is sent in request
 * headers.
 */
package com.lanlador.khudarjidriver.api;

public class APIConstants {

    /**
     * Taken from the api.domain setting (a Java system property) when set, so that a run or a
     * test can point the app at a server on this machine.
     */
    public static String domain = System.getProperty("api.domain", "https://delivery-app.example/api/");
    /**
     * These URLs are concatenated once, when the class is initialized, so assigning domain later
     * does not change them.
     */
    public static String markets = domain + "markets";
    public static String categories = domain + "categories";

    public static String navbar_settings = domain + "navbar_settings";

    private static String driver_domain = domain + "drivers/";
    /**
     * Driver order endpoints sit under domain + "drivers/orders/", e.g. new_orders is domain +
     * "drivers/orders/approved".
     */
    private static String order_domain = driver_domain + "orders/";

    public static String login_driver = driver_domain + "login";
    public static String update_token = driver_domain + "update_token";
    public static String new_orders = order_domain + "approved";
    public static String accepted_orders = order_domain + "driver_accepted";
    public static String processing_orders = order_domain + "processing";
    public static String done_orders = order_domain + "done";
    public static String cancelled_orders = order_domain + "cancelled";
    public static String accept_order = order_domain + "accept_order";
    public static String process_order = order_domain + "process_order";
    public static String done_order = order_domain + "done_order";

    public static String cancel_order = order_domain + "cancel_order";
    public static String cancel_reasons = order_domain + "cancel_reasons";
    /**
     * The invoice URL is under the users path, not the drivers one.
     */
    public static String order_pdf = domain + "users/orders/invoice";
    public static String supports = domain+"supports";

    public static String sharedFileName = "suqiakum";


    /**
     * Sent as the Content-Type header by setUpAuthorizationRequestHeader.
     */
    public static String Content_Type = "application/json";



}
