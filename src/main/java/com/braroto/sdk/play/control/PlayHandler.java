/*
 * Handles messages on the Looper of the thread that builds it, since the no-argument Handler
 * constructor binds there, and passes what 0x01 payloads to PlayController.
 */
package com.braroto.sdk.play.control;

import android.os.Handler;
import android.os.Message;

class PlayHandler extends Handler {
    final PlayController controller;

    PlayHandler(PlayController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0x01:
                PlayController.handlePlayMessage(controller, message.obj);
                break;

            // Any other message code is dropped.
            default:
                break;
        }
    }
}
