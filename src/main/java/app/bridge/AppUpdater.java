/*
 * Answers method-channel calls that report package and device details, open the unknown-sources
 * settings screen, start an update download on one background thread, and launch the system
 * installer. A download call clears the three expectation fields (version code, digest, ABI) and
 * hands its result to a task on the executor. Install needs all three fields non-null, checks
 * update.apk again with verifyApk, and then opens the file through a FileProvider content URI. The
 * downloading flag, those fields and the fixed APK path are the state shared between calls. Any
 * exception thrown inside onMethodCall ends as the same APP_UPDATE_FAILED error.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.fenvilor.platform.enterprise_operator.MainActivity;

import io.flutter.embedding.android.FlutterActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import app.calls.MethodArgs;
import app.results.ResultCallback;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

public final class AppUpdater implements MethodChannel.MethodCallHandler {
    public final FlutterActivity activity;
    /**
     * Expected ABI of the pending update. It is cleared when a download starts, and install fails
     * with "No ABI" while it is null.
     */
    public String abi;
    /**
     * Fixed path cacheDir/app-updates/update.apk, so the download and the install work on the same
     * single file.
     */
    public final File apkFile;
    public final MethodChannel channel;
    /**
     * A single thread, so queued download tasks run one at a time in the order they were
     * submitted.
     */
    public final ExecutorService executor;
    /**
     * Switched from false to true by the download call through compareAndSet, so a second download
     * cannot start while it is set.
     */
    public final AtomicBoolean downloading;
    /**
     * Version code that install expects the APK to carry. While it is null, install fails with "No
     * verified APK".
     */
    public Long verifiedVersionCode;
    public final File updatesDir;
    /**
     * Expected hex SHA-256 of update.apk. verifyApk compares it without regard to case.
     */
    public String digest;
    /**
     * Chosen per SDK level so signer data lands where getSignerDigests reads it: signingInfo on
     * API 28 and later, the legacy signatures array before that.
     */
    public final int packageFlags;

    public AppUpdater(MainActivity activity, MethodChannel channel) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.channel = channel;
        this.executor = Executors.newSingleThreadExecutor();
        this.downloading = new AtomicBoolean(false);
        this.updatesDir = new File(activity.getCacheDir(), "app-updates");
        this.apkFile = new File(this.updatesDir, "update.apk");
        this.packageFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
    }

    /**
     * On API 28 and later the long form also carries versionCodeMajor in its upper 32 bits. Older
     * releases only have the int versionCode.
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }

    /**
     * Turns each byte into two lowercase hex digits, with negative bytes written as their unsigned
     * value. For example, {0x0a, -1} gives "0aff", and a 32-byte SHA-256 gives 64 characters.
     */
    public static String toHex(byte[] bytes) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // SHA-256 digests of the certificates that signed the package.
    public static Set getSignerDigests(PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        Signature[] signatureArr;
        Set set;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            signatureArr = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
        } else {
            signatureArr = packageInfo.signatures;
        }
        // A missing signer array and an empty one both return EmptySet.INSTANCE.
        if (signatureArr == null) {
            return EmptySet.INSTANCE;
        }
        ArrayList arrayList = new ArrayList(signatureArr.length);
        for (Signature signature : signatureArr) {
            // Makes a fresh MessageDigest for each signer and hashes that certificate's encoded
            // bytes.
            byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            Intrinsics.checkNotNullExpressionValue(digestBytes, "digest(...)");
            arrayList.add(toHex(digestBytes));
        }
        // Duplicate digests collapse into one entry and first-seen order is kept, though the
        // Set.equals in verifyApk ignores order anyway.
        int size = arrayList.size();
        if (size != 0) {
            if (size != 1) {
                LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(arrayList.size()));
                CollectionsKt.toCollection(arrayList, linkedHashSet);
                set = linkedHashSet;
            } else {
                set = Collections.singleton(arrayList.get(0));
                Intrinsics.checkNotNullExpressionValue(set, "singleton(...)");
            }
            return set;
        }
        return EmptySet.INSTANCE;
    }

    // Checks the downloaded APK's digest, package, version, signers, minimum SDK and native library ABI.
    public final void verifyApk(File file, long versionCode, String expectedDigest, String expectedAbi) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        boolean matches;
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            // Hashes the file in 64 KiB chunks, so it is never held whole in memory. The catch
            // closes the stream before rethrowing, and the normal path closes it after the loop.
            byte[] buffer = new byte[65536];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read < 0) {
                    break;
                } else {
                    messageDigest.update(buffer, 0, read);
                }
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(fileInputStream, th);
            throw th;
        }
        fileInputStream.close();
        byte[] digestBytes = messageDigest.digest();
        Intrinsics.checkNotNullExpressionValue(digestBytes, "digest(...)");
        String actualDigest = toHex(digestBytes);
        // Hex case is ignored, so an uppercase expected digest still matches the lowercase output
        // of toHex.
        if (actualDigest != null) {
            matches = actualDigest.equalsIgnoreCase(expectedDigest);
        } else {
            matches = expectedDigest == null;
        }
        if (!matches) {
            // Each failed check throws, and onMethodCall turns the exception into an error reply.
            throw new IllegalArgumentException("Failed requirement.");
        }
        Context context = this.activity;
        // Parses the archive with the same flag used for the installed package, so both signer
        // sets come from the same field.
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), this.packageFlags);
        if (packageArchiveInfo == null) {
            throw new IllegalStateException("Invalid APK");
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), this.packageFlags);
        // The archive must be this app's package and must carry exactly the version code the
        // caller expects.
        if (!Intrinsics.areEqual(packageArchiveInfo.packageName, context.getPackageName()) || getVersionCode(packageArchiveInfo) != versionCode) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Intrinsics.checkNotNull(packageInfo);
        // The archive must be strictly newer than the installed app, so an equal or lower code (a
        // reinstall or downgrade) is rejected.
        if (versionCode <= getVersionCode(packageInfo)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Set installedSigners = getSignerDigests(packageInfo);
        // An installed app with no readable signers fails outright instead of matching an archive
        // that also yields an empty set.
        if (installedSigners.isEmpty() || !getSignerDigests(packageArchiveInfo).equals(installedSigners)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
        // A missing applicationInfo counts as Integer.MAX_VALUE, which is above any SDK level, so
        // this check fails.
        if ((applicationInfo != null ? applicationInfo.minSdkVersion : Integer.MAX_VALUE) > Build.VERSION.SDK_INT) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ZipFile zipFile = new ZipFile(file);
        try {
            // Requires the Flutter app library for the expected ABI. For example, expectedAbi
            // arm64-v8a needs the entry lib/arm64-v8a/libapp.so.
            if (zipFile.getEntry("lib/" + expectedAbi + "/libapp.so") == null) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(zipFile, th);
            throw th;
        }
        zipFile.close();
    }

    /**
     * Dispatches on the method name. An unknown name, or one whose hashCode matches a case but
     * whose text differs, breaks out to notImplemented.
     */
    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodArgs call, ResultCallback result) {
        Intrinsics.checkNotNullParameter(call, "call");
        try {
            String method = call.method;
            // A call with no method name is answered as not implemented, not as an error.
            if (method == null) {
                result.notImplemented();
                return;
            }
            Context context = this.activity;
            switch (method.hashCode()) {
                case 3237038:
                    if (!method.equals("info")) {
                        break;
                    } else {
                        // Replies with a map whose five keys keep insertion order. A null
                        // versionName becomes an empty string, and abis lists the device's
                        // supported ABIs in preference order.
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), this.packageFlags);
                        String versionName = packageInfo.versionName;
                        String[] abis = Build.SUPPORTED_ABIS;
                        Intrinsics.checkNotNullExpressionValue(abis, "SUPPORTED_ABIS");
                        Pair[] pairs = new Pair[]{
                                new Pair("packageName", context.getPackageName()),
                                new Pair("versionName", versionName == null ? "" : versionName),
                                new Pair("versionCode", getVersionCode(packageInfo)),
                                new Pair("abis", ArraysKt.toList(abis)),
                                new Pair("sdk", Build.VERSION.SDK_INT)
                        };
                        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(5));
                        MapsKt.putAll(map, pairs);
                        result.success(map);
                        return;
                    }
                case 889554450:
                    if (!method.equals("allowInstall")) {
                        break;
                    } else {
                        // The settings screen exists only from API 26, and on older releases
                        // nothing opens. The reply is null right away and does not wait for the
                        // user's choice.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName())));
                        }
                        result.success(null);
                        return;
                    }
                case 1427818632:
                    if (!method.equals("download")) {
                        break;
                    } else {
                        // A second download while the flag is set throws, and the catch turns that
                        // into an error reply.
                        if (!this.downloading.compareAndSet(false, true)) {
                            throw new IllegalStateException("Download in progress");
                        }
                        // Clears the previous expectations before the task is queued, so install
                        // fails until they are set again.
                        this.verifiedVersionCode = null;
                        this.digest = null;
                        this.abi = null;
                        // result goes to the task and is not answered here.
                        this.executor.execute(new TaskRunnable(this, call, result, 0));
                        return;
                    }
                case 1957569947:
                    if (!method.equals("install")) {
                        break;
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls()) {
                        Long verified = this.verifiedVersionCode;
                        if (verified == null) {
                            throw new IllegalStateException("No verified APK");
                        }
                        long versionCode = verified;
                        String expectedDigest = this.digest;
                        if (expectedDigest == null) {
                            throw new IllegalStateException("No digest");
                        }
                        String expectedAbi = this.abi;
                        if (expectedAbi == null) {
                            throw new IllegalStateException("No ABI");
                        }
                        File file = this.apkFile;
                        // Checks the file again right before launching, since the cached file
                        // could have changed after download. A failure throws, and no installer
                        // opens.
                        verifyApk(file, versionCode, expectedDigest, expectedAbi);
                        // The authority must match a FileProvider declared as the package name
                        // plus ".app-updates", or getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".app-updates", file);
                        // Grants the installer read access to the content URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");
                        context.startActivity(intent);
                        // True means the installer screen was started, not that the update was
                        // installed.
                        result.success(Boolean.TRUE);
                        return;
                    } else {
                        result.success(Boolean.FALSE);
                        return;
                    }
            }
            result.notImplemented();
        } catch (Exception e) {
            result.error("APP_UPDATE_FAILED", "Unable to prepare the app update", null);
        }
    }
}
