/*
 * Runs the update flow against a local HTTPS server that serves an archive built in a temporary
 * folder, after Robolectric's package manager is told what that archive holds. download is called
 * on the updater channel with the archive's URL, size, version code, SHA-256 and ABI, and the
 * progress messages the app sends back are recorded. One test follows a download through to the
 * installer intent. The other checks that a second download started during the first, an http URL
 * and a wrong hash each answer APP_UPDATE_FAILED.
 */
package com.fenvilor.platform.enterprise_operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Looper;

import app.calls.MethodArgs;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import updatehost.UpdateServer;

/** download and install through MainActivity's channel, from the update host's replacement. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    private static final String URL = "https://api.sandbox.app-vendor.example/app-updates/android/update-2.apk";

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private HttpsServer server;
    private MainActivity activity;
    private final List<Object> progress = new ArrayList<>();
    private File apk;
    private File updates;
    private String sha256;

    @Before
    public void start() throws Exception {
        // The server answers only for files in served under /app-updates/android/, on loopback
        // port 443, and stop frees that port for the next test.
        server = UpdateServer.start(served.getRoot(), 443);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's messages on the updater channel arrive as MethodArgs, and only their
        // arguments, the progress values, are kept; no answer is ever given.
        activity.messenger.setDartHandler(MainActivity.UPDATER_CHANNEL,
                (message, reply) -> progress.add(((MethodArgs) message).arguments));

        // An update archive that ships libapp.so for this device's first ABI.
        apk = served.newFile("update-2.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry's path names the device's first ABI, which is the same value download is
            // given as abi.
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libapp.so"));
            zip.write(new byte[100_000]);
        }
        StringBuilder hex = new StringBuilder();
        // SHA-256 gives 32 bytes, and two lowercase hex digits for each byte make a 64-character
        // string, the same length as the wrong hash used later.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(java.nio.file.Files.readAllBytes(apk.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        sha256 = hex.toString();

        // The device: the installed app's signer, and what Robolectric, which can't parse the
        // archive, is to read from it at the paths where AppUpdater keeps it.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        SigningInfo signer = new SigningInfo();
        shadowOf(signer).setSignatures(new Signature[]{new Signature("0a0b0c")});
        // The installed package and the archive share this one signer, so any comparison of
        // signers between them finds a match.
        packages.getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = signer;
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        // Version code 2 matches the versionCode argument and is above the installed version code
        // of 1 that MainActivityTest expects.
        archive.setLongVersionCode(2);
        archive.signingInfo = signer;
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.minSdkVersion = 21;
        updates = new File(activity.getCacheDir(), "app-updates");
        // The same PackageInfo is given at both paths, so it is read whichever of the partial or
        // the final file is checked.
        packages.setPackageArchiveInfo(new File(updates, "update.part").getPath(), archive);
        packages.setPackageArchiveInfo(new File(updates, "update.apk").getPath(), archive);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private RecordingResult call(String method, Map<String, Object> arguments) {
        return RecordingResult.call(activity, method, arguments);
    }

    private Map<String, Object> download(String url, String sha256) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", url);
        // bytes is the archive's exact length, as a long, which the server also sends as
        // Content-Length.
        arguments.put("bytes", apk.length());
        arguments.put("versionCode", 2);
        arguments.put("sha256", sha256);
        arguments.put("abi", Build.SUPPORTED_ABIS[0]);
        return arguments;
    }

    /** Runs the main thread until the download's task answers. */
    private static RecordingResult await(RecordingResult result) throws InterruptedException {
        // The loop runs at most 2000 rounds of idling plus a 10 ms sleep, about 20 seconds. Idling
        // runs the answers posted to the main thread, and kind is volatile, so an answer set from
        // another thread is seen. An unanswered result comes back with kind still null.
        for (int i = 0; i < 2000 && result.kind == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private boolean noFileLeft() {
        return !new File(updates, "update.apk").exists() && !new File(updates, "update.part").exists();
    }

    @Test
    public void downloadsVerifiesAndStartsTheInstaller() throws Exception {
        RecordingResult downloaded = await(call("download", download(URL, sha256)));
        assertEquals("success", downloaded.kind);
        assertFalse(progress.isEmpty());
        for (Object fraction : progress) {
            assertTrue((Double) fraction > 0 && (Double) fraction <= 1);
        }

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(Boolean.TRUE, call("install", null).value);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://com.fenvilor.platform.enterprise_operator.app-updates/app_updates/update.apk",
                intent.getData().toString());
        // The archive is offered through a content URI with read permission granted, so the
        // installer can read the file from the app's cache.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedRulesAnswerErrorsAndLeaveNoFile() throws Exception {
        // The first download is left running, so the second one, started at once, is refused
        // without any waiting, and the first still succeeds afterwards.
        RecordingResult first = call("download", download(URL, sha256));
        assertEquals("APP_UPDATE_FAILED", call("download", download(URL, sha256)).code);
        assertEquals("success", await(first).kind);

        assertEquals("APP_UPDATE_FAILED", await(call("download", download(URL.replace("https:", "http:"), sha256))).code);
        assertTrue(noFileLeft());
        // Sixty-four zeros have a valid length but do not match the archive's hash, and the
        // rejected download must leave no file behind.
        assertEquals("APP_UPDATE_FAILED", await(call("download", download(URL, "0".repeat(64)))).code);
        assertTrue(noFileLeft());
    }
}
