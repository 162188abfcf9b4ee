/*
 * Routes the Dart dispose call to the host. setUp installs a handler on the dispose channel, or
 * clears it when api is null. handleDispose reads the instance id from the argument list, calls
 * api.dispose, and replies with [null] or with the error list from
 * GeneratedAndroidWebView.wrapError.
 */
package app.webview;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;

import java.util.ArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Registers the message channel handler for JavaObjectHostApi. */
public final class JavaObjectHostApiSetup {

    @NonNull
    public static MessageCodec<Object> createMessageCodec() {
        return new StandardMessageCodec();
    }

    public static void setUp(
            @NonNull BinaryMessenger binaryMessenger, @Nullable GeneratedAndroidWebView.JavaObjectHostApi api) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.JavaObjectHostApi.dispose",
                createMessageCodec());
        if (api != null) {
            channel.setMessageHandler((message, reply) -> handleDispose(api, message, reply));
        } else {
            channel.setMessageHandler(null);
        }
    }

    public static void handleDispose(
            GeneratedAndroidWebView.JavaObjectHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) message;
        // The codec can deliver the id as Integer or Long, hence the Number cast and longValue; a
        // null id is passed on as null.
        Number nInstanceId = (Number) args.get(0);
        try {
            api.dispose(nInstanceId == null ? null : nInstanceId.longValue());
            wrapped.add(0, null);
        } catch (Throwable exception) {
            // Any Throwable from dispose replaces the success list, so the reply is either the
            // result slot or the error list, never both.
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }
}
