/*
 * Exposes asset lookups to Dart over two message channels: one lists asset entries under a path,
 * and one resolves an asset name to a file path. setUp registers both handlers on the given
 * messenger, or clears both when api is null. Each handler reads its single String argument, calls
 * the api, and replies with the result in slot 0 or with the error list built by
 * GeneratedAndroidWebView.wrapError.
 */
package app.webview;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FlutterAssetManagerHostApiSetup {

    @NonNull
    public static MessageCodec<Object> createMessageCodec() {
        return new StandardMessageCodec();
    }

    public static void setUp(
            @NonNull BinaryMessenger binaryMessenger,
            @Nullable GeneratedAndroidWebView.FlutterAssetManagerHostApi api) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.FlutterAssetManagerHostApi.list",
                createMessageCodec());
        if (api != null) {
            // The handler captures api, so a later setUp call on the same channel name installs
            // the new api, or detaches the handler when api is null.
            channel.setMessageHandler((message, reply) -> handleList(api, message, reply));
        } else {
            channel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> channel2 = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.FlutterAssetManagerHostApi.getAssetFilePathByName",
                createMessageCodec());
        if (api != null) {
            channel2.setMessageHandler((message, reply) ->
                    handleGetAssetFilePathByName(api, message, reply));
        } else {
            channel2.setMessageHandler(null);
        }
    }

    public static void handleList(
            GeneratedAndroidWebView.FlutterAssetManagerHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        // The argument list is unpacked before the try, so only exceptions thrown by api.list
        // become an error reply.
        ArrayList<Object> args = (ArrayList<Object>) message;
        String pathArg = (String) args.get(0);
        try {
            List<String> output = api.list(pathArg);
            // The reply carries the returned list in slot 0, so an empty or null list is sent as
            // it is.
            wrapped.add(0, output);
        } catch (Throwable exception) {
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }

    public static void handleGetAssetFilePathByName(
            GeneratedAndroidWebView.FlutterAssetManagerHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) message;
        String nameArg = (String) args.get(0);
        try {
            String output = api.getAssetFilePathByName(nameArg);
            wrapped.add(0, output);
        } catch (Throwable exception) {
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }
}
