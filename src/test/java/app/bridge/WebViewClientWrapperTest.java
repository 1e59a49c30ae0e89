/*
 * Plays the Dart side on a plain messenger to follow a WebViewClientWrapper's two events: each
 * event is posted to the main looper, and once the looper is idled the tests expect a message on
 * the matching channel if the client is in the registrar's instance manager, and a logged
 * missing-instance error if it is not. Dart's answers are checked as well: an empty list logs
 * nothing, a three-element list logs its code, message and details, and an absent listener logs a
 * channel error.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.errors.ErrorReporter;

import java.lang.reflect.Proxy;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.flutter.plugin.common.BinaryMessenger;

/** A WebView client's events, forwarded by TaskRunnable to the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class WebViewClientWrapperTest {
    private static final String CHANNEL = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.";

    /**
     * No Dart code runs on this messenger, so dartListens puts the test's own handlers on it.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final ProxyApiRegistrar registrar = new ProxyApiRegistrar(messenger);
    private final WebViewClientWrapper client = new WebViewClientWrapper(new WebViewClientApi(registrar));
    private final WebView view = new WebView(RuntimeEnvironment.getApplication());
    /**
     * This dynamic proxy's equals compares by identity, so the expected lists match only this same
     * object, and every other method answers null.
     */
    private final WebResourceRequest loading = (WebResourceRequest) Proxy.newProxyInstance(
            WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : null);
    /**
     * Only the object's identity matters to the assertions, and its methods give fixed values and
     * do nothing.
     */
    private final ClientCertRequest certRequest = new ClientCertRequest() {
        public String[] getKeyTypes() { return null; }
        public Principal[] getPrincipals() { return null; }
        public String getHost() { return "example.org"; }
        public int getPort() { return 443; }
        public void proceed(PrivateKey privateKey, X509Certificate[] chain) { }
        public void ignore() { }
        public void cancel() { }
    };

    /** The Dart side listens on both channels, answers with reply, and keeps what it got. */
    private List<Object> dartListens(Object reply) {
        List<Object> received = new ArrayList<>();
        for (String method : new String[]{"onReceivedClientCertRequest", "requestLoading"}) {
            // Each channel's handler records its own method name together with the message, so
            // received shows which channel got what and in which order.
            messenger.setDartHandler(CHANNEL + method, (message, answer) -> {
                received.add(Arrays.asList(method, message));
                // The answer goes back to the sender's ReplyHandler, which counts an empty list as
                // success and reads a longer list as code, message and details.
                answer.reply(reply);
            });
        }
        return received;
    }

    private void sendBothEvents() {
        client.onReceivedClientCertRequest(view, certRequest);
        assertFalse(client.shouldOverrideUrlLoading(view, loading));
        // The events were only posted, so nothing reaches the messenger until the main looper runs
        // them here, in the order they were posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> reported() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ErrorReporter.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void knownClientForwardsBothEventsToTheirChannels() {
        registrar.getInstanceManager().addInstance(client);
        List<Object> received = dartListens(Collections.emptyList());
        sendBothEvents();
        assertEquals(Arrays.asList(
                Arrays.asList("onReceivedClientCertRequest", Arrays.asList(client, view, certRequest)),
                Arrays.asList("requestLoading", Arrays.asList(client, view, loading))), received);
        // Empty-list answers count as successes, so ErrorReporter logged nothing.
        assertTrue(reported().isEmpty());
    }

    @Test
    public void unknownClientSendsNothingAndReportsMissingInstance() {
        List<Object> received = dartListens(Collections.emptyList());
        sendBothEvents();
        assertTrue(received.isEmpty());
        // The details are expected to be empty, and ErrorReporter's format renders empty details
        // as "()".
        assertEquals(Arrays.asList(
                "missing-instance-error: Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager. ()",
                "missing-instance-error: Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager. ()"),
                reported());
    }

    @Test
    public void dartErrorsAndMissingAnswersAreReported() {
        registrar.getInstanceManager().addInstance(client);
        dartListens(Arrays.asList("bad-request", "Dart refused", "details"));
        sendBothEvents();
        // A three-element answer is an error and is logged as "code: message (details)", once for
        // each of the two events.
        assertEquals(Collections.nCopies(2, "bad-request: Dart refused (details)"), reported());

        // Clearing the log keeps the first half's reports out of the second check.
        ShadowLog.clear();
        // With no handler, send replies null, and ReplyHandler turns that into a channel error
        // that names the channel from the sender's kind and has empty details.
        messenger.setDartHandler(CHANNEL + "onReceivedClientCertRequest", null);
        messenger.setDartHandler(CHANNEL + "requestLoading", null);
        sendBothEvents();
        assertEquals(Arrays.asList(
                "channel-error: Unable to establish connection on channel: '" + CHANNEL + "onReceivedClientCertRequest'. ()",
                "channel-error: Unable to establish connection on channel: '" + CHANNEL + "requestLoading'. ()"),
                reported());
    }
}
