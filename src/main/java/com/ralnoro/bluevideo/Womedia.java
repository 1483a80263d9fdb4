/*
 * A lazily created process-wide singleton keeps the Context from the first getInstance call. It
 * uses that Context to reach the WomediaApplication and to show short toasts in the center of the
 * screen. One Toast is reused, so a new message replaces the text of the previous one.
 */
package com.ralnoro.bluevideo;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Womedia {

    private static Womedia womedia;

    private Womedia() {
    }

    private static Context context;
    private static Toast toast;

    public static synchronized Womedia getInstance(Context mContext) {
        // Only the first caller's context is stored; later calls ignore their argument.
        if (womedia == null) {
            womedia = new Womedia();
            context = mContext;
        }
        return womedia;
    }


    public WomediaApplication getApp() {
        // This throws ClassCastException if the application object is not a WomediaApplication.
        return (WomediaApplication) context.getApplicationContext();
    }

    public void toast(String text) {
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        // Gravity is set on every call, for both a new and a reused toast.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void toast(int rsid) {
        if (toast != null) {
            toast.setText(rsid);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, rsid, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
