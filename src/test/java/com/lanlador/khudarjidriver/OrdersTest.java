/*
 * Covers the orders list screen: its five status tabs, what each row shows and lets the driver do,
 * the empty placeholder, server and connection errors, and the actions that move an order between
 * tabs. Selecting a tab sends a GET for that tab's stage. After an accept, on-the-way, delivered
 * or cancel action the tests expect the list to switch to the tab the order moved to, with that
 * order as row 0.
 */
package com.lanlador.khudarjidriver;

import static com.lanlador.khudarjidriver.App.alert;
import static com.lanlador.khudarjidriver.App.click;
import static com.lanlador.khudarjidriver.App.dialog;
import static com.lanlador.khudarjidriver.App.find;
import static com.lanlador.khudarjidriver.App.order;
import static com.lanlador.khudarjidriver.App.requests;
import static com.lanlador.khudarjidriver.App.row;
import static com.lanlador.khudarjidriver.App.screen;
import static com.lanlador.khudarjidriver.App.selectedTab;
import static com.lanlador.khudarjidriver.App.start;
import static com.lanlador.khudarjidriver.App.tab;
import static com.lanlador.khudarjidriver.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.hedgehog.ratingbar.RatingBar;
import com.lanlador.khudarjidriver.activities.MainActivity;
import com.lanlador.khudarjidriver.fragments.drivers.MyOrdersFragment;
import com.lanlador.khudarjidriver.fragments.drivers.OrderDetailsFragment;
import com.orhanobut.hawk.Hawk;

