package io.flutter.plugin.common;

/**
 * Stand-in for the codec that Flutter's channels encode messages with. The stand-in messenger
 * carries objects between the app and the Dart side, so values pass as they are and there is
 * nothing to encode.
 */
public final class MessageCodec {
}
