package app.bridge

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import java.util.Collections
import java.util.IdentityHashMap

/** The WebViewClient API that makes WebViewClientWrapper; api is its registrar. */
class WebViewClientApi(val api: ProxyApiRegistrar)

/** Holds what the WebView APIs share: the instance manager, the messenger and the codec. */
class ProxyApiRegistrar(val binaryMessenger: BinaryMessenger) {
    val instanceManager = InstanceManager()
    private val codec = MessageCodec()

    fun codec(): MessageCodec = codec
}

/** The native instances that the Dart side knows, each one by identity. */
class InstanceManager {
    private val instances: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())

    fun addInstance(instance: Any) {
        instances.add(instance)
    }

    fun containsInstance(instance: Any): Boolean = instances.contains(instance)
}
