/*
 * Helpers that let tests run the app's asynchronous work to completion under Robolectric. waitFor
 * pumps the main looper while real time passes, so background replies and delayed messages both
 * get through. started and caller build activities the way the app would open them. call turns a
 * GalvaRixManager.ResultCallback into a Reply by blocking on a latch until the answer arrives.
 */
package app.galvarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;


/** Opens pages the way the app does and waits for what runs on other threads. */
public final class Pages {

    private Pages() {
    }

    /**
     * Runs the main looper until the condition holds (30 s at most), its clock going with real
     * time, so that delayed messages (a page's retry while the start is still fetching) run too.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 1500 rounds of 20 ms give the 30 s bound. Each round moves the looper clock by the same
        // 20 ms that real time passes, so delayed messages fall due in step with background work.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // Sleeping gives threads outside the looper time to deliver their results between
                // looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait is turned into an unchecked exception, so the caller needs
                // no throws clause.
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs anything posted during the last round before the condition is checked
        // for the last time; if it still fails, the assertion reports "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The activity the given one started last, built and shown. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        // The shadow hands out each started intent only once. A null intent or one for another
        // class fails the assertion, with the intent as the message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        // The activity is built from the same intent, so it sees the extras its starter put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A screen of the app to open pages from. */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is false when the view or any of its ancestors is not visible, so this also
        // catches hidden parents.
        return view != null && view.isShown();
    }

    /** The answer of one backend request. */
    public static final class Reply {
        /**
         * These fields are written by the callback and read only after the latch opens.
         */
        public boolean ok;
        public int code;
        public Object body;

        public JSONObject json() {
            // This throws ClassCastException when the body is an array or a string.
            return (JSONObject) body;
        }
    }

    /** Sends a request through the given call and waits for its answer. */
    public static Reply call(Consumer<GalvaRixManager.ResultCallback> request) throws InterruptedException {
        final Reply reply = new Reply();
        // Counting the latch down in the callback makes the fields written just before it visible
        // to the waiting thread.
        final CountDownLatch done = new CountDownLatch(1);
        request.accept(new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(boolean ok, int code, Object body, Map<String, String> headers) {
                reply.ok = ok;
                reply.code = code;
                reply.body = body;
                done.countDown();
            }
        });
        // If no answer comes within 10 s, the test fails with "no answer" instead of hanging.
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        return reply;
    }
}
