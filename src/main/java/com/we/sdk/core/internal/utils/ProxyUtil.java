/*
 * Finds the HTTP proxy, if any, that applies to a URI and installs it as the default proxy on an
 * Apache HttpClient. selectProxy asks the platform ProxySelector on most devices, or the legacy
 * per-context proxy settings for mobile networks before Honeycomb. selectHttpHost then reduces the
 * result to a host and port, dropping non-HTTP and loopback proxies. The KitKat flag is computed
 * once at class load and makes proxy lookups run one at a time.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;

public class ProxyUtil {

    private static final boolean kitKatWorkaround = detectKitKatWorkaround();
    private static final Set<String> excludedHosts = new HashSet<>();
    static {
        excludedHosts.add("10.0.0.172");
        excludedHosts.add("10.0.0.200");
    }

    private ProxyUtil() {

    }

    public static boolean needsKitKatWorkaround() {
        return kitKatWorkaround;
    }

    /**
     * True only on API 19 or later when the release string contains 4.4. followed by a character
     * up to 3: 4.4.2 matches, 4.4.4 does not, and a bare 4.4 has no character after the dot and so
     * does not match.
     */
    private static boolean detectKitKatWorkaround() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String kitKatVersion = "4.4.";
            String release = Build.VERSION.RELEASE;
            int kitKatVersionStart = release.indexOf(kitKatVersion);
            if (kitKatVersionStart >= 0
                    && kitKatVersionStart + kitKatVersion.length() < release.length()
                    && release.charAt(kitKatVersionStart + kitKatVersion.length()) <= '3') {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the client's proxy settings untouched when no usable HTTP proxy is found.
     */
    public static void applyProxy(HttpClient client, Context context, URI uri) {
        HttpHost host = selectHttpHost(context, uri);
        if (host != null) {
            client.getParams().setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, host);
        }
    }

    private static Proxy selectProxy(Context context, URI uri) {
        assert context != null;
        Proxy proxy = Proxy.NO_PROXY;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, a non-mobile network, or API 11 and later all use the ProxySelector.
        // Only the first proxy in its list is taken, and an IllegalArgumentException keeps
        // NO_PROXY.
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                if (needsKitKatWorkaround()) {
                    // proxy selection is serialized on early 4.4 releases
                    synchronized (ProxyUtil.class) {
                        List<Proxy> proxyList = ProxySelector.getDefault().select(uri);
                        proxy = proxyList.get(0);
                    }
                } else {
                    List<Proxy> proxyList = ProxySelector.getDefault().select(uri);
                    proxy = proxyList.get(0);
                }
            } catch (IllegalArgumentException e) {
            }
        } else {
            String proxyHost = android.net.Proxy.getHost(context);
            int proxyPort = android.net.Proxy.getPort(context);
            if (!TextUtils.isEmpty(proxyHost)) {
                // The code treats -1 as an unset port and falls back to 80.
                if (proxyPort == -1) {
                    proxyPort = 80;
                }
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            }
        }
        return proxy;
    }

    private static HttpHost selectHttpHost(Context context, URI uri) {
        String proxyHost = null;
        int proxyPort = -1;
        try {
            Proxy proxy = selectProxy(context, uri);
            // DIRECT proxies such as NO_PROXY fail this test, leaving proxyHost null so the method
            // returns null.
            if (proxy != null && proxy.type() == Proxy.Type.HTTP) {
                SocketAddress address = proxy.address();
                if (address instanceof InetSocketAddress) {
                    InetSocketAddress inetSocketAddress = (InetSocketAddress)address;
                    InetAddress inetAddress = inetSocketAddress.getAddress();
                    // A resolved address is preferred and rendered as a numeric string; an
                    // unresolved address falls back to its host name.
                    if (inetAddress != null) {
                        proxyHost = inetAddress.getHostAddress();
                    } else {
                        proxyHost = inetSocketAddress.getHostName();
                    }
                    proxyPort = inetSocketAddress.getPort();
                }
            }
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(proxyHost) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && proxyHost.startsWith("127.0.0.1"))) {
            return null;
        }
        if (proxyPort == -1 || proxyPort == 0) {
            proxyPort = 80;
        }
        return new HttpHost(proxyHost, proxyPort);
    }

}
