/*
 * Runs the SDK entry point under Robolectric. SDKMain.init takes a host activity, and loadMainInfo
 * then starts SDKActivity, which writes sdkcore.jar to its cache and hosts a WebView whose back
 * key walks the page history before it closes the screen. Other tests check that
 * SDKNoNetworkActivity closes when it has no layout, that an HTTP post to a silent server gives
 * up, that loadMainInfo and a null init are refused, that CrashHandler does not chain to itself,
 * and that the error log replaces a file with an odd name. The tests share AppContext's static
 * fields, which init sets.
 */
package cn.uc.un.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.http.HttpSender;
import cn.uc.un.sdk.common.log.LogConfig;
import cn.uc.un.sdk.common.log.LogFileManager;
import cn.uc.un.sdk.common.log.LogType;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.crash.CrashHandler;
import cn.uc.un.sdk.ui.SDKActivity;
import cn.uc.un.sdk.ui.SDKNoNetworkActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDKMainTest {

    @Test
    public void loadMainInfoOpensTheSdkScreen() {
        // setup() takes the host through create, start and resume, so it can start SDKMain's
        // screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SDKMain.init(host));
        assertTrue(SDKMain.loadMainInfo());

        // The shadow recorded the intent that loadMainInfo started. Building SDKActivity from that
        // same intent gives it whatever extras SDKMain put there.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), started.getComponent().getClassName());

        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, started).setup().get();
        assertFalse(screen.isFinishing());
        // Creating the screen writes the core jar into the cache directory.
        assertTrue(new File(screen.getCacheDir(), "sdkcore.jar").exists());
        // The WebView is found by walking the view tree, so the test does not depend on its id.
        WebView webView = findWebView(screen.getWindow().getDecorView());
        assertNotNull(webView);

        // With two history entries canGoBack is true. A back press must then go back one page,
        // counted once by the shadow, and must not finish the screen.
        shadowOf(webView).pushEntryToHistory("http://page.example/one");
        shadowOf(webView).pushEntryToHistory("http://page.example/two");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // Once the history is empty, the first back press leaves the screen open and only a second
        // press finishes it.
        while (webView.canGoBack()) {
            webView.goBack();
        }
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theNoNetworkScreenWithoutALayoutFromTheCoreCloses() {
        // Before init, the no-network screen closes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(SDKNoNetworkActivity.class).setup().get().isFinishing());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SDKMain.init(host));
        assertTrue(SDKMain.loadMainInfo());
        // Setting up SDKActivity loads the core, which is the source of any no-network layout.
        Robolectric.buildActivity(SDKActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // the core stand-in has no no-network layout
        assertTrue(Robolectric.buildActivity(SDKNoNetworkActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aServerThatNeverAnswersFailsTheRequestWithinItsTimeout() throws Exception {
        assertTrue(SDKMain.init(Robolectric.buildActivity(Activity.class).setup().get()));
        // Port 0 picks a free port, and the backlog of 1 is on loopback only. The socket never
        // accepts or answers, so the post can only end through its own timeouts.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            final HttpSender sender = new HttpSender(RuntimeEnvironment.getApplication());
            // Posting on another thread lets join bound the wait. A post with no timeout would
            // leave the thread alive after 45 s, and the assertion would fail instead of the test
            // hanging.
            Thread request = new Thread(() -> {
                try {
                    sender.post(url, "{}".getBytes());
                } catch (IOException e) {
                    // the failure is what is awaited
                }
            });
            request.start();
            request.join(45000);
            assertFalse(request.isAlive());
        }
    }

    @Test
    public void loadMainInfoBeforeInitIsRefused() {
        // Clears the fields init sets, so the refusal does not depend on whether another test ran
        // init first.
        AppContext.parentContext = null;
        AppContext.applicationContext = null;
        AppContext.isInit = false;
        assertFalse(SDKMain.loadMainInfo());
        // init(null) must return false and must leave parentContext unset.
        assertFalse(SDKMain.init(null));
        assertNull(AppContext.parentContext);
    }

    /**
     * Depth first, in child order: returns the first WebView found, or null when the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void crashHandlerInitTwiceDoesNotChainToItself() throws Exception {
        // The default uncaught-exception handler is JVM-wide, and init replaces it. Restoring it
        // in finally keeps this test from leaking the handler into later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            CrashHandler handler = CrashHandler.getInstance();
            handler.init(RuntimeEnvironment.getApplication());
            // A second init would find the handler itself installed as the default. If it stored
            // that as its next handler, a crash would loop back into the same handler. The private
            // field is read by reflection.
            handler.init(RuntimeEnvironment.getApplication()); // the SDK screen opened a second time
            Field next = CrashHandler.class.getDeclaredField("defaultHandler");
            next.setAccessible(true);
            assertTrue(next.get(handler) != handler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void errorLogWithStrayFileInLogDirIsWritten() throws Exception {
        assertTrue(SDKMain.init(RuntimeEnvironment.getApplication()));
        // Resetting the flag makes the next error check the log directory again.
        LogConfig.cleaned = false;
        File dir = new File(LogFileManager.getLogDir(LogType.ERROR));
        dir.mkdirs();
        assertTrue(new File(dir, "error_notadate.log").createNewFile());
        // Afterwards only one file may remain: the odd-named file is gone, and the new file is
        // named error_ followed by twelve digits.
        SDKLogger.error("m", "f", "meth", "msg", null, 102);
        String[] names = dir.list();
        assertEquals(1, names.length);
        assertTrue(names[0].matches("error_\\d{12}\\.log"));
    }
}
