/*
 * Builds and shows dialogs: SweetAlert progress and message dialogs whose title text is restyled,
 * and a full-screen dialog for any layout resource. Both public SweetAlert helpers register the
 * styling hook before calling show(), because the hook runs only when the dialog appears and its
 * title view exists.
 */
package com.lanlador.khudarjidriver.tools.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarjidriver.R;

import java.util.Objects;

public class DialogUtils {

    /**
     * The caller creates and keeps the dialog so it can dismiss it later. Because it is not
     * cancelable, back presses and outside touches cannot close it.
     */
    public static void ShowLoadingSweetAlertDialog(Context context, SweetAlertDialog pDialog) {
        pDialog.setTitle(context.getResources().getString(R.string.please_wait));
        DialogUtils.SetSweetTextStyle(context,pDialog);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Builds a new dialog on each call with the given SweetAlert type and a single confirm button.
     * The caller keeps no reference to it.
     */
    public static void ShowSweetAlertDialog(Context context,int dialogType, String text) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, dialogType);
        sweetAlertDialog.setTitleText(text);
        sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.okey));
        DialogUtils.SetSweetTextStyle(context,sweetAlertDialog);
        sweetAlertDialog.show();
    }

    /**
     * A dialog holds one show listener, so this replaces any earlier one. The restyle runs each
     * time the dialog is shown.
     */
    private static void SetSweetTextStyle(Context context, SweetAlertDialog sweetAlertDialog){
        sweetAlertDialog.setOnShowListener(dialogInterface -> {
            // The title view is looked up inside the listener because it is only reliably
            // available once the dialog is showing.
            TextView tv = ((SweetAlertDialog) dialogInterface).findViewById(R.id.title_text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tv.setTypeface(ResourcesCompat.getFont(context, R.font.tajawal_regular));
            tv.setGravity(Gravity.CENTER);
        });
    }

    /**
     * Returns a dialog that is already showing, so callers only wire up views and dismiss it.
     */
    public static Dialog setupCustomDialog(Context context,int xmllayout){
        Dialog dialog = new Dialog(context, R.style.AppSheetDialogTheme);
        dialog.setContentView(xmllayout);
        // requireNonNull throws NullPointerException early if the dialog has no window, rather
        // than failing in the calls below.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window resizes when the soft keyboard opens, so inputs in the layout stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        return  dialog;
    }
}
