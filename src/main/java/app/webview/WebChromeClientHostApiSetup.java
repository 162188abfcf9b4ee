/*
 * Wires two Dart-to-host calls for chrome clients: creating one under an instance id, and setting
 * the boolean that onShowFileChooser should return synchronously. setUp registers or clears both
 * channel handlers together, depending on whether api is null. Each handler unpacks positional
 * arguments from the message list, converts numeric ids to long, calls the api, and replies with
 * [null] or with the GeneratedAndroidWebView.wrapError list.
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
 * Registers the message channel handlers for WebChromeClientHostApi.
 */
public final class WebChromeClientHostApiSetup {

    @NonNull
    public static MessageCodec<Object> createMessageCodec() {
        return new StandardMessageCodec();
    }

    public static void setUp(
            @NonNull BinaryMessenger binaryMessenger, @Nullable GeneratedAndroidWebView.WebChromeClientHostApi api) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.WebChromeClientHostApi.create",
                createMessageCodec());
        // Both channels hang on the same null check, so they are always installed or removed as a
        // pair.
        if (api != null) {
            channel.setMessageHandler((message, reply) -> handleCreate(api, message, reply));
        } else {
            channel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> channel2 = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.WebChromeClientHostApi.setSynchronousReturnValueForOnShowFileChooser",
                createMessageCodec());
        if (api != null) {
            channel2.setMessageHandler((message, reply) ->
                    handleSetSynchronousReturnValueForOnShowFileChooser(api, message, reply));
        } else {
            channel2.setMessageHandler(null);
        }
    }

    public static void handleCreate(
            GeneratedAndroidWebView.WebChromeClientHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) message;
        // Ids come through as Number because the codec may decode them as Integer or Long.
        Number nInstanceId = (Number) args.get(0);
        try {
            api.create(nInstanceId == null ? null : nInstanceId.longValue());
            wrapped.add(0, null);
        } catch (Throwable exception) {
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }

    public static void handleSetSynchronousReturnValueForOnShowFileChooser(
            GeneratedAndroidWebView.WebChromeClientHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) message;
        // Arguments are positional: slot 0 holds the chrome client's instance id and slot 1 the
        // Boolean to return, which is passed on unchanged, null included.
        Number nWebChromeClientInstanceId = (Number) args.get(0);
        Boolean valueArg = (Boolean) args.get(1);
        try {
            // Only the api call sits inside the try; the argument casts above it run outside and
            // are not turned into an error reply.
            api.setSynchronousReturnValueForOnShowFileChooser(
                    nWebChromeClientInstanceId == null ? null : nWebChromeClientInstanceId.longValue(), valueArg);
            wrapped.add(0, null);
        } catch (Throwable exception) {
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }
}
