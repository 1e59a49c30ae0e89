/*
 * Runs one of three deferred jobs chosen by kind: 0 downloads and verifies an app update file, 1
 * forwards a client-certificate request to a Pigeon channel, and any other value forwards a
 * resource-loading request the same way. Each branch casts target, first and second to the types
 * it expects, so a kind paired with the wrong arguments throws ClassCastException. The download
 * writes to a part file, checks it, renames it into place and posts the outcome to the UI thread.
 */
package app.bridge

import android.os.Build
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.calls.MethodArgs
import app.channels.PigeonChannel
import app.errors.ErrorReporter
import app.replies.ReplyCollector
import app.results.ResultCallback
import app.webview.ReplyHandler
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.util.regex.Pattern

class TaskRunnable(
    val target: Any,
    val first: Any,
    val second: Any,
    val kind: Int
) : Runnable {
    override fun run() { when (kind) {
        0 -> download(target as AppUpdater, first as MethodArgs, second as ResultCallback)
        1 -> {
            val client = target as WebViewClientWrapper
            val view = first as WebView
            val request = second as ClientCertRequest
            val api = client.host.api
            // Nothing is sent unless the client is still registered in the instance manager;
            // otherwise the error is reported and the request is dropped.
            if (!api.instanceManager.containsInstance(client)) {
                ErrorReporter.report("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "")
            } else {
                val collector = ReplyCollector(3)
                PigeonChannel(api.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", api.codec(), 16)
                    .send(listOf(client, view, request), ReplyHandler(9, collector))
            }
        }
        else -> {
            val client = target as WebViewClientWrapper
            val view = first as WebView
            val request = second as WebResourceRequest
            val api = client.host.api
            if (!api.instanceManager.containsInstance(client)) {
                ErrorReporter.report("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "")
            } else {
                val collector = ReplyCollector(3)
                PigeonChannel(api.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", api.codec(), 16)
                    .send(listOf(client, view, request), ReplyHandler(10, collector))
            }
        }
    } }

    /**
     * Any failed require or check throws into the catch, which deletes both files and posts
     * ResultDispatcher with 1 instead of 0.
     */
    private fun download(updater: AppUpdater, args: MethodArgs, result: ResultCallback) {
        val activity = updater.activity
        val partFile = File(updater.updatesDir, "update.part")
        var connection: HttpURLConnection? = null
        try {
            val uri = URI(args.get("url") as String? ?: "")
            val size = (args.get("bytes") as Number?)?.toLong() ?: 0L
            val versionCode = (args.get("versionCode") as Number?)?.toLong() ?: 0L
            val digest = args.get("sha256") as String? ?: ""
            val abi = args.get("abi") as String? ?: ""
            // Package names ending in ".production" accept only the production host; all others
            // accept only the sandbox host.
            val host = if (activity.packageName.endsWith(".production")) {
                "api.app-vendor.example"
            } else {
                "api.sandbox.app-vendor.example"
            }
            require(uri.scheme == "https")
            require(uri.host == host)
            // -1 stands for a URI without an explicit port
            require(listOf(-1, 443).contains(uri.port))
            require(uri.userInfo == null)
            require(uri.query == null && uri.fragment == null)
            require(uri.path.startsWith("/app-updates/android/"))
            // Comparing with normalize() rejects paths that contain "." or ".." segments, such as
            // /app-updates/android/../x.apk.
            require(uri.path.endsWith(".apk") && uri.normalize() == uri)
            // at most 200 MiB
            require(size in 1L..<209_715_201L)
            val info = activity.packageManager.getPackageInfo(activity.packageName, updater.packageFlags)
            // Only a strictly newer version than the installed one is accepted.
            require(versionCode > AppUpdater.getVersionCode(info))
            require(Pattern.compile("[a-fA-F0-9]{64}").matcher(digest).matches())
            require(Build.SUPPORTED_ABIS.contains(abi))
            updater.updatesDir.mkdirs()
            // Old files are removed first, so a failed run cannot leave an earlier APK in place.
            updater.apkFile.delete()
            partFile.delete()
            connection = uri.toURL().openConnection() as HttpURLConnection
            // With redirects off, a 3xx response fails the HTTP_OK check, so only the validated
            // host is ever read from.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            require(connection.responseCode == HttpURLConnection.HTTP_OK)
            val length = connection.contentLengthLong
            // A length of -1 means the server sent no length; then only the byte count checks
            // below apply.
            if (length != -1L) {
                require(connection.contentLengthLong == size)
            }
            var copied: Long = 0L
            connection.inputStream.use { input ->
                FileOutputStream(partFile).use { output ->
                    val buffer = ByteArray(65536)
                    var lastProgress: Long = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) {
                            break
                        }
                        copied += read
                        // Reading stops as soon as the stream goes past the declared size, so no
                        // more than size bytes are written.
                        require(copied <= size)
                        output.write(buffer, 0, read)
                        val now = System.currentTimeMillis()
                        // Progress is posted at most once every 200 ms. Because lastProgress
                        // starts at 0, the first chunk posts at once; 50 of 200 bytes reports
                        // 0.25.
                        if (now - lastProgress >= 200L) {
                            activity.runOnUiThread(ProgressReporter(updater, copied.toDouble() / size))
                            lastProgress = now
                        }
                    }
                }
            }
            // This catches a stream that ended early.
            require(copied == size)
            updater.verifyApk(partFile, versionCode, digest, abi)
            // renameTo returns false on failure, and check turns that into an exception.
            check(partFile.renameTo(updater.apkFile))
            // These fields are set only after the file has been verified and renamed.
            updater.verifiedVersionCode = versionCode
            updater.digest = digest
            updater.abi = abi
            activity.runOnUiThread(ResultDispatcher(result, 0))
        } catch (e: Exception) {
            partFile.delete()
            updater.apkFile.delete()
            activity.runOnUiThread(ResultDispatcher(result, 1))
        } finally {
            connection?.disconnect()
            // The flag is cleared after both success and failure, so another download can start.
            updater.downloading.set(false)
        }
    }
}
