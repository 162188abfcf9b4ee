/*
 * Connects the Dart download-listener create call to a host implementation. setUp registers a
 * handler on a fixed channel name using StandardMessageCodec, or removes it when api is null.
 * handleCreate unpacks the instance id, calls api.create, and replies either with a one-element
 * result list or with the error list from GeneratedAndroidWebView.wrapError.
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

public final class DownloadListenerHostApiSetup {

    @NonNull
    public static MessageCodec<Object> createMessageCodec() {
        return new StandardMessageCodec();
    }

    public static void setUp(
            @NonNull BinaryMessenger binaryMessenger, @Nullable GeneratedAndroidWebView.DownloadListenerHostApi api) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.DownloadListenerHostApi.create",
                createMessageCodec());
        if (api != null) {
            channel.setMessageHandler((message, reply) -> handleCreate(api, message, reply));
        } else {
            channel.setMessageHandler(null);
        }
    }

    public static void handleCreate(
            GeneratedAndroidWebView.DownloadListenerHostApi api,
            Object message,
            BasicMessageChannel.Reply<Object> reply) {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) message;
        // The id arrives as a Number because the codec may decode it as Integer or Long; it is
        // widened to long, and null is passed through.
        Number nInstanceId = (Number) args.get(0);
        try {
            api.create(nInstanceId == null ? null : nInstanceId.longValue());
            // A void call still replies with a list, holding null in slot 0 as the result.
            wrapped.add(0, null);
        } catch (Throwable exception) {
            wrapped = GeneratedAndroidWebView.wrapError(exception);
        }
        reply.reply(wrapped);
    }
}
