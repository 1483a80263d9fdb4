// Stand-in for the LeCloud video player SDK (com.lecloud), a player no registry serves:
// told of the player's states (see VODPlayCenter: 2 play, 3 pause, 7 resume, 6 stop, -1 error).
package com.lecloud.skin;

public interface PlayerStateCallback {
    void onStateChange(int state, Object... extra);
}
