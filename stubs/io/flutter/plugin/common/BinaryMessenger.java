// Stand-in for Flutter's BinaryMessenger: only what app.webview calls and what a host needs to drive it.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Sends byte messages on named channels and routes incoming ones to per-channel handlers. */
public interface BinaryMessenger {

    /** Sends message on channel; callback (may be null) gets the reply, null if nobody handled it. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets the handler for channel; a null handler clears it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Handles the messages arriving on one channel. */
    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /** Receives the reply to a sent message. */
    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
