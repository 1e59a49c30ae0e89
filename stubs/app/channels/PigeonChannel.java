package app.channels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/** Stand-in for Flutter's basic message channel: sends messages on one named channel of the messenger. */
public final class PigeonChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec codec;

    /** The last argument is taken as the callers give it; the stand-in has no use for it. */
    public PigeonChannel(BinaryMessenger messenger, String name, MessageCodec codec, int unused) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends message to the Dart side; its answer goes to reply. */
    public void send(Object message, BinaryMessenger.Reply reply) {
        messenger.send(name, message, reply);
    }
}
