/*
 * Stand-in: the EULA and app-version check service behind Config.Eula.HOST. It answers the EULA
 * client's POST /v1/clientstate: per app and user it keeps which EULA the user accepted or rejected
 * and a sequence number, works out the app's upgrade state from the version it is sent (which
 * versions are optional, required or disabled is set with setUpgradeState), and lists the app
 * messages added with addMessage. The replies have the JSON keys AppAndEulaUpdateResponseDTO reads.
 */
package com.renrilor.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EulaServer extends StandInServer {

    public static final String NONE = "None";
    public static final String OPTIONAL = "Optional";
    public static final String REQUIRED = "Required";
    public static final String DISABLED = "Disabled";

    private static final List<String> EULA_EVENTS = Arrays.asList("AcceptedExplicitly", "AcceptedImplicitly", "Rejected");

    /** A user's standing with the EULA. The sequence number goes up with every change. */
    private static class UserState {
        String acceptedEulaVersion;
        String state = NONE;
        long sequenceNumber;
    }

    private static class Message {
        long id;
        String title;
        String text;
        int enabled;
    }

    private final Map<String, UserState> mUsers = new HashMap<>();
    private final Map<String, String> mUpgradeStates = new HashMap<>();
    private final List<Message> mMessages = new ArrayList<>();
    private String mEulaVersion = "1";

    /**
     * Says what an app at this version (e.g. "1.8.0") or at any version under it (e.g. "1" or
     * "1.8") is to do: NONE, OPTIONAL, REQUIRED or DISABLED. The longest match wins.
     */
    public synchronized void setUpgradeState(String version, String state) {
        mUpgradeStates.put(version, state);
    }

    /** Publishes a new EULA: users who accepted or rejected an earlier one are asked again. */
    public synchronized void setEulaVersion(String eulaVersion) {
        mEulaVersion = eulaVersion;
        for (UserState user : mUsers.values()) {
            user.sequenceNumber++;
        }
    }

    /** A message for every user of every app, in every locale. */
    public synchronized void addMessage(long id, String title, String text) {
        Message message = new Message();
        message.id = id;
        message.title = title;
        message.text = text;
        message.enabled = 1;
        mMessages.add(message);
    }

    /** Forgets users, upgrade states and messages. */
    public synchronized void reset() {
        mUsers.clear();
        mUpgradeStates.clear();
        mMessages.clear();
        mEulaVersion = "1";
    }

    @Override
    protected void handle(Request request) throws IOException {
        if ("POST".equals(request.method) && "/v1/clientstate".equals(request.path)) {
            @SuppressWarnings("unchecked")
            Map<String, String> clientState = request.json(Map.class);
            if (clientState == null || clientState.get("UserId") == null || clientState.get("App") == null
                    || clientState.get("AppVersion") == null) {
                request.send(400, "text/plain", "UserId, App and AppVersion are required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String event = clientState.get("EulaAcceptanceState");
            if (event != null && !EULA_EVENTS.contains(event)) {
                request.send(400, "text/plain", ("unknown EulaAcceptanceState " + event).getBytes(StandardCharsets.UTF_8));
                return;
            }
            request.sendJson(200, syncClientState(clientState));
        } else if ("GET".equals(request.method) && request.path.startsWith("/download/")) {
            String page = "<html><body><p>The latest version of " + request.path.substring("/download/".length())
                    + ".</p></body></html>";
            request.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            request.notFound();
        }
    }

    private synchronized Map<String, Object> syncClientState(Map<String, String> clientState) {
        String app = clientState.get("App");
        UserState user = mUsers.get(app + "\n" + clientState.get("UserId"));
        if (user == null) {
            user = new UserState();
            mUsers.put(app + "\n" + clientState.get("UserId"), user);
        }

        // An event sent with a sequence number other than the current one was decided on an older
        // state and is dropped.
        String event = clientState.get("EulaAcceptanceState");
        String sequenceNumber = clientState.get("SequenceNumber");
        if (event != null && (sequenceNumber == null || sequenceNumber.equals(Long.toString(user.sequenceNumber)))) {
            user.state = event;
            user.acceptedEulaVersion = mEulaVersion;
            user.sequenceNumber++;
        }

        String upgradeState = upgradeState(clientState.get("AppVersion"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("AppUpgradeState", upgradeState);
        reply.put("EulaAcceptanceState", mEulaVersion.equals(user.acceptedEulaVersion) ? user.state : NONE);
        reply.put("AppUrl", NONE.equals(upgradeState) ? null : url() + "/download/" + app);
        reply.put("SequenceNumber", Long.toString(user.sequenceNumber));
        reply.put("AppMessages", new ArrayList<>(mMessages));
        return reply;
    }

    private String upgradeState(String version) {
        String state = NONE;
        int matched = -1;
        for (Map.Entry<String, String> entry : mUpgradeStates.entrySet()) {
            String prefix = entry.getKey();
            boolean matches = version.equals(prefix) || version.startsWith(prefix + ".");
            if (matches && prefix.length() > matched) {
                state = entry.getValue();
                matched = prefix.length();
            }
        }
        return state;
    }
}
