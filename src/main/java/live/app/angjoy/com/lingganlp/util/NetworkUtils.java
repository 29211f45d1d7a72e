/*
 * Answers questions about the device's connection through Android's ConnectivityManager and
 * TelephonyManager, and runs a blocking loop that pings one fixed host. The connection checks read
 * the current Wi-Fi or mobile state on each call and keep nothing between calls. The ping loop
 * shares three volatile static flags with other threads. setPingRunning pauses or resumes pinging,
 * setShutDownPing ends the loop, and getPingEnabled reports the result of the latest round.
 * startPing keeps looping until setShutDownPing(true), so it must run on a thread of its own.
 */
package live.app.angjoy.com.lingganlp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

    /**
     * Levels returned by getNetworkLevel. NET_NONE covers any radio type that the switch there
     * does not list, including unknown.
     */
    public static final int NET_NONE = 0;
    public static final int NET_LEVEL_1 = 1;
    public static final int NET_LEVEL_2 = 2; // 2G
    public static final int NET_LEVEL_3 = 3; // 3G
    public static final int NET_LEVEL_4 = 4; // 4G

    /**
     * Active Wi-Fi counts at once. Available mobile data counts only when at least 5 minutes
     * (300000 ms) have passed since lastTime. With lastTime 0 the gap is always large enough,
     * and a lastTime later than now always fails.
     */
    public boolean isNetworkAvailableSince(Context context, long lastTime, TelephonyManager phone) {
        if (context == null) {
            return false;
        }

        // getActiveNetworkInfo returns null when no network is the default. The null check below
        // treats that case as not Wi-Fi.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            // When the active network is not Wi-Fi, the mobile network is checked on its own.
            // isAvailable only says that the network could be used, not that it is connected.
            info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.isAvailable()) {

                long now = System.currentTimeMillis();
                // on mobile data, only after 5 minutes have passed
                if (now - lastTime >= 5 * 60 * 1000) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Called from other threads to pause or resume pinging in startPing. While this is false, the
     * loop still resolves the host and sleeps, but it starts no ping process.
     */
    public static void setPingRunning(boolean pingRunning) {
        Log.d(LOG_TAG, "set ping run=" + pingRunning);
        NetworkUtils.pingRunning = pingRunning;
    }

    /**
     * Once this is true, startPing leaves its loop at the next check of the while condition. That
     * check can come up to one DNS lookup, one ping and one 2 s sleep later.
     */
    public static void setShutDownPing(boolean aShutDownPing) {
        shutDownPing = aShutDownPing;
        Log.d(LOG_TAG, "set shutDownPing=" + aShutDownPing);
    }

    /**
     * isWifi and isMobile look only at the active network. This method instead checks the Wi-Fi
     * and mobile networks by type and returns true if either is connected, so a connected network
     * that is not the default also counts.
     */
    public boolean isConnected(Context context) {

        if (context == null) {
            return false;
        }

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()) {
            return true;
        } else {
            info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * context must not be null. A null active network counts as not Wi-Fi.
     */
    public boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the current radio type to true for the 3G families and also for LTE. The 2G families
     * and unknown or unlisted types give false. getNetworkLevel splits these further and puts LTE
     * at level 4.
     */
    public boolean is3GNetwork(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }


    /**
     * Buckets the cellular radio type into NET_LEVEL_2, 3 or 4, without looking at Wi-Fi. For
     * example, NETWORK_TYPE_HSPAP falls in the 3G group and gives 3. Any type not listed, such as
     * unknown, gives NET_NONE.
     */
    public static int getNetworkLevel(Context ctx) {
        int netType;
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = NET_LEVEL_2;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = NET_LEVEL_3;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = NET_LEVEL_4;
                break;
            default:
                netType = NET_NONE;
                break;
        }
        return netType;
    }


    /**
     * Pause between ping rounds, 2000 ms.
     */
    private static final long PING_INTERVAL_MS = 2 * 1000;
    private static final String PING_HOST = "ping-host.example";
    private static final String LOG_TAG = "ping";
    /**
     * Written by the ping loop and read by getPingEnabled from other threads, which is why it is
     * volatile. It stays false until a ping succeeds.
     */
    private static volatile boolean pingEnabled = false;
    /**
     * Control flags set through setPingRunning and setShutDownPing and read by startPing on every
     * round.
     */
    private static volatile boolean pingRunning = false, shutDownPing = false;

    /**
     * Blocks the calling thread on DNS lookup, the ping process and the sleep, then goes on to the
     * next round. Only shutDownPing stops it, because interrupts are caught and the loop goes on.
     */
    public static void startPing() {


        //关闭状态，就不再继续ping了
        while (!shutDownPing) {

            Process process = null;
            try {
                // Resolving first means a DNS failure ends the round as unreachable without
                // starting a process. The ping then targets the numeric address.
                String host = resolveHost(PING_HOST);

                if (host == null) {
                    pingEnabled = false;
                }


                if (pingRunning && host != null) {
                    // -c 1 sends one packet, -w 1 caps the wait at one second and -s 0 sends no
                    // payload, so each round stays short.
                    process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 1 -s 0 " + host);
                    InputStream input = process.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(input));
                    StringBuffer stringBuffer = new StringBuffer();
                    String content = "";
                    // The process output is drained before waitFor, so the child cannot stall on a
                    // full pipe.
                    while ((content = in.readLine()) != null) {
                        stringBuffer.append(content);
                    }
                    // Exit status 0 means a reply arrived. Any other status marks the host
                    // unreachable.
                    int status = process.waitFor();
                    if (status == 0) {
                        pingEnabled = true;
                    } else {
                        pingEnabled = false;
                    }

                    in.close();

                    Log.d(LOG_TAG, "ping:" + host + " isEnable=" + pingEnabled);

                } else {
                    Log.d(LOG_TAG, "ping wait");
                }


                // Each round therefore lasts PING_INTERVAL_MS plus the time the lookup and the
                // ping take.
                Thread.sleep(PING_INTERVAL_MS);

            } catch (IOException e) {
                e.printStackTrace();
                // The pause above is skipped, so it is taken here before the next round.
                SystemClock.sleep(PING_INTERVAL_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // destroy runs in finally, so the ping process is ended whether the round
                // finished, failed on I/O or was interrupted.
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }

    /**
     * Returns the outcome of the latest round. It is false before the first success, after a
     * failed ping and after a failed lookup. While pinging is paused it keeps its last value
     * unless the host fails to resolve.
     */
    public static boolean getPingEnabled() {

        return pingEnabled;

    }


    /**
     * Returns the textual IP address of host, or null when the name cannot be resolved. The
     * caller's thread blocks during the DNS lookup.
     */
    public static String resolveHost(String host) {
        String ipAddress = null;
        try {
            ipAddress = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            Log.i(LOG_TAG, "no host");
        }
        return ipAddress;
    }
}
