/*
 * Hosts the Cordova web app: on creation it stores itself in a static field, through which plugin
 * code reaches the activity's context, files directory, assets and web view, and then loads the
 * configured launch page. When started with the "cdvStartInBackground" extra set to true, the task
 * moves to the back before the page loads.
 */
package com.valdano.gumballvipes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alreza.Decoder;
import com.alreza.eventengine2.IEventEngine2;

import java.text.SimpleDateFormat;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class MainActivity extends CordovaActivity {   
	
	private String TAG = "RowanMainActivity";
	
	public static MainActivity activity;
	
	private final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1000;
	
	 private Context mContext;
	private String mTokenFileName = "Token.json";
	
	 private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	 private SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm z");

    private Decoder mDecoder = null;
    private IEventEngine2 eventEngine = null;

    private final int msgTypeMessage = 0;
    private final int msgTypeEvent = 2;
    private final int msgTypeConfidence = 3;
    private final int msgTypeFailed = 4;
    private final int msgTokenUpdated = 5;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before loadUrl, because AlrezaPlugin's initialize, file loaders and event forwarding
        // all read this static field and need it assigned first.
        activity = this;
        Log.d(TAG, "onCreate");
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
       
        loadUrl(launchUrl);
    }
    
    /**
     * Exposes the inherited appView so plugin code can push JavaScript calls into the loaded page.
     */
    public CordovaWebView getAppView(){
    	return this.appView;
    }
	
	@Override
	public void onResume() {
        super.onResume();
    	   
    }

    @Override
    public void onPause() {
        super.onPause();
        
    }
   
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
}
