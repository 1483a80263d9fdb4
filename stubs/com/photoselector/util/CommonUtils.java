// Stand-in for the photoselector library (com.photoselector), no registry serves it:
// starts a screen of the given class for a result.
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

public class CommonUtils {

    public static void launchActivityForResult(Activity activity, Class<?> activityClass, int requestCode) {
        activity.startActivityForResult(new Intent(activity, activityClass), requestCode);
    }
}
