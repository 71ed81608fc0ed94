/*
 * Shows one delivery order to the driver and lets the driver move it through its stages against a
 * server. onCreateView reads an Order and an int stage from the fragment arguments. It fills the
 * text views, the product strip, a map marker and one payment-method row, then sets the button
 * labels from the stage. The orange button leads to orderOperation through a confirm dialog, or to
 * doneOrder through a rating dialog. The cancel button loads reasons from the server, then shows a
 * reason picker that posts through cancelOrder. The fields type and cancel_reason_id carry state
 * between click listeners and the asynchronous response handlers, and each request shows a
 * progress alert that its callbacks dismiss.
 */
package com.lanlador.khudarjidriver.fragments.drivers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hedgehog.ratingbar.RatingBar;
import com.lanlador.khudarjidriver.R;
import com.lanlador.khudarjidriver.adapters.OrderMoreProductRecycleAdapter;
import com.lanlador.khudarjidriver.adapters.OrderProductRecycleAdapter;
import com.lanlador.khudarjidriver.api.APIConstants;
import com.lanlador.khudarjidriver.api.AppRepeatedRequest;
import com.lanlador.khudarjidriver.custom.CustomMapView;
import com.lanlador.khudarjidriver.models.CancelReason;
import com.lanlador.khudarjidriver.models.order.Order;
import com.lanlador.khudarjidriver.models.order.Product;
import com.lanlador.khudarjidriver.tools.transformers.GsonTransformer;
import com.lanlador.khudarjidriver.tools.utils.DialogUtils;
import com.lanlador.khudarjidriver.tools.utils.FragmentUtils;
import com.lanlador.khudarjidriver.tools.utils.MyLog;
import com.lanlador.khudarjidriver.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects arguments holding a Serializable Order under "order" and an int under "type". With no
 * arguments, only the back arrow is wired. With a null order, the text views keep their layout
 * defaults and no action buttons get listeners.
 */
