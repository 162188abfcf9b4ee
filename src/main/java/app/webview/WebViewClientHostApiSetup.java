/*
 * Wires two Dart-to-host calls for web view clients: creating one under an instance id, and
 * setting the value shouldOverrideUrlLoading returns synchronously. setUp installs both channel
 * handlers when api is non-null and clears both otherwise. Each handler casts the message to a
 * positional argument list, widens numeric ids to long, calls the api, and replies with [null] or
 * with the list built by GeneratedAndroidWebView.wrapError.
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

/**
 * Registers the message channel handlers for WebViewClientHostApi.
 */
public final class WebViewClientHostApiSetup {

    @NonNull
    public static MessageCodec<Object> createMessageCodec() {
        return new StandardMessageCodec();
    }

    public static void setUp(
            @NonNull BinaryMessenger binaryMessenger, @Nullable GeneratedAndroidWebView.WebViewClientHostApi api) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.WebViewClientHostApi.create",
                createMessageCodec());
        if (api != null) {
            channel.setMessageHandler((message, reply) -> handleCreate(api, message, reply));
        } else {
            channel.setMessageHandler(null);
        }
        // The second channel uses the same messenger and codec; its name must match the Dart side
        // exactly, or calls reach no handler.
        BasicMessageChannel<Object> channel2 = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.WebViewClientHostApi.setSynchronousReturnValueForShouldOverrideUrlLoading",
                createMessageCodec());
        if (api != null) {
            channel2.setMessageHandler((message, reply) ->
                    handleSetSynchronousReturnValueForShouldOverrideUrlLoading(api, message, reply));
        } else {
            channel2.setMessageHandler(null);
        }
    }

    public static void handleCreate(
            GeneratedAndroidWebView.WebViewClientHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) message;
        // A null id is forwarded as null instead of being converted, because longValue is called
        // only on a non-null Number.
        Number nInstanceId = (Number) args.get(0);
        try {
            api.create(nInstanceId == null ? null : nInstanceId.longValue());
            wrapped.add(0, null);
        } catch (Throwable exception) {
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }

    public static void handleSetSynchronousReturnValueForShouldOverrideUrlLoading(
            GeneratedAndroidWebView.WebViewClientHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) message;
        // Slot 0 is the web view client's instance id and slot 1 the Boolean to return; a list
        // with fewer than two entries makes args.get throw before the try is reached.
        Number nWebViewClientInstanceId = (Number) args.get(0);
        Boolean valueArg = (Boolean) args.get(1);
        try {
            api.setSynchronousReturnValueForShouldOverrideUrlLoading(
                    nWebViewClientInstanceId == null ? null : nWebViewClientInstanceId.longValue(), valueArg);
            // The success reply holds null in slot 0 because the api method returns nothing.
            wrapped.add(0, null);
        } catch (Throwable exception) {
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }
}
