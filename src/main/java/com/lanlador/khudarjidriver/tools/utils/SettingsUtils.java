/*
 * Collects UI helpers that are not tied to one screen. A connectivity check chooses which error
 * text to show through DialogUtils. Other helpers set EditText error and hint behaviour, attach a
 * date picker that writes into a TextView, and turn an ISO-style date string into localized
 * day-month-year text using LocaleUtils. The rest show an indefinite snackbar and launch the
 * dialer, WhatsApp or a maps view through intents.
 */
package com.lanlador.khudarjidriver.tools.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.lanlador.khudarjidriver.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * this class include the utility methods which aren't specific to a particular activity
 */
public class SettingsUtils {
    /**
     * Returns false when the connectivity service is unavailable or there is no active network.
     * Otherwise it returns whether that network reports being connected.
     */
    private static boolean isOnline(Context mActivity) {
        boolean result = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            result = networkInfo != null && networkInfo.isConnected();
        }
        return result;
    }

    public static void showInternetError(Context mActivity, Throwable e) {
        Objects.requireNonNull(mActivity);
        // When the device is online, the failure is assumed not to be a connectivity problem, so
        // the throwable's own message becomes the dialog text.
        if (isOnline(mActivity)) {
            DialogUtils.ShowSweetAlertDialog(mActivity,SweetAlertDialog.ERROR_TYPE,e.getMessage());
        }
        else{
            DialogUtils.ShowSweetAlertDialog(mActivity,SweetAlertDialog.ERROR_TYPE,mActivity.getResources().getString(R.string.check_internet_connection));
        }
    }

    /**
     * Only sets an error. Non-empty text leaves any earlier error in place, so callers must clear
     * it themselves.
     */
    public static void setEditTextEmptyError(Context context, EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setError(context.getResources().getString(R.string.required_field));
        }
    }

    public static void setEditTextHint(EditText editText, String hint) {
        // Setting these listeners replaces any the EditText already had. The hint is hidden on
        // touch and restored only when focus leaves.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editText.setHint("");
                // Returning false lets the touch continue to the default handling, so the field
                // still takes focus and places the cursor.
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    editText.setHint(hint);
                }
            }
        });
    }
    /**
     * Each click builds a new calendar set to now, so the picker always opens on today rather than
     * the previously chosen date.
     */
    public static void openCalender(Context context, TextView textView){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar date_calender = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener date = (DatePicker picker, int year, int month, int dayOfMonth) -> {
                    date_calender.set(Calendar.YEAR, year);
                    date_calender.set(Calendar.MONTH, month);
                    // The picker's month is zero-based, which matches Calendar.MONTH, so no
                    // adjustment is needed.
                    date_calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    Date selectedDate = date_calender.getTime();
                    // Locale.US keeps the year-month-day digits ASCII, whatever the device locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String formattedDate = sdf.format(selectedDate);
                    textView.setText(formattedDate);
                };
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        context, date, date_calender.get(Calendar.YEAR), date_calender.get(Calendar.MONTH),
                        date_calender.get(Calendar.DAY_OF_MONTH));
                // Capping the picker at the current moment blocks choosing any future date.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Drops any time part after "T", parses the rest, and returns day, month name and year
     * separated by spaces. On any exception, including a parse failure or a null input, or when
     * splitting "T" alone yields an empty array, the input string is returned unchanged.
     */
    public static String getDate(Context context,String dateString) {
        try {
            String[] dateDetail = dateString.split("T");
            if (dateDetail.length > 0) {
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateDetail[0]);
                Calendar calDate = Calendar.getInstance();
                calDate.setTime(date);
                // English names carry a trailing comma, so month index 2 gives day, "Mar,", then
                // the year. The Arabic names have no comma.
                String[] monthsEn = new String[]{"Jan,","Feb,","Mar,","Apr,","May,","Jun,","Jul,","Aug,","Sep,","Oct,","Nov,","Dec,"};

                String[] monthsAr = new String[]{"يناير","فبراير","مارس","ابريل","مايو","يونيو","يوليو","أغسطس","سبتمبر","اكتوبر","نوفمبر","ديسمبر"};

                // Any language other than "en" falls through to the Arabic month names.
                if (LocaleUtils.getLanguage(context).equals("en")){
                    return calDate.get(Calendar.DAY_OF_MONTH)+" "+monthsEn[calDate.get(Calendar.MONTH)]+" "+calDate.get(Calendar.YEAR);
                }
                else{
                    return calDate.get(Calendar.DAY_OF_MONTH)+" "+monthsAr[calDate.get(Calendar.MONTH)]+" "+calDate.get(Calendar.YEAR);
                }
            }
        } catch (Exception e) {
        }
        return dateString;
    }


    /**
     * Exceptions are swallowed; for example, Snackbar.make throws IllegalArgumentException when
     * the view has no suitable parent. An indefinite snackbar stays until it is dismissed or
     * replaced.
     */
    public static void showInfiniteSnackbar(View view, String message) {
        try {
            Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).show();
        } catch (Exception ex) {
        }
    }

    public static void callMobile(Context context, String mobile) {
        try {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does not
            // place the call.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("tel:" + mobile));
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void openWhatsappIntent(Context context, String whatsApp_number) {
        MyLog.debug("openWhatsappIntent", whatsApp_number);
        // Spaces and "+" are stripped so the phone parameter carries only the remaining
        // characters, e.g. "+12 345" becomes "12345".
        String smsNumber = whatsApp_number.replace(" ","").replace("+","");
        String whatsAppUrl = "https://api.whatsapp.com/send?phone=" + smsNumber;
        try {
            // Checks that the app package is installed, and throws NameNotFoundException if not.
            // Only that exception is caught, so a failure in startActivity propagates to the
            // caller.
            context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(whatsAppUrl));
            context.startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void openGoogleMap(Context context, String restaurantName, float latitude, float longitude) {
        MyLog.debug("openGoogleMap", latitude + "***" + longitude);
        String labelName = "&iwloc=A&hl=es";
        // Floats concatenate in decimal form, so latitude 1.5f and longitude -2.25f give
        // q=1.5,-2.25 followed by the name in parentheses and the fixed suffix.
        String url = "http://maps.google.com/maps?q=" + latitude + "," + longitude + "(" + restaurantName + ")" + labelName;
        Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(url));
        // There is no try block here, so an exception from startActivity reaches the caller.
        context.startActivity(i);
    }
}
