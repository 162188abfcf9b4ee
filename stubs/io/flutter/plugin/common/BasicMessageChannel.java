// Stand-in for Flutter's BasicMessageChannel: only what app.webview calls and what a host needs to drive it.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** A named channel on a BinaryMessenger whose messages and replies cross as bytes via a codec. */
public final class BasicMessageChannel<T> {

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends message; reply (may be null) gets the decoded reply, null if nobody handled it. */
    public void send(T message, Reply<T> reply) {
        messenger.send(name, codec.encodeMessage(message),
                reply == null ? null : bytes -> reply.reply(codec.decodeMessage(bytes)));
    }

    /** Registers handler on the messenger for this channel; null clears it. */
    public void setMessageHandler(MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        // Exceptions from handler reach the sender here, while Flutter's channel catches them,
        // logs them and replies null.
        messenger.setMessageHandler(name, (ByteBuffer bytes, BinaryMessenger.BinaryReply binaryReply) ->
                handler.onMessage(codec.decodeMessage(bytes),
                        answer -> binaryReply.reply(codec.encodeMessage(answer))));
    }

    /** Handles one decoded message and answers through reply. */
    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    /** Receives one decoded reply. */
    public interface Reply<T> {
        void reply(T reply);
    }
}
