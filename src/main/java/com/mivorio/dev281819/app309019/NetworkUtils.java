/*
 * Static helpers for network media. One checks that a URL answers a HEAD request with status 200.
 * Another turns a possibly relative link into an absolute one against a base. A third checks for a
 * connected Wi-Fi or Ethernet link that is not roaming. Checked URI and I/O failures are printed
 * and turned into false or an empty string instead of being thrown.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {

    public static boolean isUrlReachable(String spec) {
        boolean reachable = false;
        if (spec != null && spec.length() > 0) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URI(spec).toURL().openConnection();
                try {
                    connection.setRequestMethod("HEAD");
                    // Only status 200 counts; any other status gives false.
                    if (connection.getResponseCode() == 200) {
                        reachable = true;
                    }
                } finally {
                    // disconnect is in finally, so it also runs when getResponseCode throws.
                    connection.disconnect();
                }
            } catch (URISyntaxException uRISyntaxException) {
                uRISyntaxException.printStackTrace();
            } catch (MalformedURLException malformedURLException) {
                malformedURLException.printStackTrace();
            } catch (IllegalArgumentException illegalArgumentException) {
                // toURL() refuses a URI that is not absolute
                illegalArgumentException.printStackTrace();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return reachable;
    }

    public static String resolveUrl(String url, String baseUrl) {
        String resolved = "";
        if (url != null) {
            // Absolute http, https and rtsp links, matched ignoring case with the same length
            // guards as ManagedMediaPlayer.isNetworkSource, are returned unchanged.
            if (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))
                    || url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))
                    || url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5))) {
                resolved = url;
            } else {
                try {
                    // Uses standard URI resolution. For example, a relative "b.mp3" against a base
                    // path ending in "/dir/list.m3u" replaces the last segment, giving
                    // "/dir/b.mp3" on the base's host.
                    URI uri = new URI(baseUrl).resolve(new URI(url));
                    if (uri != null) {
                        resolved = uri.toString();
                        // A result URLUtil does not accept, such as a relative path left over when
                        // the base itself is relative, becomes an empty string.
                        if (!URLUtil.isValidUrl(resolved)) {
                            resolved = "";
                        }
                    }
                } catch (URISyntaxException uRISyntaxException) {
                    uRISyntaxException.printStackTrace();
                    resolved = "";
                }
            }
        }
        return resolved;
    }

    // True only when connected over non-roaming Wi-Fi (type 1) or Ethernet (type 9)
    public static boolean isUnmeteredNetworkAvailable(Context context) {
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo2(context);
        if (networkInfo != null && !networkInfo.isRoaming() && (networkInfo.getType() == 9 || networkInfo.getType() == 1)) {
            // The active network is queried a second time for the connected check.
            NetworkInfo activeInfo = NetworkUtils.getActiveNetworkInfo2(context);
            if (activeInfo != null ? activeInfo.isConnected() : false) {
                return true;
            }
        }
        return false;
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which
     * isUnmeteredNetworkAvailable treats as false.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
