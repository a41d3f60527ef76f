/*
 * Lets the web page drive an audio decoder and receive its timed events. Once the RECORD_AUDIO
 * permission is confirmed through checkPermission, the plugin starts the decoder singleton, gives
 * it a token read from assets, and registers event sequences listed in a config JSON file in the
 * app's files directory. Decoder and engine callbacks only post messages to a Handler, which turns
 * Sync, Desync and timed events into app.receivedEvent calls on the web view. The flags canListen,
 * hasStarted and isListening are shared by startAlrezaDecoder, pause, resume and startAgain to
 * gate starting, stopping and restarting. requestPermission only reports the outcome, so the page
 * must call checkPermission afterwards to begin decoding.
 */
package mellato;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alreza.Decoder;
import com.alreza.DecoderConfidence;
import com.alreza.DecoderListener;
import com.alreza.ITokenUpdateListener;
import com.alreza.eventengine2.IEventEngine2;
import com.alreza.eventengine2.IEventEngine2Event;
import com.alreza.eventengine2.IEventEngine2Listener;
import com.alreza.eventengine2.IPriority;
import com.valdano.gumballvipes.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlrezaPlugin extends CordovaPlugin  implements DecoderListener,
                                                                 IEventEngine2Listener,
                                                                 ITokenUpdateListener {

    /**
     * Request code passed to cordova.requestPermission for the RECORD_AUDIO request.
     */
    public static final int SEARCH_REQ_CODE = 0;

    private static final String TAG = "AlrezaPlugin";
    private static final int PERM_REQUEST_RECORD_AUDIO = 1000;
    public static final String RECORD = android.Manifest.permission.RECORD_AUDIO;

    private final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1000;
    private String mTokenFileName = "Token.json";
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm z");
    private Decoder mDecoder = null;
    private IEventEngine2 eventEngine = null;
    /**
     * These hold the same values as the TYPE_ constants further down, which are the ones the
     * callbacks and handler use.
     */
    private final int msgTypeMessage = 0;
    private final int msgTypeEvent = 2;
    private final int msgTypeConfidence = 3;
    private final int msgTypeFailed = 4;
    private final int msgTokenUpdated = 5;
    /**
     * Saved by requestPermission and answered later in onRequestPermissionResult; every other
     * action replies through the callback passed to execute.
     */
    private CallbackContext callbackContext;
    private Context mContext;


    /**
     * canListen becomes true only when checkPermission finds the permission held, hasStarted keeps
     * startAlrezaDecoder from running twice until startAgain clears it, and isListening records
     * whether decoding was started so pause acts only while it is true.
     */
    private Boolean isListening = false, canListen = false, hasStarted = false;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Reads MainActivity.activity, so the activity must have set that field before Cordova
        // initializes this plugin.
        mContext = MainActivity.activity.getApplicationContext();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Dispatches on the action name and returns true for every action, known or not; only
        // getDate, checkPermission and requestPermission send a result back, the last one later.
        if (action.equals("echo")) {
            String phrase = args.getString(0);
            // Log the first argument
            Log.d(TAG, phrase);
        } else if (action.equals("getDate")) {
            // An example of returning data back to the web layer
            final PluginResult result = new PluginResult(PluginResult.Status.OK, (new Date()).toString());
            callbackContext.sendPluginResult(result);
        } else if (action.equals("pause")) {
            pause();
        } else if (action.equals("resume")) {
            resume();
        } else if (action.equals("startAgain")) {
            startAgain();
        } else if (action.equals("checkPermission")) {
            PluginResult res;
            // When the permission is already held this also starts the decoder, which makes
            // checkPermission the call that begins listening; a false answer leaves canListen
            // untouched.
            if (cordova.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                canListen = true;
                startAlrezaDecoder();
                res = new PluginResult(PluginResult.Status.OK, true);
            } else {
                res = new PluginResult(PluginResult.Status.OK, false);
            }
            callbackContext.sendPluginResult(res);
        } else if (action.equals("requestPermission")) {
            // Stored for the asynchronous answer; a second request made before the first is
            // answered replaces the stored callback.
            this.callbackContext = callbackContext;
            cordova.requestPermission(this, SEARCH_REQ_CODE, Manifest.permission.RECORD_AUDIO);
        }
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Any denied entry answers false, and so does an empty result array (a cancelled request).
        for(int r:grantResults)
        {
            if(r == PackageManager.PERMISSION_DENIED)
            {
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
                return;
            }
        }
        // For example, grantResults {GRANTED} sends true and an empty array sends false; a grant
        // neither sets canListen nor starts the decoder.
        this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, grantResults.length > 0));
    }


    public void resume() {
        Log.i(TAG, "PAUSERESUME: Resume...");

        // Needs a decoder and engine from an earlier successful start; isListening is not checked
        // here, so resuming while already listening calls startDecoding again.
        if (canListen && mDecoder != null && eventEngine != null) {
            Log.i(TAG, "PAUSERESUME: Start decoding...");
            isListening = true;
            mDecoder.startDecoding();
        }
    }

    public void pause() {
        Log.i(TAG, "PAUSERESUME: Pause");
        // Acts only while listening, so repeated pauses call stopDecoding at most once.
        if (isListening && mDecoder != null && eventEngine != null) {
            isListening = false;
            mDecoder.stopDecoding();
            Log.i(TAG, "PAUSERESUME: Stop decoding...");
        }
    }

    public void startAgain() {
        Log.i(TAG, "STARTAGAIN: ");
        // Acts only after an engine was connected; clearing hasStarted and eventEngine lets
        // startAlrezaDecoder repeat its whole setup, re-reading the token and the config file.
        if (eventEngine != null) {
            hasStarted = false;
            mDecoder.disconnectFromEngine(this, eventEngine);
            eventEngine = null;
            startAlrezaDecoder();
        }
    }

    /*
     * Starts the decoder once listening is permitted and it hasn't been started yet
     */
    private void startAlrezaDecoder() {
        // hasStarted is set before anything else, so later calls return at once even when the
        // engine fails to connect below, until startAgain resets it.
        if (canListen && !hasStarted) {
            hasStarted = true;
            // get the decoder
            mDecoder = Decoder.getInstance();

            // set the application context
            mDecoder.setApplicationContext(mContext);
            // register this plugin as listener of decoder events
            mDecoder.registerListener(this);
            try {
                // When the asset cannot be read, readTokenFromFile returns the string "empty", and
                // that value is still passed to setToken.
                mDecoder.setToken(readTokenFromFile(mTokenFileName));
            } catch (Exception e) {

            }
            // acquire the EventEngine
            eventEngine = (IEventEngine2) mDecoder.connectEngineListener(this, IEventEngine2.class);
            // Without an engine no events are registered and decoding is not started.
            if (eventEngine == null) {
                Log.i(TAG, "Failed to connect");
            } else {
                // Gathers one priority entry per registered event id, applied to the engine just
                // before decoding starts.
                IPriority priority = eventEngine.prioritySettingsFactory();

                String jString = String.valueOf(loadJSONFromAsset("config.json"));
                Log.i("JSONJSON",jString);
                JSONObject reader = null;
                try {
                    reader = new JSONObject(jString);
                    // The config must be an object with an "events" array whose entries each hold
                    // an int "id". A JSONException stops the loop, but decoding still starts with
                    // the events added so far. A missing config reads as "null" and registers none.
                    JSONArray events = reader.getJSONArray("events");
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event=  events.getJSONObject(i);
                        int id = event.getInt("id");
                        Log.i("JSONJSON-id",String.valueOf(id));

                        // Each event object is passed whole as JSON text together with the fixed
                        // value 15; for example an entry {"id":7,...} registers sequence 7.
                        eventEngine.registerEventSequence(id,event.toString(),15);
                        Log.i("JSONJSON-events",event.toString());
                        priority.add(id, 0, 60);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // start decoding
                eventEngine.setPrioritySettings(priority);
                mDecoder.startDecoding();
                isListening = true;
            }
        }
    }

    public String loadJSONFromAsset(String filename) {
        String json = null;
        // Reads from app/content/config inside the app's internal files directory rather than from
        // the APK assets; when the file is missing the IOException is caught and null is returned.
        File initialFile = new File(MainActivity.activity.getFilesDir().getAbsolutePath() + "/app/content/config/" + filename);
        try (InputStream is = new FileInputStream(initialFile)) {

            // The buffer is sized from available(), filled by a single read call, and decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Values for msg.what; each decoder callback below posts with one of these and the handler
     * switches on them.
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_EVENT = 2;
    private static final int TYPE_CONFIDENCE = 3;
    private static final int TYPE_FAILED = 4;
    private static final int TYPE_TOKEN_UPDATED = 5;

    /*
     * Handles the decoder callbacks on the thread that created the plugin.
     * Each message carries the callback's data in its obj field.
     */
    private Handler uiUpdateHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // TYPE_CONFIDENCE matches no case here, so confidence changes produce no output.
            switch (msg.what) {


                case TYPE_MESSAGE:
                    // log a fixed greeting; the message text is not used
                    Log.i(TAG, "Hello!");
                    break;
                case TYPE_FAILED:
                    // log the error
                    Log.i(TAG, "Failed: " + msg.obj);
                    break;


                case TYPE_EVENT:// here is the callback receiving a timed event via the eventEngine.
                    // The event travels in obj, so this cast relies on onEventEngineEvent being
                    // the only sender of TYPE_EVENT.
                    IEventEngine2Event event = (IEventEngine2Event) msg.obj;
                    String text = event.getEvent() + " " + event.getEventStatus() + " " + event.getId();
                    Log.i("SYNCDATA", text);



                    // Sync and Desync are chosen by event name; any other event reaches the page
                    // only when its status text is "TimedEvent". For example, event "Sync" with id
                    // 3 runs app.receivedEvent('sync',{track:3}) in the page.
                    if ("Sync".equals(event.getEvent())) { // id values come from the json document
                        Log.i("SYNCRECEIVED", "app.receivedEvent('sync',{track:" + event.getId() + "})");
                        // The page must define app.receivedEvent for this call to have an effect.
                        MainActivity.activity.getAppView().sendJavascript("app.receivedEvent('sync',{track:" + event.getId()+"})");

                    } else if ("Desync".equals(event.getEvent())) { // id values come from the json document
                        MainActivity.activity.getAppView().sendJavascript("app.receivedEvent('desync',{track:" + event.getId()+"})");

                    } else if ("TimedEvent".equals(event.getEventStatus().toString())) {
                        Log.i("EVENTRECEIVED", "app.receivedEvent('event',{track:" + event.getId() + ",event:" + JSONObject.quote(event.getEvent()) + "});");
                        // JSONObject.quote writes the event name as a quoted, escaped string
                        // literal, so quotes inside the name stay part of one string; the id is
                        // inserted as is.
                        MainActivity.activity.getAppView().sendJavascript("app.receivedEvent('event',{track:" + event.getId() + ",event:" + JSONObject.quote(event.getEvent()) + "});");

                    }


                    Log.i(TAG, event.getClass().getSimpleName());
                    break;

                case TYPE_TOKEN_UPDATED: //here is where we are notified that a new token has been downloaded
                    break;
            }
        }
    };

    private void updateDecoderConfidence(DecoderConfidence confidence) {
        Log.i("EEE", "Update Decoder Conf");
        if (confidence == DecoderConfidence.Invalid) {
        }
    }

    /*
     * Utility just to load in a token json file from the asset's folder.
     */
    public String readTokenFromFile(String tokenFileName) throws IOException {
        // Returned as is when the asset cannot be opened or read, so callers get "empty" rather
        // than an exception.
        String loadedTokenBuffer = "empty";
        // Read in the token from the assets folder.
        try (InputStream tokenStream = MainActivity.activity.getResources().getAssets().open(tokenFileName)) {
            byte[] buf = new byte[tokenStream.available()];
            tokenStream.read(buf);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(buf);
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            loadedTokenBuffer = baos.toString();
            baos.close();
            Log.e(TAG, "Loaded file");
        } catch (IOException e) {
            Log.e(TAG, "Failed to open token file: " + e.getMessage());
        }
        return loadedTokenBuffer;
    }

    /*
     * Decoder failure callback
     */
    @Override
    public void onDecoderFailed(String msg, Date failureTime) {
        // Every callback only posts a message, so all handling happens in uiUpdateHandler rather
        // than on the thread that called back.
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(TYPE_FAILED, msg));
    }


    /*
     * Decoder confidence callback
     */
    @Override
    public void onDecoderConfidenceChanged(DecoderConfidence confidence) {
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(TYPE_CONFIDENCE, confidence));
    }

    /*
     * Decoder started listening callback
     */
    @Override
    public void onDecoderStartedListening() {
        // Start, reset and idle notifications all share TYPE_MESSAGE, so the handler logs the same
        // line for each of them.
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(TYPE_MESSAGE, "Decoder started listening"));
    }

    /*
     * Decoder reset callback
     */
    @Override
    public void onDecoderResetComplete() {
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(TYPE_MESSAGE, "Decoder has been reset"));
    }

    /*
     * Decoder idle callback
     */
    @Override
    public void onDecoderIdle() {
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(TYPE_MESSAGE, "Decoder idle"));

    }

    /*
     * Registered event callback
     */
    @Override
    public void onEventEngineEvent(IEventEngine2Event engineEvent) {
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(TYPE_EVENT, engineEvent));
    }

    /*
     * Token updated callback
     */
    @Override
    public void onTokenUpdated(String tokenRef, Date startDate, Date endDate, long ttl) {
        // Dates are formatted with the "yyyy-MM-dd HH:mm z" pattern; the handler's
        // TYPE_TOKEN_UPDATED case does nothing with the resulting text.
        String tokenUpdateString = "Token updated to " + tokenRef + ";\r\n" +
                "\tstart: " + dateSDF.format(startDate) + "\r\n" +
                "\tend: " + dateSDF.format(endDate) + "\r\n" +
                "\tttl:" + ttl;
        uiUpdateHandler.sendMessage(uiUpdateHandler.obtainMessage(TYPE_TOKEN_UPDATED, tokenUpdateString));
    }
}