public class OrderDetailsFragment extends Fragment {
    /**
     * Kept as fields rather than locals because the response handlers in orderOperation,
     * cancelOrder and doneOrder change their text and visibility long after onCreateView has
     * returned.
     */
    private Button btn_orange_order, btn_cancel_order;
    /**
     * type drives both the button labels and what the orange button does. 0 offers accept, 1
     * offers done, 2 offers delivered with rating, and any other value shows only the bill button.
     * orderOperation moves it from 0 to 1 or from 1 to 2 after the server answers.
     * cancel_reason_id is reset to 0 when a cancel dialog opens and stays 0 until a reason is
     * picked from its popup.
     */
    private int type = 0, cancel_reason_id = 0;
    /**
     * Held as a field so that onDestroyView can pause and destroy the same map view that
     * onCreateView created and resumed.
     */
    private CustomMapView map;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_details, container, false);

        TextView tv_order_id = rootView.findViewById(R.id.tv_order_id);
        TextView tv_user_name = rootView.findViewById(R.id.tv_user_name);
        TextView tv_user_mobile = rootView.findViewById(R.id.tv_user_mobile);
        TextView tv_note_comment_title = rootView.findViewById(R.id.tv_note_comment_title);
        TextView tv_note_comment = rootView.findViewById(R.id.tv_note_comment);
        TextView tv_order_date_time = rootView.findViewById(R.id.tv_order_date_time);
        TextView tv_order_delivery_time = rootView.findViewById(R.id.tv_order_delivery_time);


        map = rootView.findViewById(R.id.map);
        // Lifecycle calls are forwarded to the map by hand here and in onDestroyView; onCreate
        // comes before the getMapAsync call below.
        map.onCreate(savedInstanceState);
        map.onResume();
        // Initializes the Maps library with this context before the map callback below uses
        // CameraUpdateFactory, which needs the library set up first.
        MapsInitializer.initialize(getContext());


        TextView tv_products_price = rootView.findViewById(R.id.tv_products_price);
        TextView tv_delivery_price = rootView.findViewById(R.id.tv_delivery_price);
        TextView tv_discount_amount = rootView.findViewById(R.id.tv_discount_amount);
        TextView tv_total = rootView.findViewById(R.id.tv_total);

        ImageView imv_company = rootView.findViewById(R.id.imv_company);
        TextView tv_company_name = rootView.findViewById(R.id.tv_company_name);
        RecyclerView rv_order_products = rootView.findViewById(R.id.rv_order_products);
        btn_orange_order = rootView.findViewById(R.id.btn_orange_order);
        btn_cancel_order = rootView.findViewById(R.id.btn_cancel_order);
        Button btn_print_order_bill = rootView.findViewById(R.id.btn_print_order_bill);


        LinearLayout linear_cash = rootView.findViewById(R.id.linear_cash);
        LinearLayout linear_mada = rootView.findViewById(R.id.linear_mada);
        LinearLayout linear_apple_pay = rootView.findViewById(R.id.linear_apple_pay);
        LinearLayout linear_visa = rootView.findViewById(R.id.linear_visa);


        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, so missing stage information makes the
            // screen behave as a new order that offers accept.
            Order order = (Order) args.getSerializable("order");
            type = args.getInt("type");
            if (order != null) {
                // The id is shown with a leading hash, so an order with id 42 reads "#42".
                tv_order_id.setText("#" + order.getId());
                tv_order_date_time.setText(getResources().getString(R.string.requested) + " " + order.getCreatedAt());
                // The delivery line joins the label, the date and the time with single spaces in
                // that order.
                tv_order_delivery_time.setText(getResources().getString(R.string.delivery) + " " + order.getDeliveryDate() + " " + order.getDeliveryTime());

                // The same user name and phone also feed the call and WhatsApp buttons further
                // down.
                tv_user_name.setText(order.getUser().getName());
                tv_user_mobile.setText(order.getUser().getPhone());

                // Each amount is printed as the raw value followed by a space and the SAR string
                // resource. For example, a price of 25 shows as 25, a space, then that resource
                // text.
                tv_products_price.setText(order.getPrice() + " " + getResources().getString(R.string.SAR));
                tv_delivery_price.setText(order.getDeliveryPrice() + " " + getResources().getString(R.string.SAR));
                tv_discount_amount.setText(order.getDiscount() + " " + getResources().getString(R.string.SAR));
                tv_total.setText(order.getTotalPrice() + " " + getResources().getString(R.string.SAR));

                // The customer note fills this view by default; for cancelled orders it is
                // overwritten below with the cancel reason.
                tv_note_comment.setText(order.getUserNotes());

                // The horizontal strip shows the products inline. The same list opens vertically
                // in a full dialog through showMoreOrderProductsDialog.
                rv_order_products.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                rv_order_products.setAdapter(new OrderProductRecycleAdapter(getContext(), order.getProducts()));

                // The map is only prepared when the order has an address; without one the map view
                // stays empty with no marker or camera move. The callback runs later, once the map
                // is ready, and reads the captured order.
                if (order.getAddress() != null)
                    map.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(@NonNull GoogleMap mMap) {
                            mMap.getUiSettings().setZoomControlsEnabled(true);

                            // The marker and the camera target share this one point built from the
                            // address latitude and longitude.
                            LatLng location = new LatLng(order.getAddress().getLatitude(), order.getAddress().getLongitude());


                            mMap.addMarker(new MarkerOptions()
                                    .position(location));


                            // The camera animates to the marker at zoom level 15, so the map opens
                            // centred on the delivery address.
                            CameraPosition.Builder build = new CameraPosition.Builder().target(location).zoom(15.0f);
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(build.build()));

                        }
                    });

                // Both this link and the categories button below open the same full-list dialog
                // with the same product list.
                rootView.findViewById(R.id.tv_more_order_products).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOrderProductsDialog(order.getProducts());
                    }
                });
                rootView.findViewById(R.id.btn_order_categories).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOrderProductsDialog(order.getProducts());
                    }
                });

                // Java matches the case labels before falling back to default, wherever default is
                // written. Only values other than the three named ones show the cash row. For
                // example, "mada" shows the mada row, and any unlisted string such as "cash" shows
                // the cash row.
                switch (order.getPaymentMethod()) {
                    default:
                        linear_cash.setVisibility(View.VISIBLE);
                        break;
                    case "mada":
                        linear_mada.setVisibility(View.VISIBLE);
                        break;
                    case "apple_pay":
                        linear_apple_pay.setVisibility(View.VISIBLE);
                        break;
                    case "credit_cards":
                        linear_visa.setVisibility(View.VISIBLE);
                        break;
                }


                // Sets the starting buttons from the stage. The cancel button is made visible only
                // for stages 1 and 2, and stage 0 leaves it at its layout visibility. Only the
                // final else hides both action buttons and reveals the bill button.
                if (type == 0) {
                    btn_orange_order.setText(getResources().getString(R.string.accept_order));
                } else if (type == 1) {
                    btn_cancel_order.setVisibility(View.VISIBLE);
                    btn_orange_order.setText(getResources().getString(R.string.done_order));

                } else if (type == 2) {
                    btn_cancel_order.setVisibility(View.VISIBLE);
                    btn_orange_order.setText(getResources().getString(R.string.delivered_order));
                } else {
                    btn_cancel_order.setVisibility(View.GONE);
                    btn_orange_order.setVisibility(View.GONE);
                    btn_print_order_bill.setVisibility(View.VISIBLE);
                }

                // The bill request is keyed by the order slug, not its numeric id.
                btn_print_order_bill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOrderPdf(order.getSlug());
                    }
                });

                // The listener reads the field type at click time, not the value it had when the
                // listener was set. After orderOperation advances type, this same button therefore
                // moves on to the next step. Stage 2 opens the rating dialog instead of a confirm
                // dialog, and other values do nothing.
                btn_orange_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 0) {
                            showConfirmOrderOperationDialog(getResources().getString(R.string.want_accept_order), APIConstants.accept_order, order);
                        } else if (type == 1) {
                            showConfirmOrderOperationDialog(getResources().getString(R.string.want_in_way_order), APIConstants.process_order, order);
                        } else if (type == 2) {
                            showRateOrderDialog(order);
                        }
                    }
                });

                // Cancelling needs the reason list first. The cancel dialog only appears once
                // getCancelReasons gets a successful response whose status is true.
                btn_cancel_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCancelReasons(order);
                    }
                });

                // For the three cancelled statuses, the note area is reused to show the cancel
                // reason, with the title changed to match.
                String status = order.getStatus();
                if (status.equals("cancelled_by_user") || status.equals("cancelled_by_driver") || status.equals("cancelled_by_admin")) {
                    tv_note_comment_title.setText(getResources().getString(R.string.cancel_reason));
                    tv_note_comment.setText(order.getCancelReason().getReason());
                }

                // The call, WhatsApp and location buttons hand the order's phone or coordinates to
                // SettingsUtils, which opens the matching outside app.
                rootView.findViewById(R.id.imv_call).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsUtils.callMobile(getContext(), order.getUser().getPhone());
                    }
                });
                rootView.findViewById(R.id.imv_whatsapp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsUtils.openWhatsappIntent(getContext(), order.getUser().getPhone());
                    }
                });
                rootView.findViewById(R.id.imv_location).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens directions to the same coordinates the map marker uses, labelled
                        // with the recipient name rather than the user name.
                        SettingsUtils.openGoogleMap(getContext(), order.getRecipientName(), order.getAddress().getLatitude(), order.getAddress().getLongitude());
                    }
                });


            }
        }


        // The back arrow replaces this screen with MyOrdersFragment in the content_main_frame
        // container, the same target the hardware back key uses in onActivityCreated.
        rootView.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragment(getContext(), new MyOrdersFragment(), R.id.content_main_frame);
            }
        });


        return rootView;
    }

    /**
     * Opens a full-screen dialog that lists every product vertically through
     * OrderMoreProductRecycleAdapter. Its own back arrow closes only the dialog, leaving this
     * fragment as it was.
     */
    private void showMoreOrderProductsDialog(List<Product> products) {
        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_more_order_products);
        // The window background is made transparent so the dialog layout draws its own shape.
        // requireNonNull throws at once if the dialog has no window, rather than failing on the
        // setLayout call that follows.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();


        RecyclerView rv_order_more_products = dialog.findViewById(R.id.rv_order_more_products);
        rv_order_more_products.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_order_more_products.setAdapter(new OrderMoreProductRecycleAdapter(getContext(), products));


        dialog.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Asks the driver to confirm a stage change. msg is the question shown, and url is the
     * endpoint passed on to orderOperation, either accept_order or process_order from the orange
     * button. The no button and the dismiss view close the dialog without sending anything.
     */
    private void showConfirmOrderOperationDialog(String msg, String url, Order order) {

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_confirm_order_operation);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();


        TextView tv_dialog_msg = dialog.findViewById(R.id.tv_dialog_msg);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        Button btn_no = dialog.findViewById(R.id.btn_no);

        tv_dialog_msg.setText(msg);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so dismissing the dialog right after starting it
                // does not cancel it. The result comes back through orderOperation's handler.
                orderOperation(url, order);
                dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Posts a JSON body holding only order_id to the given url. On status true, it reads the order
     * returned in data and advances the stage from that order's status. For example, accepting
     * with type 0 when the server answers "driver_accepted" sets type to 1, shows the cancel
     * button and relabels the orange button to done.
     */
    private void orderOperation(String url, Order order) {


        // The progress alert is created before the request and shown at once. Each success and
        // failure callback below dismisses it before showing anything else.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        //prepare call object
        AsyncHttpClient client = new AsyncHttpClient();

        //setup headers
        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        MyLog.debug("orderOperation", url);

        // The try covers building the JSON body and the entity as well as the post. An exception
        // there skips the request entirely.
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("order_id", order.getId());
            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

            // The body is sent as a UTF-8 string with the content type from
            // APIConstants.Content_Type. Responses arrive on the handler's callbacks.
            client.post(getContext(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("orderOperation", response.toString());
                    sweetAlertDialog.dismiss();

                    try {
                        String message = response.getString("message");
                        // status true shows a success alert with the server message and false
                        // an error alert; the other requests in this class use the same pair.
                        if (response.getBoolean("status")) {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, message);
                            // This local order shadows the parameter and is used only for its
                            // status. The order shown on screen is not replaced.
                            Order order = GsonTransformer.transform(response.getString("data"),
                                    Order.class);

                            // Only these two returned statuses change the screen. Any other status
                            // still shows the success alert but leaves type and both buttons as
                            // they were.
                            if (order.getStatus().equals("driver_accepted")) {
                                type = 1;
                                btn_cancel_order.setVisibility(View.VISIBLE);
                                btn_orange_order.setText(getResources().getString(R.string.done_order));

                            } else if (order.getStatus().equals("processing")) {
                                type = 2;
                                btn_cancel_order.setVisibility(View.VISIBLE);
                                btn_orange_order.setText(getResources().getString(R.string.delivered_order));
                            }

                        } else {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception ignore) {
                        // A missing key, a non-boolean status or a parse failure in data ends up
                        // here. The progress alert is already gone and the buttons stay unchanged.
                        MyLog.debug("orderOperation", "catch");

                    }

                }

                // JsonHttpResponseHandler reports failures through two overloads, one when the
                // error body is plain text and one when it parses as JSON. Both are handled the
                // same way, here and in the other handlers in this class.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("orderOperation", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("orderOperation", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }
            });
        } catch (Exception ignore) {
        }

    }

    /**
     * Loads the cancel reasons with a GET request. Each element of the data array is converted to
     * a CancelReason through GsonTransformer, and the list goes to showCancelOrderDialog. An empty
     * array still opens the dialog, but its reason popup has no items.
     */
    private void getCancelReasons(Order order) {

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);


        //add link
        String url = APIConstants.cancel_reasons;

        //prepare call object
        AsyncHttpClient client = new AsyncHttpClient();

        //setup headers
        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        MyLog.debug("cancel_reasons", url);

        client.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("cancel_reasons", response.toString());


                try {
                    String message = response.getString("message");
                    if (response.getBoolean("status")) {
                        // data must be a JSON array. A JSONException here or while reading message
                        // or status is swallowed, and the dialog never opens.
                        JSONArray jsonArray = response.getJSONArray("data");
                        ArrayList<CancelReason> list = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(GsonTransformer.transform(jsonArray.getJSONObject(i)
                                            .toString(),
                                    CancelReason.class));
                        }

                        showCancelOrderDialog(order, list);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }


                } catch (JSONException ignore) {
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("cancel_reasons", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("cancel_reasons", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });

    }

    /**
     * Shows the cancel dialog with a popup of reasons. The shared cancel_reason_id is reset to 0
     * on every open, so a reason picked in an earlier dialog never leaks into a new cancel
     * request.
     */
    private void showCancelOrderDialog(Order order, ArrayList<CancelReason> list) {
        cancel_reason_id = 0;

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_reject_order);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        LinearLayout linear_select_cancel_reason = dialog.findViewById(R.id.linear_select_cancel_reason);
        TextView tv_cancel_reason = dialog.findViewById(R.id.tv_cancel_reason);

        // Each reason becomes a popup item whose item id is the reason's own id and whose title is
        // its text. A click therefore yields the server id directly, with no index lookup.
        final PopupMenu reason_popup = new PopupMenu(requireActivity(), linear_select_cancel_reason);
        reason_popup.getMenu().clear();
        for (int i = 0; i < list.size(); i++) {
            reason_popup.getMenu()
                    .add(Menu.NONE, list.get(i).getId(), Menu.NONE,
                            list.get(i).getReason());

        }
        linear_select_cancel_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item listener is attached each time the row is tapped, just before showing
                // the popup. It writes the chosen title into the label and stores the item id in
                // the field that cancelOrder reads when it builds its body.
                reason_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        tv_cancel_reason.setText(item.getTitle().toString().trim());
                        cancel_reason_id = item.getItemId();
                        return true;
                    }
                });
                reason_popup.show();
            }
        });

        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelOrder receives the dialog so that it can dismiss it on success, but the
                // dialog is also dismissed here straight away. Sending a request does not wait for
                // it.
                cancelOrder(dialog, order);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Posts order_id and the currently chosen cancel_reason_id. On status true, it hides both
     * action buttons so no further stage change can be started from this screen. The field type
     * itself is left as it was.
     */
    private void cancelOrder(Dialog dialog, Order order) {

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        //add link
        String url = APIConstants.cancel_order;

        //prepare call object
        AsyncHttpClient client = new AsyncHttpClient();

        //setup headers
        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("order_id", order.getId());
            // 0 is sent when no reason has been chosen from the popup since this dialog opened.
            jsonParams.put("cancel_reason_id", cancel_reason_id);

            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

            client.post(getContext(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("orderOperation", response.toString());
                    sweetAlertDialog.dismiss();

                    try {
                        String message = response.getString("message");
                        if (response.getBoolean("status")) {
                            // Dismissing a dialog that is already closed has no effect, so this
                            // call is harmless after the yes button has already closed it.
                            dialog.dismiss();
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, message);
                            btn_cancel_order.setVisibility(View.GONE);
                            btn_orange_order.setVisibility(View.GONE);
                        } else {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception ignore) {
                        MyLog.debug("orderOperation", "catch");

                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("orderOperation", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("orderOperation", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }
            });
        } catch (Exception ignore) {
        }


    }

    /**
     * Opens a dialog with four rating bars. Each bar's listener writes into its own slot of a
     * float array. The array reference is effectively final, so the anonymous listeners can
     * capture it while its elements still change.
     */
    private void showRateOrderDialog(Order order) {

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_rate_order);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        RatingBar rb_accessibility = dialog.findViewById(R.id.rb_accessibility);
        RatingBar rb_customer_response = dialog.findViewById(R.id.rb_customer_response);
        RatingBar rb_customer_treated = dialog.findViewById(R.id.rb_customer_treated);
        RatingBar rb_payment_delay = dialog.findViewById(R.id.rb_payment_delay);

        // The slot order is 0 accessibility, 1 customer response, 2 customer treated, 3 payment
        // delay. A bar the driver never touches leaves its slot at 0.
        float[] rating = new float[]{0, 0, 0, 0};


        rb_accessibility.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                rating[0] = ratingCount;
            }
        });
        rb_customer_response.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                rating[1] = ratingCount;
            }
        });
        rb_customer_treated.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                rating[2] = ratingCount;
            }
        });
        rb_payment_delay.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                rating[3] = ratingCount;
            }
        });

        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slots are read at the moment yes is tapped. For example, ratings of 4, 3, 5
                // and 2 are passed as accessibility 4, respond 3, attitude 5 and payment 2.
                doneOrder(dialog, order, rating[0], rating[1], rating[2], rating[3]);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * The ratings arrive as rating-array slots 0 to 3, autoboxed from float. The JSON keys below
     * do not follow the parameter order, so match them by name.
     */
    private void doneOrder(Dialog dialog, Order order, Float accessibility, Float respond, Float attitude, Float payment) {

        // The progress alert follows the same show-then-dismiss pattern as the other requests in
        // this class.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        //add link
        String url = APIConstants.done_order;

        //prepare call object
        AsyncHttpClient client = new AsyncHttpClient();

        //setup headers
        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("order_id", order.getId());
            // With the example ratings 4, 3, 5 and 2, the body carries driver_rate_respond 3,
            // driver_rate_accessibility 4, driver_rate_attitude 5 and driver_rate_payment 2,
            // alongside order_id.
            jsonParams.put("driver_rate_respond", respond);
            jsonParams.put("driver_rate_accessibility", accessibility);
            jsonParams.put("driver_rate_attitude", attitude);
            jsonParams.put("driver_rate_payment", payment);

            MyLog.debug("done_order", jsonParams.toString());

            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

            client.post(getContext(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("done_order", response.toString());
                    sweetAlertDialog.dismiss();

                    try {
                        String message = response.getString("message");
                        // On success, both action buttons are hidden, ending the flow on this
                        // screen. The field type stays at 2.
                        if (response.getBoolean("status")) {
                            dialog.dismiss();
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, message);
                            btn_cancel_order.setVisibility(View.GONE);
                            btn_orange_order.setVisibility(View.GONE);
                        } else {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception ignore) {
                        MyLog.debug("done_order", "catch");

                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("done_order", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("done_order", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }
            });
        } catch (Exception ignore) {
        }


    }

    /**
     * Fetches the order bill from order_pdf, a slash and the slug, using a raw byte handler
     * instead of a JSON one. The body is treated as HTML and shown in a web view dialog. On
     * failure, the progress alert is dismissed and the error is only logged, with no alert for the
     * driver.
     */
    private void getOrderPdf(String slug) {

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);


        //add link
        String url = APIConstants.order_pdf + "/" + slug;

        //prepare call object
        AsyncHttpClient client = new AsyncHttpClient();

        //setup headers
        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        MyLog.debug("order_pdf", url);

        client.get(url, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                sweetAlertDialog.dismiss();

                // new String with no charset decodes with the platform default, which is UTF-8 on
                // Android.
                String html = new String(responseBody);
                // The body is logged in two halves split at length / 2, then logged whole. An
                // 11-character body splits into characters 0 to 4 and 5 to 10, and an empty body
                // gives two empty halves.
                MyLog.debug("order_pdf", html.substring(0, html.length() / 2));
                MyLog.debug("order_pdf", html.substring(html.length() / 2, html.length()));
                MyLog.debug("order_pdf", html);

                showWebViewDialog(html);


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sweetAlertDialog.dismiss();
                MyLog.debug("order_pdf", error.toString() + "reeee");
            }

        });


    }

    /**
     * Shows the given HTML in a full-screen web view dialog with JavaScript enabled and caching
     * off. The progress bar is hidden when loading reaches 100 or when the page finishes,
     * whichever comes first. Load errors go to showError together with this dialog so that it can
     * be closed.
     */
    private void showWebViewDialog(String html) {
        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_webview);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        final ProgressBar progress = dialog.findViewById(R.id.progress);
        WebView webView = dialog.findViewById(R.id.webview);

        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setSoundEffectsEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The HTML is loaded from the string itself with a null base URL, not fetched from the
        // server again.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // The web view uses a hardware layer on KitKat and later and a software layer on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progr) {
                MyLog.debug("progress", progr + "");
                if (progr == 100) {
                    progress.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // hide the progress bar once the page is loaded
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyLog.debug("GOT Page error : ", " code :" + errorCode + " Desc : " + description);
                // The error alert's OK button also dismisses this web view dialog, so a failed
                // load closes the bill view.
                showError(dialog, errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });

        dialog.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Turns a WebViewClient error code into a title and message for a non-cancelable alert. The
     * title starts as "File" and is kept for ERROR_FILE and ERROR_FILE_NOT_FOUND, which set only a
     * message. A code not listed leaves message null, so no alert appears and the web dialog stays
     * open.
     */
    private void showError(Dialog d, int errorCode) {

        String message = null, title = "File";

        if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {                       // -4 Authentication
            message = "User authentication failed on server";
            title = "Auth Error";
        } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {                       // -8 Timeout
            message = "The server is taking too much time to communicate. Try again later.";
            title = "Connection Timeout";
        } else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {             // -15 Too many request
            message = "Too many requests during this load";
            title = "Too Many Requests";
        } else if (errorCode == WebViewClient.ERROR_UNKNOWN) {                       // -1 UNKNOWN ERROR
            message = "Generic error";
            title = "Unknown Error";
        } else if (errorCode == WebViewClient.ERROR_BAD_URL) {                       // -12 Bad URL
            message = "Check entered URL..";
            title = "Malformed URL";
        } else if (errorCode == WebViewClient.ERROR_CONNECT) {                       // -6 Connect
            message = "Failed to connect to the server";
            title = "Connection";
        } else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {          // -11 Failed SSL Handshake
            message = "Failed to perform SSL handshake";
            title = "SSL Handshake Failed";
        } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {                   // -2 Server or proxy hostname lookup failed
            message = "Server or proxy hostname lookup failed";
            title = "Host Lookup Error";
        } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {          // -5 Proxy Authentication
            message = "User authentication failed on proxy";
            title = "Proxy Auth Error";
        } else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {                 // -9 Too many redirects
            message = "Too many redirects";
            title = "Redirect Loop Error";
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {       // -3 Unsupported Auth Scheme
            message = "Unsupported authentication scheme (not basic or digest)";
            title = "Auth Scheme Error";
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {            // -10 Unsupported URI scheme
            message = "Unsupported URI scheme";
            title = "URI Scheme Error";
        } else if (errorCode == WebViewClient.ERROR_FILE) {                          // -13 Generic File Error
            message = "Generic file error";
        } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {                // -14
            message = "File not found";
        } else if (errorCode == WebViewClient.ERROR_IO) {                            // -7
            message = "The server failed to communicate. Try again later.";
            title = "IO Error";
        }

        // Because the alert is not cancelable, OK is the only way to close it, and OK also
        // dismisses the dialog passed in as d.
        if (message != null) {


            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setTitle(title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            d.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Pauses and then destroys the map before the view goes away, matching the onCreate and
     * onResume calls made in onCreateView. Each new view therefore gets its own map lifecycle.
     */
    @Override
    public void onDestroyView() {
        map.onPause();
        map.onDestroy();
        super.onDestroyView();
    }

    /**
     * Makes the root view focusable in touch mode and requests focus for it, so hardware key
     * events reach its key listener. The back key is acted on only at ACTION_UP and is consumed
     * there. The matching ACTION_DOWN and all other keys return false and pass through.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        requireView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back leads to MyOrdersFragment in the same container as the on-screen back
                    // arrow, instead of popping the fragment back stack.
                    FragmentUtils.replaceFragment(getActivity(), new MyOrdersFragment(), R.id.content_main_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
