/*
 * Registers a single channel handler that lets Dart ask the host to clear its instance manager;
 * passing null to setUp removes the handler instead. handleClear calls api.clear and replies with
 * [null] on success, or with the GeneratedAndroidWebView.wrapError list on any Throwable.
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

public final class InstanceManagerHostApiSetup {

    @NonNull
    public static MessageCodec<Object> createMessageCodec() {
        return new StandardMessageCodec();
    }

    public static void setUp(
            @NonNull BinaryMessenger binaryMessenger,
            @Nullable GeneratedAndroidWebView.InstanceManagerHostApi api) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.InstanceManagerHostApi.clear",
                createMessageCodec());
        if (api != null) {
            channel.setMessageHandler((message, reply) -> handleClear(api, message, reply));
        } else {
            channel.setMessageHandler(null);
        }
    }

    public static void handleClear(
            GeneratedAndroidWebView.InstanceManagerHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        // The message carries no arguments and is never read; the reply list is the only output.
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            api.clear();
            wrapped.add(0, null);
        } catch (Throwable exception) {
            // Catching Throwable turns any failure in clear into an error reply instead of letting
            // it escape the handler.
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }
}
