/*
 * Tests the application singleton in Robolectric: it loads the saved database config and current
 * user on onCreate, polls the current user's production summary and hands each result to
 * registered listeners on the main thread, and stops polling on request. It also tests
 * ObserverList, which ignores duplicate adds and keeps going when one listener throws. The polling
 * tests start a SqlServerStandIn through StandIn.start, which also points the app's config at its
 * port, and tearDown stops it. Fetches run on another thread and answer on the main looper, so
 * passTimeUntil advances real time and looper time together.
 */
package com.obretix.nice.liangyousoft;

import android.os.Looper;
import android.os.SystemClock;

import com.obretix.nice.liangyousoft.data.DatabaseConfigStore;
import com.obretix.nice.liangyousoft.data.UserStore;
import com.obretix.nice.liangyousoft.data.entities.ProductionSummary;
import com.obretix.nice.liangyousoft.data.entities.User;
import com.obretix.nice.liangyousoft.summary.ObserverList;
import com.obretix.nice.liangyousoft.summary.ProductionSummaryFetcher;
import com.obretix.nice.liangyousoft.summary.ProductionSummaryListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kotlin.Unit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sqlserver.SqlServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    /**
     * The tests read and change this shared instance directly, and the first test relies on it
     * starting with no saved config and no user.
     */
    private final CustomApplication app = CustomApplication.getInstance();
    /**
     * Only the polling tests set this, so it is null otherwise, which is why tearDown checks it
     * first.
     */
    private SqlServerStandIn server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Records what a summary listener receives, and whether it ran on the main thread. */
    static final class Recorder implements ProductionSummaryListener {
        final List<String> calls = new ArrayList<>();
        boolean offMain;

        @Override
        public void onSummary(ProductionSummary s) {
            // The |= keeps the flag set once any single call has run off the main looper, so the
            // final assertion catches even one such delivery.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            // Each summary is recorded as "name feiZai total money", for example "张三 3 42 25.0",
            // so whole deliveries can be compared as strings.
            calls.add(s.userName + " " + s.feiZaiCount + " " + s.totalCount + " " + s.totalMoney);
        }

        @Override
        public void onError(Throwable e) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            // An error goes into the same list, recorded by its message, so it counts as one
            // delivery just as a summary does.
            calls.add(e.getMessage());
        }
    }

    private static User user(String userNo) {
        User user = new User();
        user.userNo = userNo;
        return user;
    }

    /** Lets real and looper time pass together until the condition holds (at most 30 s). */
    private static void passTimeUntil(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, so a condition that never holds fails with "timed
        // out" after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives the background fetch time to run, and idleFor then moves the paused
            // main looper forward 100 ms so delayed callbacks posted to it can fire.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void loadsTheSavedConfigAndKnowsTheCurrentUser() {
        // When nothing is saved, the app returns an empty config rather than null, so its fields
        // can be read. Here host is null.
        assertNotNull("an empty config when none is saved", app.getDatabaseConfig());
        assertNull(app.getDatabaseConfig().host);
        assertNull(app.getCurrentUser());

        DatabaseConfigStore.saveDatabaseConfig(app, StandIn.config(1433, "secret"));
        UserStore.saveUser(app, user("G001"));
        // onCreate is called again by hand so the application reads the values that were just
        // saved.
        app.onCreate();
        // toString joins host:port/database/user/password.
        assertEquals("127.0.0.1:1433/garment/sa/secret", app.getDatabaseConfig().toString());
        assertEquals("G001", app.getCurrentUser().userNo);
    }

    @Test
    public void pollsTodaysSummaryOfTheCurrentUser() throws Exception {
        // Uptime is read before anything starts so the check below can limit how much looper time
        // the first delivery took.
        long t0 = SystemClock.uptimeMillis();
        server = StandIn.start();
        UserStore.saveUser(app, user("G001"));
        Recorder kept = new Recorder();
        Recorder removed = new Recorder();
        app.addSummaryListener(kept);
        app.addSummaryListener(removed);

        // Both listeners were added before the first poll, so both get G001's first summary, and
        // their recorded calls are identical.
        passTimeUntil(() -> !kept.calls.isEmpty());
        assertTrue("the first fetch comes 1 s after start", SystemClock.uptimeMillis() - t0 < 10000);
        assertEquals("张三 3 42 25.0", kept.calls.get(0));
        assertEquals(kept.calls, removed.calls);

        app.removeSummaryListener(removed);
        // G004 has no production today, so the next poll after this switch reaches the kept
        // listener as onError with the message below, while the removed listener stays at one
        // call.
        UserStore.saveUser(app, user("G004"));
        passTimeUntil(() -> kept.calls.size() == 2);
        assertEquals("未查询到数据", kept.calls.get(1));
        assertEquals(1, removed.calls.size());
        // Every delivery to either listener must have been made on the main looper.
        assertTrue(!kept.offMain && !removed.offMain);
    }

    @Test
    public void listenersAreAddedOnceAndOneFailingStopsNoOther() {
        ObserverList<StringBuilder> listeners = new ObserverList<>();
        StringBuilder failing = new StringBuilder();
        StringBuilder other = new StringBuilder();
        listeners.add(failing);
        // A second add of the same instance is ignored, otherwise failing would be appended to
        // twice.
        listeners.add(failing);
        listeners.add(other);
        // forEachListener takes a Kotlin function, which is why the lambda has to return
        // Unit.INSTANCE.
        listeners.forEachListener(sb -> {
            sb.append('x');
            if (sb == failing) {
                // The exception thrown for one listener must not keep the next listener from being
                // called.
                throw new IllegalStateException();
            }
            return Unit.INSTANCE;
        });
        // Idling runs any delivery that was posted to the main looper before the contents are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x", failing.toString());
        assertEquals("x", other.toString());
    }

    @Test
    public void stopEndsPolling() throws Exception {
        server = StandIn.start();
        UserStore.saveUser(app, user("G001"));
        Recorder recorder = new Recorder();
        ObserverList<ProductionSummaryListener> listeners = new ObserverList<>();
        listeners.add(recorder);
        ProductionSummaryFetcher fetcher = new ProductionSummaryFetcher(listeners);
        fetcher.start();
        // The second start must not begin a second polling loop, which would deliver extra
        // summaries.
        fetcher.start();
        passTimeUntil(() -> !recorder.calls.isEmpty());
        fetcher.stop();
        // After stop, 12 s of both clocks pass, and the recorder must still hold only the first
        // delivery.
        long until = SystemClock.uptimeMillis() + 12000;
        passTimeUntil(() -> SystemClock.uptimeMillis() > until);
        assertEquals(1, recorder.calls.size());
    }
}
