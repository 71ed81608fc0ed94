/*
 * Exercises the utility classes inside a started app, with most checks sharing one activity, so
 * later steps run on whatever screen earlier steps left behind. A second test covers how
 * SettingsUtils.getDate formats dates for each language.
 */
package com.lanlador.khudarjidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonSyntaxException;
import com.lanlador.khudarjidriver.activities.MainActivity;
import com.lanlador.khudarjidriver.api.AppRepeatedRequest;
import com.lanlador.khudarjidriver.tools.transformers.GsonTransformer;
import com.lanlador.khudarjidriver.tools.utils.DialogUtils;
import com.lanlador.khudarjidriver.tools.utils.FragmentUtils;
import com.lanlador.khudarjidriver.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import deliveryserver.RunApp;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * A target for GsonTransformer. Gson skips transient fields by default, so skipped should stay
     * null even though the JSON holds it.
     */
    static class Sample {
        String name;
        transient String skipped;
    }

    @Test
    public void theHelpersDoWhatTheirCommentsSay() throws Exception {
        MainActivity activity = App.start();
        RequestParams params = new RequestParams();
        // RequestParams.toString() must equal "lang=en", so the language comes from the app's
        // English configuration and nothing else is added to the params.
        AppRepeatedRequest.setUpRequestHeader(activity, new AsyncHttpClient(), params);
        assertEquals("lang=en", params.toString());

        EditText field = new EditText(activity);
        SettingsUtils.setEditTextEmptyError(activity, field);
        assertEquals(activity.getString(R.string.required_field), field.getError());
        SettingsUtils.setEditTextHint(field, "Name");
        // A touch-down event clears the hint, and the focus-lost call below restores the hint text
        // that was set.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("", field.getHint().toString());
        field.getOnFocusChangeListener().onFocusChange(field, false);
        assertEquals("Name", field.getHint().toString());

        TextView date = new TextView(activity);
        SettingsUtils.openCalender(activity, date);
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 appears as "03" in the text.
        picker.updateDate(2026, 2, 5);
        App.click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("2026-03-05", date.getText().toString());

        // The snackbar is anchored to the orders list, which is a view already in the activity.
        SettingsUtils.showInfiniteSnackbar(App.find(activity, R.id.rv_orders), "Saved");
        // The snackbar's text view is read only after waitFor finds it in the activity.
        RunApp.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Saved", App.text(activity.findViewById(R.id.snackbar_text)));

        Fragment added = new Fragment();
        Bundle arguments = new Bundle();
        // The same Bundle instance must become the fragment's arguments, and the transaction must
        // put one entry on the back stack.
        FragmentUtils.addFragmentWithBackStack(activity, added, R.id.content_main_frame, arguments);
        RunApp.waitFor(added::isAdded);
        assertSame(arguments, added.getArguments());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Fragment replacing = new Fragment();
        FragmentUtils.replaceFragment(activity, replacing, R.id.content_main_frame);
        RunApp.waitFor(() -> App.screen(activity) == replacing);

        // The dialog comes back already showing, inflated from the given layout.
        Dialog dialog = DialogUtils.setupCustomDialog(activity, R.layout.dialog_confirm_order_operation);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_yes));

        Sample sample = GsonTransformer.transform("{\"name\":\"n\",\"skipped\":\"s\"}", Sample.class);
        assertEquals("n", sample.name);
        assertNull(sample.skipped);
        // Malformed JSON throws Gson's JsonSyntaxException instead of returning null.
        assertThrows(JsonSyntaxException.class, () -> GsonTransformer.transform("{\"name\":", Sample.class));
    }

    /**
     * getDate must read both full timestamps and plain dates, name the month in the context's
     * language, return text it cannot parse unchanged, and return null for null.
     */
    @Test
    public void getDateNamesTheMonthInTheAppsLanguageAndKeepsWhatItCannotRead() {
        Context english = RuntimeEnvironment.getApplication();
        Configuration arabic = new Configuration(english.getResources().getConfiguration());
        arabic.setLocale(new Locale("ar"));
        assertEquals("5 Mar, 2026", SettingsUtils.getDate(english, "2026-03-05T10:15:00.000000Z"));
        assertEquals("5 مارس 2026", SettingsUtils.getDate(english.createConfigurationContext(arabic), "2026-03-05"));
        assertEquals("05/03/2026", SettingsUtils.getDate(english, "05/03/2026"));
        assertNull(SettingsUtils.getDate(english, null));
    }
}
