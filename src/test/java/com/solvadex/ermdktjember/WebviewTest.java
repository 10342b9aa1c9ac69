/*
 * Drives the Webview screen through the channels a page and the speech service use. Bridge methods
 * are called by reflection on the object registered as "Android", and recognizer callbacks are
 * fired through Robolectric's speech recognizer shadow. Replies are read as the WebView's last
 * loaded javascript: URL. Replies come on timers, so tests call settle to pass real time and drain
 * the main looper before checking. Restarts are detected by planting a marker intent with
 * forgetStart and seeing whether a later start replaced it.
 */
package com.solvadex.ermdktjember;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

    private static final String APP_URL = "https://records.example/app/";

    /**
     * Marker intent; started() compares it by identity, so only a different Intent object counts
     * as a restart.
     */
    private final Intent probe = new Intent("probe");
    private Webview activity;
    private WebView webView;
    private ShadowSpeechRecognizer recognizer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Webview.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        // The recognizer Webview created during setup is the latest one, so this shadow records
        // the calls the screen makes on it.
        recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** The page calls the bridge that Webview registered as "Android". */
    private void page(String call) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        // Looks the method up by name with one String parameter, so a bridge method with another
        // signature throws NoSuchMethodException here; setAccessible lets the call through even if
        // the bridge's class is not public.
        Method method = bridge.getClass().getMethod(call, String.class);
        method.setAccessible(true);
        method.invoke(bridge, "");
        // With 0 ms, only tasks the call has already posted to the main thread run.
        settle(0);
    }

    /** Webview answers through a Timer that posts to the main thread. */
    private static void settle(long millis) throws InterruptedException {
        // A real sleep, since Timer fires on its own thread after wall-clock time; idle then runs
        // the tasks it posted.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle speech(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    private static String result(String text) {
        // The text sits in single quotes, so the tests expect Webview to swap apostrophes for
        // double quotes: it's here arrives as it"s here.
        return "javascript:PromedikaSpeechRecoqnitionResult('" + text + "')";
    }

    private String url() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Marks the recognizer, so that started() tells whether Webview starts it again. */
    private void forgetStart() {
        ShadowSpeechRecognizer.getLatestSpeechRecognizer().startListening(probe);
    }

    private boolean started() {
        return recognizer.getLastRecognizerIntent() != probe;
    }

    @Test
    public void screenLoadsTheAppAsksForTheMicrophoneAndIgnoresBack() {
        assertEquals(APP_URL, url());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void handshakeAnswersAndroidReady() throws Exception {
        for (String call : new String[] {"PageReady", "IsAndroidReady"}) {
            // Clearing the last URL first makes the assertion prove that this call, not the
            // previous one, produced the reply.
            webView.loadUrl("about:blank");
            page(call);
            assertEquals(call, "javascript:AndroidReady('')", url());
        }
    }

    @Test
    public void pageStartsTheRecognizerWithWebviewsIntent() throws Exception {
        page("PromedikaSpeechRecoqnitionStart");
        Intent intent = recognizer.getLastRecognizerIntent();
        // The intent asks for free-form dictation in id_ID with partial results on.
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals("id_ID", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));

        // After the handshake, both gated start calls must reuse this same Intent object, hence
        // assertSame.
        page("PageReady");
        for (String start : new String[] {"StartSpeechRecoqnition", "cobaClick1"}) {
            // Stopping and planting the probe means the recorded intent only matches again if this
            // start call ran.
            page("PromedikaSpeechRecoqnitionStop");
            forgetStart();
            page(start);
            assertSame(start, intent, recognizer.getLastRecognizerIntent());
        }
    }

    @Test
    public void gatedCallsDoNothingBeforeTheHandshake() throws Exception {
        // Without PageReady, the gated start calls leave the probe in place.
        forgetStart();
        page("StartSpeechRecoqnition");
        page("cobaClick1");
        assertFalse(started());

        // PromedikaSpeechRecoqnitionStart works without the handshake, while the gated stop calls
        // are ignored, so the later result still reaches the page.
        page("PromedikaSpeechRecoqnitionStart");
        page("StopSpeechRecoqnition");
        page("cobaClick2");
        recognizer.triggerOnResults(speech("halo"));
        assertEquals(result("halo"), url());
    }

    @Test
    public void finalResultGoesToThePageAndListeningGoesOn() throws Exception {
        page("PromedikaSpeechRecoqnitionStart");
        forgetStart();
        recognizer.triggerOnResults(speech("it's here"));
        assertEquals(result("it\"s here"), url());
        // 400 ms covers the delay before Webview listens again after a final result.
        settle(400);
        assertTrue(started());
    }

    @Test
    public void emptyOrMissingResultSendsNothing() throws Exception {
        page("PromedikaSpeechRecoqnitionStart");
        recognizer.triggerOnResults(speech(" "));
        recognizer.triggerOnResults(new Bundle());
        // A blank string and a bundle with no result list both leave the start page as the last
        // URL.
        assertEquals(APP_URL, url());
    }

    @Test
    public void partialResultIsSentWhenTheRecognizerIsReadyAgain() throws Exception {
        // No start call is needed: the partial text is held and sent once onReadyForSpeech
        // follows, within 200 ms.
        recognizer.triggerOnPartialResults(speech("halo 'dok'"));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        settle(200);
        assertEquals(result("halo \"dok\""), url());
    }

    @Test
    public void errorsRestartListeningOrLetThePageStartItAgain() throws Exception {
        page("PromedikaSpeechRecoqnitionStart");
        recognizer.triggerOnPartialResults(speech("halo"));
        forgetStart();
        // NO_MATCH sends the held partial text as a result and listening restarts within 400 ms.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        settle(400);
        assertEquals(result("halo"), url());
        assertTrue(started());

        // Speech timeout and busy errors restart too, given the longer 1000 ms wait.
        for (int error : new int[] {SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_RECOGNIZER_BUSY}) {
            forgetStart();
            recognizer.triggerOnError(error);
            settle(1000);
            assertTrue("error " + error, started());
        }

        forgetStart();
        // ERROR_CLIENT is not followed by a restart within 400 ms.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        settle(400);
        assertFalse(started());

        // After a network error the page can still start listening itself once the handshake is
        // done; the probe planted before ERROR_CLIENT is still in place.
        page("PageReady");
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        page("StartSpeechRecoqnition");
        assertTrue(started());
    }

    @Test
    public void stoppedListeningSendsNoResultAndDoesNotRestart() throws Exception {
        page("PageReady");
        // Each stop call follows its own fresh start, and the spoken text is the call's name, so a
        // leaked result would show that name.
        for (String stop : new String[] {"StopSpeechRecoqnition", "cobaClick2", "PromedikaSpeechRecoqnitionStop"}) {
            page("PromedikaSpeechRecoqnitionStart");
            page(stop);
            forgetStart();
            recognizer.triggerOnResults(speech(stop));
            settle(400);
            assertNotEquals(result(stop), url());
            assertFalse(stop, started());
        }
    }

    @Test
    public void closingTheScreenReleasesTheRecognizer() {
        // Uses a second activity so it can be destroyed; the latest recognizer is then the one
        // that activity created.
        Robolectric.buildActivity(Webview.class).setup().destroy();
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void pagePermissionsAreGrantedToTheAppsOriginOnly() {
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        assertEquals("granted", ask(client, "https://records.example"));
        assertEquals("denied", ask(client, "https://other.example"));
        assertEquals("denied", ask(client, null));
    }

    private static String ask(WebChromeClient client, String origin) {
        // One-slot array, since the anonymous PermissionRequest can only capture effectively final
        // locals; it stays null if neither grant nor deny runs.
        String[] answer = {null};
        client.onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return origin == null ? null : Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                answer[0] = "granted";
            }

            @Override
            public void deny() {
                answer[0] = "denied";
            }
        });
        return answer[0];
    }

    @Test
    public void pageTitleBecomesTheWindowTitle() {
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Rekam Medis");
        // onReceivedTitle is fired straight on the client, as if the page had reported that title.
        assertEquals("Rekam Medis", shadowOf(activity.getWindow()).getTitle());
    }
}
