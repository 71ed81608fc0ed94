/*
 * Drives the order details screen, opened from the orders list through a row's details button. The
 * tests check the fields shown, the payment panel, the products popup, the status buttons,
 * cancelling, and the printed bill. Each test starts its own app with the orders it needs and
 * selects the tab that lists their status before opening row 0. Server calls are checked against
 * the request lines the test server records: method, path and JSON body.
 */
package com.lanlador.khudarjidriver;

import static com.lanlador.khudarjidriver.App.click;
import static com.lanlador.khudarjidriver.App.dialog;
import static com.lanlador.khudarjidriver.App.find;
import static com.lanlador.khudarjidriver.App.order;
import static com.lanlador.khudarjidriver.App.requests;
import static com.lanlador.khudarjidriver.App.row;
import static com.lanlador.khudarjidriver.App.screen;
import static com.lanlador.khudarjidriver.App.start;
import static com.lanlador.khudarjidriver.App.tab;
import static com.lanlador.khudarjidriver.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarjidriver.activities.MainActivity;
import com.lanlador.khudarjidriver.fragments.drivers.MyOrdersFragment;

import deliveryserver.RunApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    /**
     * Opens the details of the order at that position in the list of the current tab.
     */
    private static void details(MainActivity activity, int position) {
        click(row(activity, position).findViewById(R.id.btn_order_details));
    }

    private static String shown(MainActivity activity, int id) {
        return text(find(activity, id));
    }

    @Test
    public void detailsShowTheOrderAndBackReturnsToTheList() throws Exception {
        // Approved orders list on tab 0, which is selected at start, so no tab switch is needed.
        MainActivity activity = start(order(21, "approved", "cash"));
        details(activity, 0);
        assertEquals("#21", shown(activity, R.id.tv_order_id));
        assertEquals("Requested: 2026-12-17 09:10", shown(activity, R.id.tv_order_date_time));
        assertEquals("Delivery: 2026-12-18 10:00 - 12:00", shown(activity, R.id.tv_order_delivery_time));
        assertEquals("Customer 21", shown(activity, R.id.tv_user_name));
        assertEquals("+966 50 21", shown(activity, R.id.tv_user_mobile));
        // Prices appear as the server's strings followed by the currency; the total of 61.00 is
        // taken from the data, not added up on screen.
        assertEquals("52.00 SAR", shown(activity, R.id.tv_products_price));
        assertEquals("10.00 SAR", shown(activity, R.id.tv_delivery_price));
        assertEquals("1.00 SAR", shown(activity, R.id.tv_discount_amount));
        assertEquals("61.00 SAR", shown(activity, R.id.tv_total));
        assertEquals("Ring twice", shown(activity, R.id.tv_note_comment));
        // The order's two products fill the products list.
        assertEquals(2, ((RecyclerView) find(activity, R.id.rv_order_products)).getAdapter().getItemCount());

        // Leaves details twice: once with the back icon, and once with a back key event dispatched
        // to the fragment's root view.
        click(find(activity, R.id.imv_back));
        assertTrue(screen(activity) instanceof MyOrdersFragment);
        details(activity, 0);
        screen(activity).requireView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        RunApp.waitFor(() -> true);
        assertTrue(screen(activity) instanceof MyOrdersFragment);
    }

    @Test
    public void thePaymentPanelAndTheNotesFollowTheOrder() throws Exception {
        // All four orders are cancelled, so they all appear on tab 4 in the given order, and
        // position i pairs with panels[i]. The fourth method, wallet, is expected to show the cash
        // panel.
        MainActivity activity = start(order(1, "cancelled_by_user", "mada"), order(2, "cancelled_by_driver", "apple_pay"),
                order(3, "cancelled_by_admin", "credit_cards"), order(4, "cancelled_by_user", "wallet"));
        int[] panels = {R.id.linear_mada, R.id.linear_apple_pay, R.id.linear_visa, R.id.linear_cash};
        for (int i = 0; i < panels.length; i++) {
            // The tab is selected again each round before row i is opened.
            tab(activity, 4);
            details(activity, i);
            for (int panel : panels) {
                // Exactly one panel is visible, the one at the same index as the order.
                assertEquals(panel == panels[i], find(activity, panel).getVisibility() == View.VISIBLE);
            }
            // For a cancelled order the notes area shows the cancel reason and its title in place
            // of the user's notes.
            assertEquals("Cancel reason", shown(activity, R.id.tv_note_comment_title));
            assertEquals("Wrong address", shown(activity, R.id.tv_note_comment));
            click(find(activity, R.id.imv_back));
        }
    }

    @Test
    public void moreProductsListsEachLineWithItsTotal() throws Exception {
        MainActivity activity = start(order(22, "approved", "cash"));
        details(activity, 0);
        // The more-products link and the categories button both open the same products dialog.
        for (int button : new int[]{R.id.tv_more_order_products, R.id.btn_order_categories}) {
            click(find(activity, button));
            Dialog products = dialog();
            RecyclerView list = products.findViewById(R.id.rv_order_more_products);
            View juice = list.getLayoutManager().findViewByPosition(1);
            assertEquals("Juice", text(juice.findViewById(R.id.tv_product_name)));
            // A line reads quantity * unit price; the Double parsed from 15 prints as 15.0.
            assertEquals("1 * 15.0", text(juice.findViewById(R.id.tv_product_price_amount)));
            // Row 0 is the water line: 2 * 18.5 = 37.0.
            assertEquals("37.0 SAR", text(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_total_price)));
            click(products.findViewById(R.id.imv_back));
            assertFalse(products.isShowing());
        }
    }

    @Test
    public void theButtonsAdvanceWithTheStatusTheServerReturnsUntilDelivered() throws Exception {
        MainActivity activity = start(order(31, "approved", "cash"));
        details(activity, 0);
        View orange = find(activity, R.id.btn_orange_order);
        View cancel = find(activity, R.id.btn_cancel_order);
        assertEquals("Accept order", text(orange));
        assertEquals(View.GONE, cancel.getVisibility());
        // Each confirmed step posts to the next endpoint and relabels the button: accept_order
        // gives "On the way", and process_order gives "Delivered". The cancel button appears once
        // the order has been accepted.
        String[] urls = {"accept_order", "process_order"};
        String[] next = {"On the way", "Delivered"};
        for (int step = 0; step < 2; step++) {
            click(orange);
            click(dialog().findViewById(R.id.btn_yes));
            assertTrue(requests().contains("POST /api/drivers/orders/" + urls[step] + " {\"order_id\":31}"));
            assertEquals(next[step], text(orange));
            assertEquals(View.VISIBLE, cancel.getVisibility());
        }
        // The last step is confirmed without touching the ratings, so all four are sent as 0, and
        // afterwards both buttons are hidden.
        click(orange);
        click(dialog().findViewById(R.id.btn_yes));
        assertTrue(requests().contains("POST /api/drivers/orders/done_order {\"order_id\":31,\"driver_rate_respond\":0,"
                + "\"driver_rate_accessibility\":0,\"driver_rate_attitude\":0,\"driver_rate_payment\":0}"));
        assertEquals(View.GONE, orange.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
    }

    @Test
    public void cancelFromDetailsSendsTheReasonPickedFromThePopup() throws Exception {
        MainActivity activity = start(order(32, "driver_accepted", "cash"));
        // Driver-accepted orders list on tab 1.
        tab(activity, 1);
        details(activity, 0);
        click(find(activity, R.id.btn_cancel_order));
        Dialog reasons = dialog();
        // The reason field opens a popup list in a window of its own, so the test takes the newest
        // root view from WindowManagerGlobal and searches it. Item 1 is "Wrong address", which has
        // id 2.
        click(reasons.findViewById(R.id.linear_select_cancel_reason));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] roots = windows.getViewRootNames();
        ListView menu = listIn(windows.getRootView(roots[roots.length - 1]));
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertEquals("Wrong address", text(reasons.findViewById(R.id.tv_cancel_reason)));
        click(reasons.findViewById(R.id.btn_yes));
        assertTrue(requests().contains("POST /api/drivers/orders/cancel_order {\"order_id\":32,\"cancel_reason_id\":2}"));
        assertEquals(View.GONE, find(activity, R.id.btn_orange_order).getVisibility());
        assertEquals(View.GONE, find(activity, R.id.btn_cancel_order).getVisibility());
    }

    /**
     * A depth-first search for the first ListView in a view tree; returns null when the tree holds
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Opens the bill of a delivered order from its details. */
    private static Dialog bill(int id) throws Exception {
        // Done orders list on tab 3. A delivered order has no status button, and its print button
        // requests the invoice by the order's slug.
        MainActivity activity = start(order(id, "done", "cash"));
        tab(activity, 3);
        details(activity, 0);
        assertEquals(View.GONE, find(activity, R.id.btn_orange_order).getVisibility());
        click(find(activity, R.id.btn_print_order_bill));
        assertTrue(requests().contains("GET /api/users/orders/invoice/order-" + id));
        return dialog();
    }

    @Test
    public void theBillOfADeliveredOrderShowsInTheWebView() throws Exception {
        WebView web = bill(41).findViewById(R.id.webview);
        // Reads the bill HTML back from the last loadDataWithBaseURL call that Robolectric
        // recorded for the WebView.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Order #41"));
        // The water row: quantity 2, unit price 18.5, line total 37.0.
        assertTrue(html, html.contains("<tr><td>Water</td><td>2</td><td>18.5</td><td>37.0</td></tr>"));
        assertTrue(html, html.contains("Total: 61.00 SAR"));
    }

    @Test
    public void aWebErrorCodeShowsItsAlertAndAnUnknownOneNone() throws Exception {
        Dialog bill = bill(42);
        WebView web = bill.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Code 0 is not one of the WebViewClient error codes, so no alert opens and the bill stays
        // the top dialog.
        client.onReceivedError(web, 0, "no error code", "about:blank");
        assertSame(bill, dialog());
        // ERROR_TIMEOUT opens a titled alert, and pressing its positive button closes the bill
        // too.
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", "about:blank");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(bill, alert);
        assertEquals("Connection Timeout", text(alert.findViewById(R.id.alertTitle)));
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(bill.isShowing());
    }
}
