/*
 * Shows the driver's orders in five status tabs and runs the order actions that move an order
 * between them. onCreateView builds the tabs and loads the first list; each tab change calls
 * getMyOrders, which sends an authorized GET and fills the RecyclerView with a fresh adapter. The
 * adapter's callbacks start three flows: confirm dialog then orderOperation, reason fetch then
 * reason dialog then cancelOrder, and rating dialog then doneOrder. Each flow posts JSON and, if
 * the server reports success, selects the matching tab and reloads its list. The views,
 * selected_tab and cancel_reason_id are shared by all flows, so onCreateView must run before any
 * request or callback.
 */
package com.lanlador.khudarjidriver.fragments.drivers;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.hedgehog.ratingbar.RatingBar;
import com.lanlador.khudarjidriver.R;
import com.lanlador.khudarjidriver.activities.MainActivity;
import com.lanlador.khudarjidriver.adapters.MyOrdersRecycleAdapter;
import com.lanlador.khudarjidriver.api.APIConstants;
import com.lanlador.khudarjidriver.api.AppRepeatedRequest;
import com.lanlador.khudarjidriver.models.CancelReason;
import com.lanlador.khudarjidriver.models.order.Order;
import com.lanlador.khudarjidriver.tools.transformers.GsonTransformer;
import com.lanlador.khudarjidriver.tools.utils.DialogUtils;
import com.lanlador.khudarjidriver.tools.utils.MyLog;
import com.lanlador.khudarjidriver.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersFragment extends Fragment {

    /**
     * Assigned in onCreateView and reused by every load and action callback.
     */
    private RecyclerView rv_orders;
    private TextView tv_empty;
    private TabLayout tabLayout;
    /**
     * Index of the tab whose list is showing, 0 to 4, matching the tab positions added in
     * onCreateView; orderOperation adds 1 to it to find the next tab.
     */
    private int selected_tab = 0;
    /**
     * Holds the id of the reason tapped in the open cancel dialog. Each new dialog resets it to 0,
     * so cancelOrder sends only a reason picked for this order.
     */
    private int cancel_reason_id = 0;

    /**
     * Inflates the layout, builds the five tabs in a fixed order and loads new orders before any
     * tab listener exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_orders, container, false);

        // Reads a static field on MainActivity, so that activity must have set its bottom bar
        // before this view is created; checking the orders item keeps the bar in step when this
        // screen is reached some other way.
        MainActivity.bottomNavigationView.getMenu().findItem(R.id.bottombar_item_orders).setChecked(true);

        rv_orders = root.findViewById(R.id.rv_orders);
        tv_empty = root.findViewById(R.id.tv_empty);
        tabLayout = root.findViewById(R.id.tabLayout);

        // The order of these addTab calls fixes the positions 0 to 4 that the switch below, the +1
        // step in orderOperation and the getTabAt(3) and getTabAt(4) calls rely on; reordering
        // them sends actions to the wrong list.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.new_orders)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.accepted_orders)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.in_way_orders)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.delivered_orders)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.rejected_orders)));

        // Default show new orders
        getMyOrders("new_orders", APIConstants.new_orders, 0);

        // TabLayout selects the first tab as it is added, before this listener is attached, so
        // that first selection fires no callback and the explicit load above is the only one for
        // tab 0.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each case records the position, then loads that status with type equal to the
                // position, which the adapter receives. Reselecting the current tab reaches
                // onTabReselected, which does nothing, so a tap on the open tab does not refresh
                // it.
                switch (tab.getPosition()) {
                    case 0:
                        selected_tab = 0;
                        getMyOrders("new_orders", APIConstants.new_orders, 0);
                        break;
                    case 1:
                        selected_tab = 1;
                        getMyOrders("accepted_orders", APIConstants.accepted_orders, 1);
                        break;
                    case 2:
                        selected_tab = 2;
                        getMyOrders("processing_orders", APIConstants.processing_orders, 2);
                        break;
                    case 3:
                        selected_tab = 3;
                        getMyOrders("done_orders", APIConstants.done_orders, 3);
                        break;
                    case 4:
                        selected_tab = 4;
                        getMyOrders("cancelled_orders", APIConstants.cancelled_orders, 4);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        return root;
    }

    /**
     * Loads one order list: TAG labels the log lines, url is the status endpoint and type is
     * passed to the adapter. A progress dialog stays up until a response or failure arrives, and
     * on success the whole adapter is replaced rather than updated.
     */
    private void getMyOrders(String TAG, String url, int type) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        SweetAlertDialog sweetAlertDailog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDailog);

        AsyncHttpClient client = new AsyncHttpClient();

        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);
        MyLog.debug(TAG, url);
        // The response comes back later through one of three callbacks, and each one dismisses the
        // progress dialog.
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDailog.dismiss();
                MyLog.debug(TAG, response.toString());
                try {
                    // Every endpoint here answers with a message string and a status flag. A false
                    // status is shown as an error alert. A success alert is used on every success
                    // path.
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");
                    if (status) {

                        // The orders array sits two levels deep, under data and then data; if
                        // either level is missing, a JSONException is thrown and caught, and the
                        // previous list stays on screen.
                        JSONArray array = response.getJSONObject("data").getJSONArray("data");

                        ArrayList<Order> orderArrayList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is turned back into a JSON string and parsed by Gson
                            // into an Order, keeping the server's order.
                            String obj = array.getJSONObject(i).toString();
                            Order order = GsonTransformer.transform(obj, Order.class);
                            orderArrayList.add(order);
                        }

                        // Routes the adapter's three events: a status action opens the confirm
                        // dialog, a cancel fetches reasons first, and a done opens the rating
                        // dialog.
                        MyOrdersRecycleAdapter myOrdersRecycleAdapter = new MyOrdersRecycleAdapter(getContext(), orderArrayList, type, new MyOrdersRecycleAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(String status, String url, Order order) {
                                showConfirmOrderOperationDialog(status, url, order);
                            }
                            @Override
                            public void onCancelClick(Order order) {
                                getCancelReasons(order);
                            }
                            @Override
                            public void onDoneClick(Order order) {
                                showRateOrderDialog(order);
                            }
                        });
                        // A new layout manager and adapter are set on every load, so nothing from
                        // the previous tab's list is kept.
                        rv_orders.setLayoutManager(new LinearLayoutManager(MyOrdersFragment.this.getContext()));
                        rv_orders.setAdapter(myOrdersRecycleAdapter);

                        // The empty message is shown only when the array had zero elements.
                        if (orderArrayList.isEmpty()) tv_empty.setVisibility(View.VISIBLE);
                        else tv_empty.setVisibility(View.GONE);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException e) {
                }
            }

            // Called when the failure body cannot be read as JSON; it handles the failure the same
            // way as the overload below.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug(TAG, throwable.toString() + "reeee");
                sweetAlertDailog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            // Called when the failure has a JSON body or none; the progress dialog is closed and a
            // connection error is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug(TAG, throwable.toString() + "reeee");
                sweetAlertDailog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Posts {"order_id": id} to the action url the adapter supplied, then on success moves the
     * screen one tab to the right and loads that list.
     */
    private void orderOperation(String url, Order order) {
        SweetAlertDialog sweetAlertDailog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDailog);
        AsyncHttpClient client = new AsyncHttpClient();

        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        final String TAG = "orderOperation";

        MyLog.debug(TAG, url);
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("order_id", order.getId());

            // The body is sent as UTF-8 text with the content type from APIConstants.
            StringEntity entity = new StringEntity(jsonBody.toString(), "UTF-8");
            client.post(getContext(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug(TAG, response.toString());
                    sweetAlertDailog.dismiss();
                    try {
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");
                        if (status) {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, message);
                            // Trace: an action from new orders takes selected_tab from 0 to 1 and
                            // loads accepted orders; an action from accepted takes it from 1 to 2
                            // and loads processing orders.
                            selected_tab = selected_tab + 1; // go to next tab
                            // getTabAt returns null for a position with no tab, for example 5, so
                            // the select is skipped there.
                            TabLayout.Tab tab = tabLayout.getTabAt(selected_tab);
                            if (tab != null)
                                tab.select();
                            // The list is loaded here directly, not only through the tab listener,
                            // so it refreshes even when select() does not reach onTabSelected.
                            if (selected_tab == 1) // accepted
                                getMyOrders("accepted_orders", APIConstants.accepted_orders, 1);
                            else // delivering
                                getMyOrders("processing_orders", APIConstants.processing_orders, 2);
                        } else {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug(TAG, "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug(TAG, throwable.toString() + "reeee");
                    sweetAlertDailog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug(TAG, throwable.toString() + "reeee");
                    sweetAlertDailog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }
            });
        } catch (Exception e) {
        }
    }

    // 1. Cancel order web service to get cancel_reasons
    private void getCancelReasons(Order order) {
        // Fetches the reason list needed by the cancel dialog; the dialog opens only after a
        // successful response.
        SweetAlertDialog sweetAlertDailog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDailog);

        String url = APIConstants.cancel_reasons;
        AsyncHttpClient client = new AsyncHttpClient();

        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        final String TAG = "cancel_reasons";
        MyLog.debug(TAG, url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDailog.dismiss();
                MyLog.debug(TAG, response.toString());
                try {
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // Unlike the order lists, the reasons are a flat array directly under
                        // data.
                        JSONArray array = response.getJSONArray("data");

                        ArrayList<CancelReason> cancelReasonArrayList = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            String obj = array.getJSONObject(i).toString();
                            // Reasons are added in response order, so a row position in the dialog
                            // equals the index in this list.
                            CancelReason cancelReason = GsonTransformer.transform(obj, CancelReason.class);
                            cancelReasonArrayList.add(cancelReason);
                        }

                        showCancelOrderDialog(order, cancelReasonArrayList); // show cancel order dialog with reasons

                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug(TAG, throwable.toString() + "reeee");
                sweetAlertDailog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug(TAG, throwable.toString() + "reeee");
                sweetAlertDailog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    // 2. Cancel order action after select reason
    private void showCancelOrderDialog(Order order, ArrayList<CancelReason> cancelReasonArrayList) {
        cancel_reason_id = 0;
        Dialog popupView = new Dialog(requireContext());
        popupView.setContentView(R.layout.dialog_reject_order);
        // A transparent window background and full-screen size let the dialog layout draw its own
        // frame; getWindow may return null, hence requireNonNull before the first use.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupView.show();
        TextView tv_cancel_reason = popupView.findViewById(R.id.tv_cancel_reason);
        ListView reasons_list = popupView.findViewById(R.id.reasons_list);

        // The reasons array is index-parallel to cancelReasonArrayList, which lets the click
        // listener map a row position back to its id.
        String[] reasons = new String[cancelReasonArrayList.size()];
        for (int i = 0; i < cancelReasonArrayList.size(); i++) {
            reasons[i] = cancelReasonArrayList.get(i).getReason();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.rv_reason_list_item, reasons);
        reasons_list.setAdapter(adapter);
        reasons_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap shows the chosen text and overwrites the stored id, so only the last
                // tap before Yes counts.
                tv_cancel_reason.setText(cancelReasonArrayList.get(position).getReason());
                cancel_reason_id = cancelReasonArrayList.get(position).getId();
            }
        });

        // cancelOrder reads cancel_reason_id while building the body, before the dialog closes, so
        // the id in effect at the Yes tap is sent; with no tap it is 0.
        popupView.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            cancelOrder(popupView, order);
            popupView.dismiss();
        });
        popupView.findViewById(R.id.btn_no).setOnClickListener(v -> popupView.dismiss());
    }

    /**
     * Posts order_id and the chosen reason id, then on success shows the rejected tab and reloads
     * it.
     */
    private void cancelOrder(Dialog popupView, Order order) {
        SweetAlertDialog sweetAlertDailog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDailog);
        String url = APIConstants.cancel_order;
        AsyncHttpClient client = new AsyncHttpClient();

        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        final String TAG = "orderOperation";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("order_id", order.getId());
            jsonBody.put("cancel_reason_id", cancel_reason_id);

            StringEntity entity = new StringEntity(jsonBody.toString(), "UTF-8");
            client.post(getContext(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug(TAG, response.toString());
                    sweetAlertDailog.dismiss();
                    try {
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");
                        if (status) {
                            // popupView is the reason dialog passed in from showCancelOrderDialog.
                            popupView.dismiss();
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, message);
                            // go to cancelled tab
                            TabLayout.Tab tab = tabLayout.getTabAt(4);
                            if (tab != null)
                                tab.select();

                            // Loaded directly so the list refreshes even when the rejected tab was
                            // already the selected one.
                            getMyOrders("cancelled_orders", APIConstants.cancelled_orders, 4);
                        } else {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug(TAG, "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug(TAG, throwable.toString() + "reeee");
                    sweetAlertDailog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug(TAG, throwable.toString() + "reeee");
                    sweetAlertDailog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Collects four ratings for a delivered order and sends them through doneOrder when Yes is
     * tapped.
     */
    private void showRateOrderDialog(Order order) {
        Dialog popupView = new Dialog(requireContext());
        popupView.setContentView(R.layout.dialog_rate_order);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupView.show();

        RatingBar accessibility_rating_bar = popupView.findViewById(R.id.rb_accessibility);
        RatingBar respond_rating_bar = popupView.findViewById(R.id.rb_customer_response);
        RatingBar attitude_rating_bar = popupView.findViewById(R.id.rb_customer_treated);
        RatingBar payment_rating_bar = popupView.findViewById(R.id.rb_payment_delay);
        // A final array is used because the anonymous listeners can change its elements but not a
        // captured local; any bar left untouched sends 0.
        float[] rating = {0, 0, 0, 0};

        // Each listener writes one fixed slot: 0 accessibility, 1 customer response, 2 treatment,
        // 3 payment delay.
        accessibility_rating_bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                rating[0] = RatingCount;
            }
        });
        respond_rating_bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                rating[1] = RatingCount;
            }
        });
        attitude_rating_bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                rating[2] = RatingCount;
            }
        });
        payment_rating_bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                rating[3] = RatingCount;
            }
        });

        popupView.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            // The float slots are boxed to Float for doneOrder, whose parameters are ordered
            // accessibility, respond, attitude, payment.
            doneOrder(popupView, order, rating[0], rating[1], rating[2], rating[3]);
            popupView.dismiss();
        });
        popupView.findViewById(R.id.btn_no).setOnClickListener(v -> popupView.dismiss());
    }

    /**
     * Posts order_id and the four ratings, then on success shows the delivered tab and reloads it.
     */
    private void doneOrder(Dialog popupView, Order order, Float accessibility, Float respond, Float attitude, Float payment) {
        SweetAlertDialog sweetAlertDailog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDailog);
        String url = APIConstants.done_order;
        AsyncHttpClient client = new AsyncHttpClient();

        AppRepeatedRequest.setUpAuthorizationRequestHeader(getContext(), client);

        final String TAG = "done_order";
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("order_id", order.getId());
            // Key order in the JSON differs from the parameter order but each value goes under its
            // own key, so only the names matter.
            jsonBody.put("driver_rate_respond", respond);
            jsonBody.put("driver_rate_accessibility", accessibility);
            jsonBody.put("driver_rate_attitude", attitude);
            jsonBody.put("driver_rate_payment", payment);
            // The full body is logged before sending, ratings included.
            MyLog.debug(TAG, jsonBody.toString());
            StringEntity entity = new StringEntity(jsonBody.toString(), "UTF-8");
            client.post(getContext(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug(TAG, response.toString());
                    sweetAlertDailog.dismiss();
                    try {
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");
                        if (status) {
                            popupView.dismiss();
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, message);
                            // go to delivered tab
                            TabLayout.Tab tab = tabLayout.getTabAt(3);
                            if (tab != null)
                                tab.select();

                            // Loaded directly for the same reason as in cancelOrder, so a
                            // delivered tab that was already selected still refreshes.
                            getMyOrders("done_orders", APIConstants.done_orders, 3);
                        } else {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug(TAG, "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug(TAG, throwable.toString() + "reeee");
                    sweetAlertDailog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug(TAG, throwable.toString() + "reeee");
                    sweetAlertDailog.dismiss();
                    SettingsUtils.showInternetError(getContext(), throwable);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Asks the driver to confirm a status change; the status text supplied by the adapter becomes
     * the message, and url is handed unchanged to orderOperation.
     */
    private void showConfirmOrderOperationDialog(String status, String url, Order order) {
        Dialog popupView = new Dialog(requireContext());
        popupView.setContentView(R.layout.dialog_confirm_order_operation);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupView.show();

        TextView tv_msg = popupView.findViewById(R.id.tv_dialog_msg);
        Button btn_yes = popupView.findViewById(R.id.btn_yes);
        Button btn_no = popupView.findViewById(R.id.btn_no);

        tv_msg.setText(status);
        // The request starts before the dialog closes, and orderOperation captures url and order,
        // so dismissing does not stop it.
        btn_yes.setOnClickListener(v -> {
            orderOperation(url, order);
            popupView.dismiss();
        });
        btn_no.setOnClickListener(v -> popupView.dismiss());
        // A third close control in the layout, with the same effect as No.
        popupView.findViewById(R.id.dismiss).setOnClickListener(v -> popupView.dismiss());
    }

}
