/*
 * Static helpers for app and device facts: package version and install times, a Play advertising
 * id, a device-derived UUID, screen shape, time zone name, an MD5 hex digest and TLS provider
 * setup. Each helper catches its own errors and returns a fixed or current-time fallback instead
 * of throwing. The only asynchronous one is getAdvertiserId, which answers on a worker thread.
 */
package com.dalvevo.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Pair;
import android.view.Display;

import com.dalvevo.android.internal.CallBack;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public final class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * Returns the integer versionCode as text; if the package lookup fails, it returns "1.0", the
     * same fallback as getAppVersionName.
     */
    public static String getAppCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return Integer.toString(info.versionCode);
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
        return "1.0";
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
        return "1.0";
    }

    /**
     * Returns milliseconds since the epoch as text; if the lookup fails, the current time is
     * returned, so a caller cannot tell real from fallback.
     */
    public static String getInstallTime(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return Long.toString(info.firstInstallTime);
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
        return Long.toString(new Date().getTime());
    }

    public static String getLastUpdateTime(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return Long.toString(info.lastUpdateTime);
        } catch (Exception ex) {
            LoggerUtil.e(TAG, ex.getMessage());
        }
        return Long.toString(new Date().getTime());
    }

    public static void getAdvertiserId(final Context context, final CallBack.WithPair<Boolean, String> callBack) {
        // AdvertisingIdClient must not be called on the main thread, so the lookup runs on a new
        // thread and the callback also fires there, not on the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Throws if the Play ads library is not on the classpath; that error, like
                    // every other failure here, is only logged, and the callback is never called.
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // The pair's first value is true when the user allows ad tracking, the reverse
                    // of isLimitAdTrackingEnabled.
                    callBack.run(new Pair<>(!adInfo.isLimitAdTrackingEnabled(), adInfo.getId()));
                } catch (Exception ex) {
                    LoggerUtil.e(TAG, ex.getMessage());
                }
            }
        }.start();
    }

    public static String getUniquePSuedoID() {
        // Each Build string adds one digit, its length mod 10; a BOARD of "msm8996" has length 7
        // and adds "7". The result is a fixed prefix plus seven digits, the same for every device
        // of one build.
        String m_szDevIDShort = "35"
                + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = null;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
            // The prefix hash fills the UUID's high 64 bits and the serial hash fills the low 64
            // bits.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
                    .toString();
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
        // When reading SERIAL fails, a fixed string replaces it, so the id then depends only on
        // the Build field lengths.
        serial = "serial";
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    private static int getScreenOrientation(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        // Equal width and height count as square, so isOrientationPortrait is true only when width
        // is strictly less than height.
        if (display.getWidth() == display.getHeight()) {
            return Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                return Configuration.ORIENTATION_PORTRAIT;
            } else {
                return Configuration.ORIENTATION_LANDSCAPE;
            }
        }
    }

    public static boolean isOrientationPortrait(Activity con) {
        return getScreenOrientation(con) == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidth(Context con) {
        return con.getResources().getDisplayMetrics().widthPixels;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTimeZone() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        // The formatter keeps the JVM default time zone, so the text is that zone's short name;
        // the GMT calendar supplies only the instant.
        SimpleDateFormat time = new SimpleDateFormat("z", Locale.getDefault());
        return time.format(cal.getTime());
    }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String h = Integer.toHexString(0xFF & b);
                // Pads each byte to two digits, so 0x0A becomes "0a" and the result is always 32
                // lowercase hex characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Asks Play services to update the security provider, then builds a TLSv1.2 context with
     * default managers. The context is not stored or installed as a default. The listed failures
     * are printed, not thrown.
     */
    public static final void enableSSLConnection(Application application) {
        try {
            ProviderInstaller.installIfNeeded(application.getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
    }
}
