/*
 * Static network helpers: one reports whether the device has an active network that is connected
 * or connecting. The other assembles an HTTP request URI for an AddPin operation from its
 * arguments and several build fields, then returns false.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.URI;

public class CommunicationManager {
	private final static String KIDSPLACE_SERVER = "www.server.example";
	private static String PATH = "/kidsplace/index.php";
	private static final String TAG = "CommunicationManager";

	protected static boolean isInternetOn(Context context) {
		boolean isWifiConn = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, which leaves the result
			// false; any active network type counts, not only Wi-Fi.
			if (info != null) {
				isWifiConn = info.isConnectedOrConnecting();
			}
		} catch (Exception e) {
			// if we could not determine if network is on or Off we will return
			// false to be on the safe side.
			Utility.logErrorMsg("isInternetOn", TAG, e);
		}
		return isWifiConn;
	}

	protected static boolean sendPin(Context context, String encryptedString,
			String playedTime) {
		try {
			String query;
			// The playedTime argument fills the email parameter. The URI constructor below quotes
			// characters that are illegal in a query, such as spaces, but leaves legal ones such
			// as '&' as they are.
			query = String.format("operation=AddPin&pin=%s&email=%s",
					encryptedString, playedTime);
			URI uri;
			try {
				// build the request including device information; nothing is sent
				query = query + "&device_model=" + Build.MODEL + "&device_id="
						+ Build.ID + "&device_user=" + Build.USER;
				uri = new URI("http", KIDSPLACE_SERVER, PATH, query, null);
				String req = uri.toASCIIString();
			} catch (Exception e) {
				Utility.logErrorMsg("sendPin:device_information", TAG, e);
			}
		} catch (Exception e) {
			Utility.logErrorMsg("sendPin", TAG, e);
		}
		// Reached on every path, including both caught failures.
		return false;
	}
}
