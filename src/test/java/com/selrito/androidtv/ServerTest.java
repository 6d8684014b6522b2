package com.selrito.androidtv;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.selrito.androidtv.util.HttpURL;
import com.syvivel.sports.R;
import com.syvivel.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the tests: the stub server on 127.0.0.1, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public abstract class ServerTest {
    protected static final int WELCOME_CLIP_MILLIS = 1500;
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
        HttpURL.SERVER_URL = server.baseUrl();
        // the host's media player plays the welcome clip (raw/welcome.wav, 1.5 s)
        String clip = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.welcome;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip)),
                new ShadowMediaPlayer.MediaInfo(WELCOME_CLIP_MILLIS, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and real time for the network) until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Advances the main looper's clock by that much, letting the network answer on the way. */
    protected static void runFor(long millis) throws InterruptedException {
        waitFor(() -> false, millis);
    }
}
