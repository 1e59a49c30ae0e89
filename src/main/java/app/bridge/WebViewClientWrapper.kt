package app.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView client whose client certificate requests and request loading are forwarded to the
 * Dart side by TaskRunnable, on the main thread. host is the WebViewClient API that made it.
 */
class WebViewClientWrapper(val host: WebViewClientApi) : WebViewClient() {
    private val mainThread = Handler(Looper.getMainLooper())

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        mainThread.post(TaskRunnable(this, view, request, 1))
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        mainThread.post(TaskRunnable(this, view, request, 2))
        // WebViewClient's default: the WebView loads the URL itself.
        return false
    }
}
