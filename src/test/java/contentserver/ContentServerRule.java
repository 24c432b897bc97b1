package contentserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Runs the content server stand-in over stubs/contentserver/packs on 127.0.0.1 for a test (or the start command)
 * and points OkGo's setting content.server at it: {@code @Rule public ContentServerRule contentServer = new
 * ContentServerRule();}
 */
public class ContentServerRule extends ExternalResource {

    /**
     * Resolves against the basedir property when the build sets it, else against the working
     * directory.
     */
    public static final File PACKS = new File(System.getProperty("basedir", "."), "stubs/contentserver/packs");

    private ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = ContentServer.start(PACKS);
        // Set only after start(), since address() needs the running server.
        System.setProperty(OkGo.CONTENT_SERVER_PROPERTY, server.address());
    }

    @Override
    protected void after() {
        stop();
        // Cleared after the stop, so later tests do not reach a dead address.
        System.clearProperty(OkGo.CONTENT_SERVER_PROPERTY);
    }

    /** Stops the server; content.server still points at it, so requests now fail as with a host that is down. */
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (downloads call back on it), at most ten seconds. */
    public static boolean idleMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep: about ten seconds, plus the time spent idling.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so the result reflects the last idle round.
        return condition.getAsBoolean();
    }
}
