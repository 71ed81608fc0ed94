package com.lanlador.khudarjidriver;

import static com.lanlador.khudarjidriver.App.click;
import static com.lanlador.khudarjidriver.App.find;
import static com.lanlador.khudarjidriver.App.order;
import static com.lanlador.khudarjidriver.App.row;
import static com.lanlador.khudarjidriver.App.screen;
import static com.lanlador.khudarjidriver.App.start;
import static com.lanlador.khudarjidriver.App.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.lanlador.khudarjidriver.activities.MainActivity;
import com.lanlador.khudarjidriver.fragments.drivers.MyOrdersFragment;
import com.lanlador.khudarjidriver.fragments.drivers.OrderDetailsFragment;
import com.orhanobut.hawk.Hawk;

import deliveryserver.RunApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void startShowsTheOrdersAndStoresTheNavbarSettings() throws Exception {
        MainActivity activity = start(order(1, "approved", "cash"));
        assertTrue(MainActivity.bottomNavigationView.getMenu().findItem(R.id.bottombar_item_orders).isChecked());
        assertTrue(screen(activity) instanceof MyOrdersFragment);
        assertEquals(5, ((TabLayout) find(activity, R.id.tabLayout)).getTabCount());
        RunApp.waitFor(() -> Hawk.get("lookupData") != null);
        assertEquals("{\"orders\":true}", Hawk.get("lookupData"));

        click(row(activity, 0).findViewById(R.id.btn_order_details));
        assertTrue(screen(activity) instanceof OrderDetailsFragment);
        click(activity.findViewById(R.id.bottombar_item_orders));
        assertTrue(screen(activity) instanceof MyOrdersFragment);
    }
}
