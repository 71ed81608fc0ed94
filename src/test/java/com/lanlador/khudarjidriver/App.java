/*
 * Helpers shared by the Robolectric tests. They build the JSON data that DeliveryServer answers
 * from, start MainActivity through RunApp, and reach into the screen in the content frame to tap
 * it, read it and find its dialogs. Each helper that changes the UI then calls RunApp.waitFor(()
 * -> true) before it returns. start puts TOKEN both into the data and into RunApp.start.
 */
package com.lanlador.khudarjidriver;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.lanlador.khudarjidriver.activities.MainActivity;

import deliveryserver.DeliveryServer;
import deliveryserver.RunApp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** The tests' driver: data for the stand-in, and what a driver taps and sees. */
final class App {

    /**
     * OrdersTest starts the app with a different token to get the "Unauthenticated." alert.
     */
    static final String TOKEN = "Bearer test-token";

    /** One order of the test data, with the given id, status and payment method. */
    static String order(int id, String status, String payment) throws IOException {
        // The JSON is written with single quotes, which are all turned into double quotes at the
        // end, so no value may hold an apostrophe. The prices fit the products: 2 * 18.5 + 1 * 15
        // = 52.00, and 52.00 + 10.00 - 1.00 = 61.00. A status starting with "cancelled" adds
        // cancel_reason id 2, the second entry of the cancel_reasons list in data.
        return ("{'id':" + id + ",'slug':'order-" + id + "','status':'" + status + "'"
                + ",'created_at':'2026-12-17 09:10','delivery_date':'2026-12-18','delivery_time':'10:00 - 12:00'"
                + ",'recipient_name':'Recipient " + id + "','user':{'name':'Customer " + id + "','phone':'+966 50 " + id + "'}"
                + ",'address':{'latitude':24.5,'longitude':46.25},'products':[{'name':'Water','image':'"
                + RunApp.server().baseUrl() + "water.png','quantity':2,'price':18.5},{'name':'Juice','image':'','quantity':1,'price':15}]"
                + ",'price':'52.00','delivery_price':'10.00','discount':'1.00','total_price':'61.00'"
                + ",'payment_method':'" + payment + "','user_notes':'Ring twice'"
                + (status.startsWith("cancelled") ? ",'cancel_reason':{'id':2,'reason':'Wrong address'}" : "") + "}")
                .replace('\'', '"');
    }

    /**
     * Writes one JSON object to a new temp file: the token, the navbar settings, two cancel
     * reasons, and the given orders joined by commas. Passing no orders gives an empty array.
     */
    static Path data(String... orders) throws IOException {
        Path data = Files.createTempFile("orders", ".json");
        Files.writeString(data, ("{'token':'" + TOKEN + "','navbar_settings':{'orders':true}"
                + ",'cancel_reasons':[{'id':1,'reason':'No answer'},{'id':2,'reason':'Wrong address'}]"
                + ",'orders':[" + String.join(",", orders) + "]}").replace('\'', '"'));
        return data;
    }

    static MainActivity start(String... orders) throws IOException {
        return RunApp.start(data(orders), TOKEN);
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main_frame);
    }

    /** A view of the screen now shown in the content frame. */
    static <T extends View> T find(MainActivity activity, int id) {
        return screen(activity).requireView().findViewById(id);
    }

    /**
     * Scrolls first because a RecyclerView lays out only the rows near the visible area, and
     * findViewByPosition returns null for a row that is not laid out.
     */
    static View row(MainActivity activity, int position) {
        RecyclerView list = find(activity, R.id.rv_orders);
        list.scrollToPosition(position);
        RunApp.waitFor(() -> true);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The tests use position 0 for approved, 1 for driver_accepted, 2 for processing, 3 for done
     * and 4 for cancelled.
     */
    static void tab(MainActivity activity, int position) {
        ((TabLayout) find(activity, R.id.tabLayout)).getTabAt(position).select();
        RunApp.waitFor(() -> true);
    }

    static int selectedTab(MainActivity activity) {
        return ((TabLayout) find(activity, R.id.tabLayout)).getSelectedTabPosition();
    }

    static void click(View view) {
        // performClick returns false when no click listener is set, so a dead button fails the
        // test here.
        assertTrue(view.performClick());
        RunApp.waitFor(() -> true);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The last dialog still open, alerts and progress left out. */
    static Dialog dialog() {
        // Walks from the newest shown dialog back to the oldest and skips closed dialogs and
        // SweetAlertDialogs, so an alert on top does not hide the form beneath it. Returns null
        // when none matches.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof SweetAlertDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The title of the last alert still open, or null. */
    static String alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof SweetAlertDialog) {
                return ((SweetAlertDialog) shown.get(i)).getTitleText();
            }
        }
        return null;
    }

    /** Stops the stand-in while work runs, so that the app's requests are refused. */
    static void whileDown(Runnable work) throws IOException {
        // The new server below reuses this port, so requests still go to the address the app
        // already uses.
        int port = RunApp.server.port();
        RunApp.server.stop();
        try {
            work.run();
        } finally {
            // Sits in finally so that a server is back even when an assertion inside work fails.
            RunApp.server = new DeliveryServer(port);
        }
    }

    static List<String> requests() {
        try {
            return RunApp.server().requests();
        } catch (IOException e) {
            // Turns the IOException into an AssertionError, so callers can use requests() inside
            // assertions without a throws clause.
            throw new AssertionError(e);
        }
    }
}
