/*
 * Drives MainActivity under Robolectric the way the page does: each test starts the app, answers
 * Cordova's gap_init prompt to get the bridge secret, then calls AlrezaPlugin actions through the
 * _cordovaNative interface with that secret and a fresh callback id. Codes are played through the
 * Decoder singleton's pickUp, and the main looper is idled so that scripts the plugin posts reach
 * the WebView before the last evaluated script is read. Log lines under the plugin's tag show echo
 * output and decoder failures. Order matters: the permission and config.json must be in place
 * before checkPermission, since that call starts listening for the configured ids.
 */
package com.valdano.gumballvipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alreza.Decoder;
import com.alreza.eventengine2.EventStatus;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.cordova.ExposedJsApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app and reaches the plugin as the page does, through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String PAGE = "file:///android_asset/www/index.html";

    private MainActivity activity;
    private WebView webView;
    private ExposedJsApi bridge;
    /**
     * Answer to the gap_init prompt; exec takes it as its first argument, so every call after
     * startApp passes it.
     */
    private int secret;
    /**
     * Numbers each callback id, so right after call the latest id is AlrezaPlugin followed by this
     * count; startApp does not reset it.
     */
    private int calls;

    private void startApp(Intent intent) {
        activity = StartApp.start(intent);
        webView = StartApp.webView(activity);
        JsPromptResult result = new JsPromptResult(r -> { });
        // Cordova's bridge answers a gap_init prompt with its secret, which lands in the prompt
        // result as a decimal string.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE, "", "gap_init:3", result);
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** Calls an action as cordova.exec does, and returns what was queued for the page at once. */
    private String call(String action, String args) throws Exception {
        // The pre-increment gives each call a new id: AlrezaPlugin1, then AlrezaPlugin2 and so on.
        // In the queued answer a true boolean ends in space t, false ends in space f, and a string
        // follows space s.
        return bridge.exec(secret, "AlrezaPlugin", action, "AlrezaPlugin" + ++calls, args);
    }

    /** Starts the app with the permission held and config.json holding these events, and checks. */
    private void startListening(String events) throws Exception {
        startApp(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        writeConfig(events);
        // checkPermission starts listening for the ids in config.json, so both the grant and the
        // file must come first; an answer ending in space t means the permission is held.
        assertTrue(call("checkPermission", "[]").endsWith(" t"));
    }

    private void writeConfig(String events) throws Exception {
        File config = new File(activity.getFilesDir(), "app/content/config/config.json");
        config.getParentFile().mkdirs();
        // The entries are spliced in as raw JSON, so the caller passes comma-separated objects
        // without brackets: {"id":7} becomes {"events":[{"id":7}]}.
        Files.writeString(config.toPath(), "{\"events\":[" + events + "]}");
    }

    /** Plays a code through the microphone and returns the last script that reached the page. */
    private String play(int id, String event, EventStatus status) {
        // The code is dropped unless decoding is on and an engine has a sequence under this id; a
        // dropped code leaves the earlier script as the last one, which is why tests look for the
        // track id rather than for a change.
        Decoder.getInstance().pickUp(id, event, status);
        return page();
    }

    private String page() {
        // Scripts that the plugin posts to the main thread run only when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing script into the text null, so contains checks come out
        // false instead of throwing.
        return String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("AlrezaPlugin").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void startLoadsThePageAndCreatesThePlugin() throws Exception {
        startApp(new Intent(Intent.ACTION_MAIN));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(StartApp.created(activity, "AlrezaPlugin"));

        // A start in the background must still load the same page.
        startApp(new Intent(Intent.ACTION_MAIN).putExtra("cdvStartInBackground", true));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void echoLogsAndGetDateAnswersTheDate() throws Exception {
        startApp(new Intent(Intent.ACTION_MAIN));
        call("echo", "[\"hello page\"]");
        assertTrue(logged("hello page"));

        String answer = call("getDate", "[]");
        // The text after space s is in the Date.toString form; it is parsed back and must lie
        // within a minute of now.
        long date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
                .parse(answer.substring(answer.indexOf(" s") + 2)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - date) < 60_000);
    }

    @Test
    public void checkPermissionAnswersFalseWithoutThePermission() throws Exception {
        startApp(new Intent(Intent.ACTION_MAIN));
        assertTrue(call("checkPermission", "[]").endsWith(" f"));
    }

    @Test
    public void checkPermissionStartsListeningForTheConfiguredIds() throws Exception {
        // Without a config the decoder still starts, with no events.
        startApp(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(call("checkPermission", "[]").endsWith(" t"));

        startListening("{\"id\":7,\"name\":\"first\"},{\"id\":9,\"name\":\"second\"}");
        assertTrue(play(7, "Sync", EventStatus.Triggered).contains("app.receivedEvent('sync',{track:7})"));
        assertTrue(play(9, "Sync", EventStatus.Triggered).contains("app.receivedEvent('sync',{track:9})"));
        // Id 8 is not in the config, so no engine reports it and the page keeps the script for
        // track 9.
        assertFalse(play(8, "Sync", EventStatus.Triggered).contains("track:8"));
    }

    @Test
    public void requestPermissionAnswersWhatAndroidDecides() throws Exception {
        startApp(new Intent(Intent.ACTION_MAIN));
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        for (int grant : new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            call("requestPermission", "[]");
            // The permission request goes out as an activity for result; feeding its intent back
            // with the names and results plays the user's answer.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant}));
            String answer = grant == PackageManager.PERMISSION_GRANTED ? "[true]" : "[false]";
            // The callback carries the latest call's id, then true and 1, then the answer array.
            assertTrue(page().contains("'AlrezaPlugin" + calls + "',true,1," + answer));
        }
    }

    @Test
    public void pauseStopsTheCodesAndResumeLetsThemThrough() throws Exception {
        startListening("{\"id\":11}");
        call("pause", "[]");
        // While paused the code is not reported, so no track 11 script appears.
        assertFalse(play(11, "Sync", EventStatus.Triggered).contains("track:11"));
        call("resume", "[]");
        assertTrue(play(11, "Sync", EventStatus.Triggered).contains("app.receivedEvent('sync',{track:11})"));
    }

    @Test
    public void startAgainReadsTheConfigAnew() throws Exception {
        startListening("{\"id\":21}");
        // Rewriting the file alone changes nothing: the ids were read when checkPermission ran, so
        // 22 stays unheard until startAgain.
        writeConfig("{\"id\":21},{\"id\":22}");
        assertFalse(play(22, "Sync", EventStatus.Triggered).contains("track:22"));
        call("startAgain", "[]");
        assertTrue(play(22, "Sync", EventStatus.Triggered).contains("app.receivedEvent('sync',{track:22})"));
    }

    @Test
    public void desyncAndTimedEventsReachThePage() throws Exception {
        startListening("{\"id\":31},{\"id\":32}");
        assertTrue(play(31, "Desync", EventStatus.Triggered).contains("app.receivedEvent('desync',{track:31})"));
        // A timed event keeps its name in the script, here as event Chorus.
        assertTrue(play(32, "Chorus", EventStatus.TimedEvent).contains("app.receivedEvent('event',{track:32,event:\"Chorus\"});"));
        // The name decides before the status: a timed event named Sync is a sync.
        assertTrue(play(32, "Sync", EventStatus.TimedEvent).contains("app.receivedEvent('sync',{track:32})"));
    }

    @Test
    public void anEntryWithoutAnIntIdStopsTheRegistering() throws Exception {
        // Registering stops at the entry without an id, so 41 is heard but 42, which comes after
        // it, is not.
        startListening("{\"id\":41},{\"name\":\"no id\"},{\"id\":42}");
        assertTrue(play(41, "Sync", EventStatus.Triggered).contains("app.receivedEvent('sync',{track:41})"));
        assertFalse(play(42, "Sync", EventStatus.Triggered).contains("track:42"));
    }

    @Test
    public void resumeWithThePermissionTakenBackLogsTheFailure() throws Exception {
        startListening("{\"id\":51}");
        // Taking the permission back after listening began makes the next start fail; pause then
        // resume restarts decoding, and the failure is logged with a Failed: prefix.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        call("pause", "[]");
        call("resume", "[]");
        // Idles the looper so that any posted work runs before the log is checked.
        page();
        assertTrue(logged("Failed: "));
    }
}
