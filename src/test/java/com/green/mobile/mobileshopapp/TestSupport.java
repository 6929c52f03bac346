package com.green.mobile.mobileshopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.green.mobile.mobileshopapp.config.AppConfig;
import com.green.mobile.mobileshopapp.main.ActMain;
import com.green.mobile.mobileshopapp.main.AppFlags;
import com.green.mobile.mobileshopapp.utility.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the API stand-in (stubs/api-server.js) while the tests need it, and waits for the app's
 * network answers on the main looper.
 */
public final class TestSupport {

    /**
     * The Node process started from here, or null if none is running; fixedAnswer is
     * answerAllWith's in-JVM server.
     */
    private static Process standIn;
    private static HttpServer fixedAnswer;

    private TestSupport() {
    }

    public static synchronized void startApi() throws Exception {
        // Any fixed-body server is stopped first, so the port is free and apiAnswers does not take
        // it for the real server.
        if (fixedAnswer != null) {
            stopApi();
        }
        // Anything already listening counts, so a Node process from an earlier call is reused
        // rather than started again.
        if (apiAnswers()) {
            return;
        }
        standIn = new ProcessBuilder("node", "stubs/api-server.js").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        final Process started = standIn;
        // Ends the process when the JVM exits, even if no test calls stopApi.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // Polls up to 100 times with 100 ms sleeps: about ten seconds, plus each connect attempt's
        // timeout.
        for (int i = 0; i < 100 && !apiAnswers(); i++) {
            Thread.sleep(100);
        }
        if (!apiAnswers()) {
            throw new IllegalStateException("the API stand-in did not start");
        }
    }

    public static synchronized void stopApi() throws Exception {
        if (fixedAnswer != null) {
            fixedAnswer.stop(0);
            fixedAnswer = null;
        }
        if (standIn != null) {
            standIn.destroy();
            // Waiting for the exit releases the port before answerAllWith binds it; binding while
            // Node still listens would throw.
            standIn.waitFor();
            standIn = null;
        }
    }

    /** In the stand-in's place, answers every API request with this body until startApi runs. */
    public static synchronized void answerAllWith(final String body) throws Exception {
        stopApi();
        fixedAnswer = HttpServer.create(new InetSocketAddress("127.0.0.1", 3000), 0);
        // Context "/" matches every path, so each endpoint gets the same body with status 200.
        fixedAnswer.createContext("/", exchange -> {
            // Content-Length is the UTF-8 byte count, not the character count, so non-ASCII bodies
            // are sent whole.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixedAnswer.start();
    }

    /**
     * Only checks that a TCP connect succeeds within 200 ms; it sends no HTTP request.
     */
    private static boolean apiAnswers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 3000), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Clears what the app keeps per process, as a fresh start would find it. */
    public static void freshProcess() throws Exception {
        AppFlags.isLoaded = false;
        AppConfig.config = null;
        // lastClickTime is private, so it is reset by reflection; at 0, the next isDoubleClick
        // call is accepted whatever the clock shows.
        Field lastClick = AppUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // Undoes any test that took Play services away.
        ShadowGoogleApiAvailability.availability = ConnectionResult.SUCCESS;
    }

    public static void grantAll() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each step, so one that is already true returns without
        // moving the clock. Each step advances the looper clock by 100 ms and sleeps 20 ms of real
        // time so network threads can answer; 300 steps allow 30 s of looper time.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps it for the
        // caller.
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets a second tap through AppUtils.isDoubleClick. */
    public static void pauseBetweenTaps() {
        // 1500 ms of looper time is more than the 1000 ms isDoubleClick allows between accepted
        // taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** ActMain as the splash opens it, with its product list loaded from the stand-in. */
    public static ActMain startMain() throws Exception {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), ActMain.class));
    }

    public static ActMain startMain(Intent intent) throws Exception {
        // setup takes the activity through create, start, post-create, resume and visible.
        ActMain main = Robolectric.buildActivity(ActMain.class, intent).setup().get();
        final ListView products = (ListView) main.findViewById(R.id.lvProducts);
        // A layout without the list skips the wait instead of failing.
        if (products != null) {
            waitFor("the product list", () -> products.getAdapter() != null);
        }
        return main;
    }

    /** A tap on a drawer item, as NavigationView hands it on. */
    public static void chooseDrawerItem(ActMain main, int itemId) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nvViewLeft);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // Idling runs work that the item's listener posted, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on an item of the toolbar's menu, as the current fragment filled it. */
    public static void chooseMenuItem(ActMain main, int itemId) {
        // Pending work runs first so the toolbar menu matches the current fragment;
        // performIdentifierAction returns false when no such item can be performed.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertTrue("menu item shown", toolbar.getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment content(ActMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /**
     * A tapped link whose page fails, then one whose picture fails but page loads, as WebView
     * reports them to the screen's client: the loading dialog ends both times, one toast in all.
     */
    public static void linkFailsThenLoads(WebView webView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        int toasts = ShadowToast.shownToastCount();
        client.shouldOverrideUrlLoading(webView, "http://links.example/gone");
        // After the first link, the latest dialog is the loading dialog; the second link must show
        // this same object again.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onReceivedError(webView, request("http://links.example/gone", true), NOT_FOUND);
        client.onPageFinished(webView, "http://links.example/gone");
        assertFalse(loading.isShowing());

        client.shouldOverrideUrlLoading(webView, "http://links.example/page");
        assertTrue(loading.isShowing());
        // isForMainFrame false marks this error as belonging to a sub-resource of the page, not
        // the page itself.
        client.onReceivedError(webView, request("http://links.example/picture.png", false), NOT_FOUND);
        client.onPageFinished(webView, "http://links.example/page");
        assertFalse(loading.isShowing());
        // Exactly one toast across both links, so the two errors are not both reported by toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /**
     * The error handed to the client for both failures, coded as a host lookup failure.
     */
    private static final WebResourceError NOT_FOUND = new WebResourceError() {
        @Override
        public int getErrorCode() {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }

        @Override
        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    /**
     * Minimal request for onReceivedError: only the URL and the main-frame flag vary, and it is a
     * GET with a gesture, no redirect and no headers.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    public static AlertDialog latestDialog() {
        // Null when no alert dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the dismissal that the button posts, so the caller sees the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
