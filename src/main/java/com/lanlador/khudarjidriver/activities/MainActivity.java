package com.lanlador.khudarjidriver.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlador.khudarjidriver.R;
import com.lanlador.khudarjidriver.api.AppRepeatedRequest;
import com.lanlador.khudarjidriver.fragments.drivers.MyOrdersFragment;
import com.lanlador.khudarjidriver.tools.utils.FragmentUtils;
import com.orhanobut.hawk.Hawk;

/**
 * The start: the bottom bar and the frame that the screens are shown in. Fragments reach the
 * bottom bar through the static field to mark their own entry.
 */
public class MainActivity extends AppCompatActivity {

    public static BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Hawk.init(this).build();

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.bottombar_item_orders) {
                FragmentUtils.replaceFragment(this, new MyOrdersFragment(), R.id.content_main_frame);
                return true;
            }
            return false;
        });

        AppRepeatedRequest.getLookUpData();
        FragmentUtils.replaceFragment(this, new MyOrdersFragment(), R.id.content_main_frame);
    }
}
