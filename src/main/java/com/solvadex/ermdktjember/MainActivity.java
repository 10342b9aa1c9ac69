/*
 * Hides the action bar and, without setting any layout of its own, immediately starts the Webview
 * activity, which hosts the web page and the speech recognition bridge. Its fields are only given
 * start values here.
 */
package com.solvadex.ermdktjember;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Timer;

public class MainActivity extends AppCompatActivity {


    public static final Integer RecordAudioRequestCode = 1;

    private Context context;

 
    private Intent speechRecognizerIntent;
    private SpeechRecognizer speechRecognizer;
    private LinearLayout layout;
    private Timer timer;
    private RelativeLayout.LayoutParams params;
    private AudioManager audioManager;
    private boolean boolPromedika;
    private boolean boolSpeechRecoqnitionActive;
    private boolean boolSpeechRecoqnitionRequest;
    private String language_primary;
    private String language_alternate;
    private long startListeningTime;
    private Button btnVoice;
    private int intWidth,intHeight;
    private GLSurfaceView glView;
    private String lastResult;
    private Handler mainHandler;
    private String text;
    private StringBuilder stringBuilder;
    private Integer timerCounter;
    private boolean performingSpeechSetup;
    private WebView webView;
    private WebSettings webSettings;
    private int ERROR_TIMEOUT;
    private int AUDIO_BEEP_DISABLED_TIMEOUT;
    private int MAX_PAUSE_TIME;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mainHandler = new Handler();
        this.stringBuilder = new StringBuilder();
        this.performingSpeechSetup=true;
        this.webView=null;
        this.webSettings=null;
        // These millisecond values are only assigned here and never passed to any API in this
        // class.
        this.ERROR_TIMEOUT = 8000;
        this.AUDIO_BEEP_DISABLED_TIMEOUT = 30000;
        this.MAX_PAUSE_TIME = 500;

        this.context=this;

        // getSupportActionBar returns null when the theme has no action bar, so the catch lets
        // onCreate continue in that case.
        try {
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e) {

        }
    // finish is not called, so this activity stays under Webview in the back stack.
    Intent intent = new Intent(this, Webview.class);
    startActivity(intent);

    }
    private void checkPermission() {
        // Request code 1 tags the RECORD_AUDIO request so the permission result can be matched to
        // it.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},RecordAudioRequestCode);
    }

    @Override
    protected void onDestroy() {
        // The recognizer is never created in this activity
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        // Logs at error level under the same myapp.speech tag that Webview uses.
        Log.e("myapp.speech", "onDestroy");
        super.onDestroy();
    }
}
