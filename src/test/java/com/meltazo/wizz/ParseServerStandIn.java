package com.meltazo.wizz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.Parse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Test helpers around the Parse server replacement (stubs/parse-server, started by its start.sh):
 * its REST API with the master key, the pushes its push stand-in records, and waiting for the app's
 * background work.
 */
final class ParseServerStandIn {

    /**
     * Every user gets this password, so tests can log in as any user they created.
     */
    static final String PASSWORD = "secret";
    private static final String SERVER = "http://localhost:1337/parse";
    /**
     * The file persists across tests and runs, so readers must filter by installation.
     */
    private static final Path PUSH_LOG = Paths.get("/tmp/wizz-pushes.jsonl");

    private ParseServerStandIn() {
    }

    /** Creates a user with this display name and returns its objectId. */
    static String createUser(String username, String name) throws Exception {
        // HomeActivity reads the name field as the user's display name.
        JSONObject user = new JSONObject().put("username", username).put("password", PASSWORD).put("name", name);
        return request("POST", "/users", user).getString("objectId");
    }

    /** Creates an installation of the user, with a deviceToken as a phone has, and returns its installationId. */
    static String createInstallation(String userId, String appVersion) throws Exception {
        String installationId = UUID.randomUUID().toString();
        // This is a Parse pointer to _User, the form HomeActivity's installation query matches on
        // the user field.
        JSONObject user = new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId);
        request("POST", "/installations", new JSONObject().put("installationId", installationId)
                .put("deviceType", "android").put("deviceToken", "token-" + installationId)
                .put("appVersion", appVersion).put("user", user));
        return installationId;
    }

    /** The installation on the server with this installationId, or null. */
    static JSONObject findInstallation(String installationId) throws Exception {
        // The where constraint is JSON, URL-encoded to fit in the query string.
        String where = URLEncoder.encode(new JSONObject().put("installationId", installationId).toString(), "UTF-8");
        JSONArray results = request("GET", "/installations?where=" + where, null).getJSONArray("results");
        // Returning null when nothing matches keeps waitFor polling.
        return results.length() == 0 ? null : results.getJSONObject(0);
    }

    /** The data of each push that the push stand-in recorded for this installation. */
    static List<JSONObject> pushesTo(String installationId) throws Exception {
        List<JSONObject> pushes = new ArrayList<>();
        // A missing file means nothing has been pushed yet, so the result is an empty list.
        if (Files.exists(PUSH_LOG)) {
            for (String line : Files.readAllLines(PUSH_LOG)) {
                JSONObject push = new JSONObject(line);
                // The id is matched with its quotes, so an id "abc" does not match an entry
                // "abcd".
                if (push.getJSONArray("installations").toString().contains('"' + installationId + '"')) {
                    pushes.add(push.getJSONObject("data"));
                }
            }
        }
        return pushes;
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        // The deadline is 20 seconds with 50 ms pauses, about 400 tries.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Idling runs callbacks posted to the main thread before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Only null and false mean "not yet"; an empty list counts as a result, which is why
            // callers map it to null.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Parse keeps its set-up in static fields; each test's application sets it up anew. Its queue
     * of saves to retry is left out, as it fails to stop when it never started. Parse's lock is held
     * throughout, so the queue that Parse.initialize makes in the background can't come in between.
     */
    static void resetParse() throws Exception {
        // These private members are reached by name, so they must match the Parse SDK in use.
        Field mutex = Parse.class.getDeclaredField("MUTEX");
        mutex.setAccessible(true);
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        synchronized (mutex.get(null)) {
            queue.set(null, null);
            destroy.invoke(null);
        }
    }

    /**
     * Every call sends the application id and master key headers, so the server answers without
     * user sessions.
     */
    private static JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", "WIZZ_STAND_IN_MASTER_KEY");
        // GET calls pass a null body and send none.
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws here on an error status, so a failed request fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
