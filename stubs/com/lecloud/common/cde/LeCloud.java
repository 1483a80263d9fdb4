// Stand-in for the LeCloud video player SDK (com.lecloud), a player no registry serves:
// the engine start and stop calls; the stand-in players need no engine, so these hold nothing.
package com.lecloud.common.cde;

import android.content.Context;

public class LeCloud {

    public static void init(Context context) {
    }

    public static void destory() {
    }
}
