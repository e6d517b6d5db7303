/* Stand-in for the GrowingIO analytics agent (an analytics service, not rebuilt): the tracking hooks do nothing; the calls that act for the app (showToast, startActivity, trackEditTextSilent) do just that. */
package com.growingio.android.sdk.agent;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /** Hands back the field's text, as EditText.getText() does. */
    public static Editable trackEditTextSilent(EditText editText) {
        return editText.getText();
    }
}
