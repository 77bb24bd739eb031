/*
 * Gives each Robolectric test a running BackendServer and helpers that drive the app like a user:
 * launch and open activities, follow the intents they start, fill and submit the login form, and
 * wait on the main looper for server replies. backendAnswers swaps the backend for a fixed-reply
 * HttpServer on the same port, and stopServer shuts down whichever of the two is running.
 */
package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Runs the app as its user does, against a fresh backend from stubs/ for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected BackendServer server;
    /**
     * Set only by backendAnswers. A non-null value means the BackendServer is already stopped and
     * this server holds the port.
     */
    private HttpServer replacement;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
    }

    @After
    public void stopServer() {
        // Stops only the server that is running, because the BackendServer was already stopped
        // when a replacement took its port.
        if (replacement != null) {
            replacement.stop(0);
        } else {
            server.stop();
        }
    }

    /** From here on the backend answers every request with this status and body, as a failing server does. */
    protected void backendAnswers(int status, String body) throws IOException {
        // The port must be freed before the replacement can bind to it.
        server.stop();
        replacement = HttpServer.create(new InetSocketAddress("localhost", BackendServer.PORT), 0);
        replacement.createContext("/api/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so backendAnswers(500, "") sends a
            // 500 with no body.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        replacement.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run, as replies from the server arrive, until done holds. */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        // Runs at most 250 rounds of 20 ms, about five seconds, and each round lets queued
        // callbacks such as Retrofit replies run on the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a condition met on the last round
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next activity the app started, which must be of the given class (null: any). */
    protected static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        // peek waits without consuming anything; getNext then removes the intent, so the next call
        // sees the following start.
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (screen != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume, so its onCreate has already
        // run when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the activity the intent names, as Android does for a started intent. */
    protected static Activity open(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        return open(screen, started(screen));
    }

    /** The manifest's launcher activity, started as the device's launcher does. */
    protected static Activity launch() throws Exception {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    protected static void submitLogin(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    /** From the app's start through the login screen to the home screen. */
    protected static MainActivity login() throws Exception {
        launch();
        // The launcher activity is expected to start LoginActivity when no token is stored.
        submitLogin(follow(LoginActivity.class), "budi", "rahasia");
        return follow(MainActivity.class);
    }
}