import deliveryserver.RunApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void startShowsTheOrdersAndStoresTheNavbarSettings() throws Exception {
        MainActivity activity = start(order(1, "approved", "cash"));
        // The bottom bar is read through MainActivity's static field, and its orders item starts
        // out checked.
        assertTrue(MainActivity.bottomNavigationView.getMenu().findItem(R.id.bottombar_item_orders).isChecked());
        assertTrue(screen(activity) instanceof MyOrdersFragment);
        assertEquals(5, ((TabLayout) find(activity, R.id.tabLayout)).getTabCount());
        // Lookup data reaches Hawk only after its request returns, so the test waits for it. The
        // stored value is the navbar_settings object as a JSON string.
        RunApp.waitFor(() -> Hawk.get("lookupData") != null);
        assertEquals("{\"orders\":true}", Hawk.get("lookupData"));

        click(row(activity, 0).findViewById(R.id.btn_order_details));
        assertTrue(screen(activity) instanceof OrderDetailsFragment);
        // Tapping the orders item while details are open puts the orders list back in the frame.
        click(activity.findViewById(R.id.bottombar_item_orders));
        assertTrue(screen(activity) instanceof MyOrdersFragment);
    }

    @Test
    public void eachTabListsItsStageWithTheActionsOfThatStage() throws Exception {
        MainActivity activity = start(order(1, "approved", "cash"), order(2, "driver_accepted", "cash"),
                order(3, "processing", "cash"), order(4, "done", "cash"), order(5, "cancelled_by_admin", "cash"));
        // stages[t] is the API path for tab t, and actions[t] is the label on its green button.
        // Done and cancelled rows have no action.
        String[] stages = {"approved", "driver_accepted", "processing", "done", "cancelled"};
        String[] actions = {"Accept order", "On the way", "Delivered", null, null};
        // Counting down from 4 makes every select() a change of selection, including the last one,
        // because tab 0 is selected at start and selecting the current tab again only reselects
        // it.
        for (int tab = 4; tab >= 0; tab--) {
            tab(activity, tab);
            assertTrue(requests().contains("GET /api/drivers/orders/" + stages[tab]));
            View row = row(activity, 0);
            // Orders 1 to 5 were given in tab order, so tab t shows order t + 1.
            assertEquals("#" + (tab + 1), text(row.findViewById(R.id.tv_order_id)));
            View green = row.findViewById(R.id.btn_green_order);
            if (actions[tab] == null) {
                // Done and cancelled rows keep both buttons INVISIBLE, not GONE.
                assertEquals(View.INVISIBLE, green.getVisibility());
                assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_cancel_order).getVisibility());
            } else {
                assertEquals(actions[tab], text(green));
            }
        }
        // The loop ends on tab 0, so this row is order 1.
        View row = row(activity, 0);
        assertEquals("2026-12-18", text(row.findViewById(R.id.tv_product_delivery)));
        assertEquals("Customer 1", text(row.findViewById(R.id.tv_user_name)));
        assertEquals("10:00 - 12:00", text(row.findViewById(R.id.tv_delivery_time)));
        assertEquals("61.00 SAR", text(row.findViewById(R.id.tv_total)));
    }

    @Test
    public void anEmptyListShowsThePlaceholderUntilOrdersCome() throws Exception {
        // Only tab 0 has an order, so the placeholder shows on tab 2 and hides again on return to
        // tab 0.
        MainActivity activity = start(order(1, "approved", "cash"));
        View empty = find(activity, R.id.tv_empty);
        assertEquals(View.GONE, empty.getVisibility());
        tab(activity, 2);
        assertEquals(View.VISIBLE, empty.getVisibility());
        tab(activity, 0);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void statusFalseShowsTheServersMessage() throws Exception {
        // A token other than TOKEN makes the server answer with status false, and its message
        // becomes the alert title.
        RunApp.start(App.data(order(1, "approved", "cash")), "Bearer stale-token");
        assertEquals("Unauthenticated.", alert());

        // The order was accepted elsewhere after the list was loaded.
        MainActivity activity = start(order(2, "approved", "cash"));
        // load swaps the data the server answers from, so the accept is refused, and the list
        // stays on tab 0.
        RunApp.server.load(App.data(order(2, "driver_accepted", "cash")));
        click(row(activity, 0).findViewById(R.id.btn_green_order));
        click(dialog().findViewById(R.id.btn_yes));
        assertEquals("This order is not approved", alert());
        assertEquals(0, selectedTab(activity));
    }

    @Test
    public void aFailedRequestShowsTheConnectionError() throws Exception {
        MainActivity activity = start();
        App.whileDown(() -> {
            tab(activity, 1);
            // With the server stopped, the alert carries the refused-connection error text. Once
            // the shadow reports no active network, the app's own check-internet message is
            // expected instead.
            assertTrue(alert(), alert().contains("Connection refused"));
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(manager).setActiveNetworkInfo(null);
            tab(activity, 2);
            assertEquals(activity.getString(R.string.check_internet_connection), alert());
        });
    }

    @Test
    public void acceptMovesTheOrderToTheAcceptedTab() throws Exception {
        // A successful accept also shows the "Order accepted" alert.
        confirmMove(7, "approved", 0, R.string.want_accept_order, "accept_order");
        assertEquals("Order accepted", alert());
    }

    @Test
    public void onTheWayMovesTheOrderToTheOnTheWayTab() throws Exception {
        confirmMove(8, "driver_accepted", 1, R.string.want_in_way_order, "process_order");
    }

    /** Taps the row's green button on the tab, confirms, and finds the order on the next tab. */
    private static void confirmMove(int id, String status, int tab, int question, String url) throws Exception {
        MainActivity activity = start(order(id, status, "cash"));
        tab(activity, tab);
        click(row(activity, 0).findViewById(R.id.btn_green_order));
        assertEquals(activity.getString(question), text(dialog().findViewById(R.id.tv_dialog_msg)));
        click(dialog().findViewById(R.id.btn_yes));
        assertTrue(requests().contains("POST /api/drivers/orders/" + url + " {\"order_id\":" + id + "}"));
        assertEquals(tab + 1, selectedTab(activity));
        assertEquals("#" + id, text(row(activity, 0).findViewById(R.id.tv_order_id)));
    }

    @Test
    public void deliveredSendsTheFourRatingsAndMovesToTheDeliveredTab() throws Exception {
        MainActivity activity = start(order(9, "processing", "cash"));
        tab(activity, 2);
        click(row(activity, 0).findViewById(R.id.btn_green_order));
        Dialog rate = dialog();
        // The bars get ratings 2, 3, 4 and 5 in this order. The request then maps customer
        // response 3 to respond, accessibility 2 to accessibility, treated 4 to attitude, and
        // payment delay 5 to payment.
        int[] bars = {R.id.rb_accessibility, R.id.rb_customer_response, R.id.rb_customer_treated, R.id.rb_payment_delay};
        for (int i = 0; i < bars.length; i++) {
            ((RatingBar) rate.findViewById(bars[i])).setRating(i + 2);
        }
        click(rate.findViewById(R.id.btn_yes));
        assertTrue(requests().toString(), requests().contains("POST /api/drivers/orders/done_order {\"order_id\":9,"
                + "\"driver_rate_respond\":3,\"driver_rate_accessibility\":2,\"driver_rate_attitude\":4,\"driver_rate_payment\":5}"));
        assertEquals(3, selectedTab(activity));
        assertEquals("#9", text(row(activity, 0).findViewById(R.id.tv_order_id)));
    }

    @Test
    public void cancelSendsThePickedReasonAndMovesToTheCancelledTab() throws Exception {
        MainActivity activity = start(order(10, "approved", "cash"));
        click(row(activity, 0).findViewById(R.id.btn_cancel_order));
        // The cancel reasons are fetched when the cancel button is tapped.
        assertTrue(requests().contains("GET /api/drivers/orders/cancel_reasons"));
        Dialog reasons = dialog();
        ListView list = reasons.findViewById(R.id.reasons_list);
        assertEquals("No answer", list.getAdapter().getItem(0));
        // A null view is enough for performItemClick on the reason list; position 1 picks "Wrong
        // address", which has id 2.
        list.performItemClick(null, 1, 1);
        assertEquals("Wrong address", text(reasons.findViewById(R.id.tv_cancel_reason)));
        click(reasons.findViewById(R.id.btn_yes));
        assertTrue(requests().contains("POST /api/drivers/orders/cancel_order {\"order_id\":10,\"cancel_reason_id\":2}"));
        assertEquals(4, selectedTab(activity));
        assertEquals("#10", text(row(activity, 0).findViewById(R.id.tv_order_id)));
    }

    @Test
    public void theIconsReachTheCustomerFromTheRowAndTheDetails() throws Exception {
        MainActivity activity = start(order(11, "approved", "cash"));
        row(activity, 0).findViewById(R.id.imv_whatsapp).performClick();
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package under this name lets the message link start an activity.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        reach(activity, row(activity, 0));
        click(row(activity, 0).findViewById(R.id.btn_order_details));
        reach(activity, screen(activity).requireView());
    }

    /**
     * Each icon starts an activity whose data URI is checked. Call uses a tel: URI with the phone
     * as given. The message link uses the phone with the plus sign and spaces removed. The
     * location link puts the address coordinates and the recipient's name in the maps query.
     */
    private static void reach(MainActivity activity, View screen) {
        screen.findViewById(R.id.imv_call).performClick();
        assertEquals("tel:+966 50 11", shadowOf(activity).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.imv_whatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=9665011", shadowOf(activity).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.imv_location).performClick();
        assertEquals("http://maps.google.com/maps?q=24.5,46.25(Recipient 11)&iwloc=A&hl=es",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
