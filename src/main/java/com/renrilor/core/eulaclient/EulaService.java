package com.renrilor.core.eulaclient;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the app-check service: posts the client's state (user, app, version, platform, device,
 * locale and any EULA acceptance event not yet reported) and reads back the app upgrade state, the
 * user's EULA acceptance state, the sequence number and the app messages.
 *
 * The service names its states as the client's enums do; an unknown name converts to null.
 */
class EulaService {

	private static final Gson _gson = new Gson();

	private static final String ROUTE = "/v1/clientstate";
	private static final int TIMEOUT_MS = 30000;

	/**
	 * An EULA acceptance or rejection to report. The sequence number, when set, is the one the
	 * client last received; the service drops the event if its state has moved on since.
	 */
	static class AcceptanceEvent {
		AppAndEulaUpdateResult.EulaAcceptanceState eulaState;
		String sequenceNumber;
	}

	private final String _serviceUrl;
	private final String _appId;
	private final String _appVersion;
	private final String _platform;
	private final String _deviceId;
	private final String _locale;

	public EulaService(Context context, String serviceUrl, String appId, int[] appVersion, String platform, String deviceId, String locale) {
		_serviceUrl = serviceUrl;
		_appId = appId;
		_appVersion = joinVersion(appVersion);
		_platform = platform;
		_deviceId = deviceId;
		_locale = locale;
	}

	private static String joinVersion(int[] appVersion) {
		StringBuilder version = new StringBuilder();
		for (int component : appVersion) {
			if (version.length() > 0) {
				version.append('.');
			}
			version.append(component);
		}
		return version.toString();
	}

	/**
	 * Posts the client state for the user, with the event if there is one, and returns the
	 * service's answer. Runs network I/O: call it off the main thread.
	 */
	public AppAndEulaUpdateResponseDTO syncClientStateCall(String userId, AcceptanceEvent event) throws IOException, EulaClientException {
		Map<String, String> request = new LinkedHashMap<String, String>();
		request.put("UserId", userId);
		request.put("App", _appId);
		request.put("AppVersion", _appVersion);
		request.put("Platform", _platform);
		request.put("DeviceId", _deviceId);
		request.put("Locale", _locale);
		if (event != null) {
			request.put("EulaAcceptanceState", event.eulaState.name());
			if (event.sequenceNumber != null) {
				request.put("SequenceNumber", event.sequenceNumber);
			}
		}
		byte[] body = _gson.toJson(request).getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(_serviceUrl + ROUTE).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("App check service answered HTTP " + status);
			}
			return AppAndEulaUpdateResponseDTO.fromJson(readText(connection.getInputStream()));
		} finally {
			connection.disconnect();
		}
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				text.write(buffer, 0, n);
			}
			return text.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * @return the client status for a service upgrade state, or null if the value is unknown
	 */
	static AppAndEulaUpdateResult.AppUpgradeStatus convertServiceToClientUpgradeStatus(String serviceValue) {
		for (AppAndEulaUpdateResult.AppUpgradeStatus status : AppAndEulaUpdateResult.AppUpgradeStatus.values()) {
			if (status.name().equals(serviceValue)) {
				return status;
			}
		}
		return null;
	}

	/**
	 * @return the client state for a service EULA acceptance state, or null if the value is unknown
	 */
	static AppAndEulaUpdateResult.EulaAcceptanceState convertServiceToClientToEulaAcceptanceState(String serviceValue) {
		for (AppAndEulaUpdateResult.EulaAcceptanceState state : AppAndEulaUpdateResult.EulaAcceptanceState.values()) {
			if (state.name().equals(serviceValue)) {
				return state;
			}
		}
		return null;
	}
}
