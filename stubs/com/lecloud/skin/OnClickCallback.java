// Stand-in for the LeCloud video player SDK (com.lecloud), a player no registry serves:
// told of clicks on the player's full-screen button: 0 asks for full screen, 1 for half screen.
package com.lecloud.skin;

public interface OnClickCallback {
    void onClick(int state);
}
