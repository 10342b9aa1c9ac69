/*
 * Hosts the web app at APP_URL in a WebView and bridges its JavaScript to Android's
 * SpeechRecognizer for continuous dictation. The page calls PageReady or IsAndroidReady on the
 * injected Android object, which replies by calling AndroidReady in the page and marks the page
 * ready. A start call then sets boolSpeechRecoqnitionRequest and starts listening. The recognizer
 * callbacks pass text back through javascript: URLs and, after a final result or a recoverable
 * error, restart listening after a short delay for as long as the flag stays set. Bridge and Timer
 * threads change recognizer and WebView state only through runnables posted to mainHandler.
 */
package com.solvadex.ermdktjember;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class Webview extends AppCompatActivity {


    /**
     * Request code 1 is sent with the RECORD_AUDIO permission request in checkPermission.
     */
    public static final Integer RecordAudioRequestCode = 1;

    /**
     * Both the first page loaded and the only origin whose WebView permission requests are
     * granted, in isAppOrigin.
     */
    private static final String APP_URL = "https://records.example/app/";

    private Context context = null;


    private Intent speechRecognizerIntent;
    private SpeechRecognizer speechRecognizer;
    private LinearLayout layout;
    private Timer timer;
    private RelativeLayout.LayoutParams params;
    private AudioManager audioManager;
    /**
     * Set once the page calls PageReady or IsAndroidReady. It gates cobaClick1, cobaClick2 and the
     * Start and Stop methods, but not the two Promedika start and stop methods.
     */
    private boolean boolPromedika;
    private boolean boolSpeechRecoqnitionActive;
    /**
     * True while the page wants continuous listening. Every delayed restart checks it before
     * calling startListening. The stop methods clear it, and so does any error that no other
     * onError branch handles.
     */
    private boolean boolSpeechRecoqnitionRequest;
    private String language_primary;
    private String language_alternate;
    /**
     * Wall-clock milliseconds of the latest start or stop; onError logs the time elapsed since
     * then.
     */
    private long startListeningTime;
    private Button btnVoice;
    private int intWidth,intHeight;
    private GLSurfaceView glView;
    /**
     * Newest partial transcript, with single quotes already swapped for double quotes. It is sent
     * to the page when the next session becomes ready or after a no-match error, and cleared on
     * each start and stop.
     */
    private String lastResult;
    /**
     * Built while the activity is constructed on the main thread, so the runnables posted to it
     * run on the main looper.
     */
    private Handler mainHandler = new Handler();
    private String text;

    private StringBuilder stringBuilder = new StringBuilder();
    private Integer timerCounter;
    private boolean performingSpeechSetup = true;
    private WebView webView = null;
    private WebSettings webSettings = null;

    private int ERROR_TIMEOUT = 8000;
    private int AUDIO_BEEP_DISABLED_TIMEOUT = 30000;
    private int MAX_PAUSE_TIME = 500;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context=this;


        // Screen size in pixels, used below as the fixed width and height of the WebView.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        intWidth = displayMetrics.widthPixels;
        intHeight = displayMetrics.heightPixels;

        // One Timer thread runs every delayed restart. Its tasks only post to mainHandler, so the
        // recognizer is still driven from the main thread.
        this.timer = new Timer();

        //Added for Speech recoqnition code block

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
            checkPermission();
        }
        this.boolPromedika=false;
        this.boolSpeechRecoqnitionActive=false;
        this.boolSpeechRecoqnitionRequest=false;
        this.language_primary="id_ID";
        this.language_alternate="en_US,id_JV";
        this.lastResult="";
        // One recognizer and one intent are reused for every restart; both are released in
        // onDestroy.
        this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        this.speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        this.speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // "id_ID" is both the requested language and the preference; the alternate string, with
        // two comma-separated tags, is given as the supported languages.
        this.speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, this.language_primary);
        this.speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, this.language_primary);
        this.speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, this.language_alternate);
        // Partial results feed onPartialResults, which keeps lastResult current between final
        // results.
        this.speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        this.speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SECURE, this.ERROR_TIMEOUT); // Setting the ERROR_TIMEOUT
        this.speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.infotama.nucleus");
        this.speechRecognizer.setRecognitionListener(new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.e("myapp.speech", "onReadyForSpeech");
            boolSpeechRecoqnitionActive=true;
            // After 10 ms this sends whatever lastResult holds, even an empty string, to the page
            // and clears it. A partial such as "halo" left over from the previous session is
            // delivered just as the new session starts.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl("javascript:PromedikaSpeechRecoqnitionResult('"+lastResult+"')");
                            lastResult="";
                        }
                    });
                }
            }, 10);
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.e("myapp.speech", "onBeginningOfSpeech");
            boolSpeechRecoqnitionActive=true;
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.e("myapp.speech", buffer.toString());
        }

        @Override
        public void onEndOfSpeech() {
            Log.e("myapp.speech", "onEndOfSpeech");
            boolSpeechRecoqnitionActive=false;
        }

        @Override
        public void onError(int errorCode) {
            // Only used in the log lines below.
            long milisecondsFromStart = System.currentTimeMillis()-startListeningTime;
            // A client error is only logged. The request flag stays set, but this branch schedules
            // no restart.
            if (errorCode == SpeechRecognizer.ERROR_CLIENT) {
                Log.e("myapp.speech", "onError : 5 ( ERROR_CLIENT  ) , duration From start : " + String.valueOf(milisecondsFromStart));
            }
            else if (errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                Log.e("myapp.speech", "onError : 6 ( ERROR_SPEECH_RECOQNITION_TIMEOUT  ) , duration From start : " + String.valueOf(milisecondsFromStart));
                // A speech timeout ends the session, so listening resumes after 100 ms if it is
                // still requested.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if(boolSpeechRecoqnitionRequest) {
                                    speechRecognizer.startListening(speechRecognizerIntent);
                                    startListeningTime=System.currentTimeMillis();
                                }
                            }
                        });
                    }
                }, 100);

            }
            else if (errorCode == SpeechRecognizer.ERROR_NO_MATCH && boolSpeechRecoqnitionRequest) {
                Log.e("myapp.speech", "onError : 7 ( ERROR_NO_MATCH ) , duration From start : " + String.valueOf(milisecondsFromStart));
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(boolSpeechRecoqnitionRequest) {
                                    if (!lastResult.trim().isEmpty()){
                                        webView.loadUrl("javascript:PromedikaSpeechRecoqnitionResult('" + lastResult + "')");
                                        lastResult = "";
                                    }
                                    speechRecognizer.startListening(speechRecognizerIntent);
                                    startListeningTime=System.currentTimeMillis();
                                }
                            }
                        });
                    }
                }, 200);
            }
            else if (errorCode == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                Log.e("myapp.speech", "onError : 8 ( ERROR_RECOGNIZER_BUSY ) , duration From start : " + String.valueOf(milisecondsFromStart));
                // A busy recognizer gets the longest wait, 800 ms, before the next start attempt.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(boolSpeechRecoqnitionRequest) {
                                    speechRecognizer.startListening(speechRecognizerIntent);
                                    startListeningTime=System.currentTimeMillis();
                                }
                            }
                        });
                    }
                }, 800);
            }
            else {
                // Any other error ends continuous mode, and the page has to call a start method
                // again.
                boolSpeechRecoqnitionRequest=false;
            }
        }

        @Override
        public void onResults(Bundle results) {
            boolean boolResult=true;
            // A null bundle, a missing key, a null or empty list, or a blank first entry each skip
            // delivery. The restart below is scheduled in every case.
            if(results==null ||
                    (!results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) ||
                    (results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) == null) ||
                    (results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).size() == 0) ||
                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0).trim().isEmpty()){
                boolResult=false;
            }
            if (boolResult) {
                // Only the top hypothesis, at index 0, is used.
                String text = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                Log.e("myapp.speech", text);
                // Single quotes become double quotes so the text cannot close the single-quoted
                // JavaScript string built next; for example it's becomes it"s.
                text = text.replaceAll("'","\"");
                // A final result that arrives after a stop is dropped. Otherwise it replaces any
                // pending partial, so lastResult is cleared.
                if(boolSpeechRecoqnitionRequest) {
                    webView.loadUrl("javascript:PromedikaSpeechRecoqnitionResult('" + text + "')");
                    lastResult = "";
                }
            }
            // A final result stops the recognizer, so listening is restarted while still requested
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (boolSpeechRecoqnitionRequest) {
                                speechRecognizer.startListening(speechRecognizerIntent);
                                startListeningTime = System.currentTimeMillis();
                            }
                        }
                    });
                }
            }, 200);

        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            boolean boolResult=true;
            // Same checks as onResults. An empty partial leaves the previous lastResult in place.
            if(partialResults==null ||
                    (!partialResults.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) ||
                    (partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) == null) ||
                    (partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).size() == 0) ||
                    partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0).trim().isEmpty()){
                boolResult=false;
            }

            if (boolResult) {
                String text = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                text = text.replaceAll("'","\"");
                // Overwrites rather than appends, so only the newest partial hypothesis is kept.
                lastResult = text;
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {}
    });

        try {
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e) {

        }
        // The layout must be set before findViewById can return the WebView below.
        setContentView(R.layout.activity_webview);


        this.webView = findViewById(R.id.webview);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.webView.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(context));
        // Lets pages load over https also load http subresources.
        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        this.webSettings = this.webView.getSettings();
        this.webSettings.setDefaultTextEncodingName("utf-8");
        this.webSettings.setSupportMultipleWindows(true);

        // JavaScript is needed both for the page and for the javascript: URLs and the Android
        // bridge used below.
        this.webSettings.setDomStorageEnabled(true);
        this.webSettings.setJavaScriptEnabled(true);

        this.webSettings.setLoadWithOverviewMode(true);

        this.webSettings.setBuiltInZoomControls(true);
        this.webSettings.setSupportZoom(true);
        this.webSettings.setUseWideViewPort(true);


        // Pins the WebView to the top of its parent at the screen size measured at creation time.
        this.params = new RelativeLayout.LayoutParams(intWidth,intHeight);
        this.params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.webView.setLayoutParams(this.params);


        this.webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView; returning true stops the system
                // from opening another app for it.
                view.loadUrl(url);
                return true;
            }
        });


        this.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onPermissionRequest(PermissionRequest request)
            {
                // All requested resources are granted only when the requesting origin matches
                // APP_URL by scheme, host and port; every other origin is denied.
                if (isAppOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                getWindow().setTitle(title);
            }


            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
                // Returning true marks the message as handled after it is logged.
                Log.e("myapp.speech", cmsg.message() + " -- From line "+ cmsg.lineNumber() + " of "+ cmsg.sourceId());
                return true;
            }

                                                                });
        // Exposed to page scripts as window.Android. These methods run on a WebView background
        // thread, which is why the recognizer and WebView calls are posted to mainHandler.
        this.webView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void PageReady(String strData)
            {
                // PageReady and IsAndroidReady do the same thing. Each tells the page through
                // AndroidReady that native code is ready and marks the page ready, falling back to
                // not ready if the call throws a NullPointerException.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.loadUrl("javascript:AndroidReady('')");
                            boolPromedika=true;
                        }catch (NullPointerException npe) {
                            boolPromedika=false;
                        }

                        Log.e("myapp.speech", (boolPromedika?"promedika" : "default"));
                    }
                });

            }

            @JavascriptInterface
            public void IsAndroidReady(String strData)
            {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.loadUrl("javascript:AndroidReady('')");
                            boolPromedika=true;
                        }catch (NullPointerException npe) {
                            boolPromedika=false;
                        }

                        Log.e("myapp.speech", (boolPromedika?"promedika" : "default"));
                    }
                });

            }


            @JavascriptInterface
            public void cobaClick1(String strData)
            {
                if(boolPromedika) {
                    Log.e("myapp.speech", "cobaClick1");

                    // The flag is set on the bridge thread before posting, so a second call that
                    // arrives before the runnable runs is ignored. Two quick calls give a single
                    // startListening. StartSpeechRecoqnition below works the same way.
                    if (!boolSpeechRecoqnitionRequest) {
                        boolSpeechRecoqnitionRequest=true;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startListeningTime = System.currentTimeMillis();
                                speechRecognizer.startListening(speechRecognizerIntent);
                                lastResult = "";
                            }
                        });
                    }

                }
            }

            @JavascriptInterface
            public void cobaClick2(String strData)
            {
                if(boolPromedika) {
                    Log.e("myapp.speech", "cobaClick2");
                    // The flag is cleared at once, so any restart task already on the Timer sees
                    // false and does nothing.
                    boolSpeechRecoqnitionRequest=false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            speechRecognizer.stopListening();
                            lastResult = "";
                        }
                    });
                }
            }


            @JavascriptInterface
            public void StartSpeechRecoqnition(String strData)
            {
                if(boolPromedika) {
                    Log.e("myapp.speech", "StartSpeechRecoqnition");

                    if (!boolSpeechRecoqnitionRequest) {
                        boolSpeechRecoqnitionRequest=true;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startListeningTime = System.currentTimeMillis();
                                speechRecognizer.startListening(speechRecognizerIntent);
                                lastResult = "";
                            }
                        });
                    }

                }
            }

            @JavascriptInterface
            public void StopSpeechRecoqnition(String strData)
            {
                if(boolPromedika) {
                    Log.e("myapp.speech", "StopSpeechRecoqnition");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike cobaClick2, this method clears the flag only when the posted
                            // runnable runs on the main thread.
                            boolSpeechRecoqnitionRequest=false;
                            startListeningTime = System.currentTimeMillis();
                            speechRecognizer.stopListening();
                            lastResult = "";
                        }
                    });

                }
            }

            @JavascriptInterface
            public void PromedikaSpeechRecoqnitionStart(String strData)
            {
                    // Unlike StartSpeechRecoqnition, this checks neither boolPromedika nor the
                    // current flag, so each call posts its own startListening.
                    boolSpeechRecoqnitionRequest=true;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startListeningTime = System.currentTimeMillis();
                            speechRecognizer.startListening(speechRecognizerIntent);
                            lastResult = "";
                        }
                    });
            }

            @JavascriptInterface
            public void PromedikaSpeechRecoqnitionStop(String strData)
            {
                // Like cobaClick2, but it does not require the page to be marked ready.
                boolSpeechRecoqnitionRequest=false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        speechRecognizer.stopListening();
                        lastResult = "";
                    }
                });
            }

        }, "Android");


        // The bridge is registered before this first load so page scripts can find window.Android
        // as soon as the page runs.
        this.webView.loadUrl(APP_URL);
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    }
    private void checkPermission() {
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},RecordAudioRequestCode);
    }
    private static boolean isAppOrigin(Uri origin) {
        if (origin == null) {
            return false;
        }
        Uri app = Uri.parse(APP_URL);
        return app.getScheme().equalsIgnoreCase(origin.getScheme())
                && app.getHost().equalsIgnoreCase(origin.getHost())
                && app.getPort() == origin.getPort();
    }
    @Override
    public void onBackPressed() {
        // Back navigation is disabled
    }

    @Override
    protected void onDestroy() {
        // The recognizer is stopped and released. Cancelling the timer discards restart tasks that
        // have not started yet.
        speechRecognizer.stopListening();
        speechRecognizer.destroy();
        timer.cancel();
        Log.e("myapp.speech", "onDestroy");
        super.onDestroy();
    }
}
