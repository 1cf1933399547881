/*
 * Checks how RoboGuice-injected services route events. An event sent to a service's location
 * reaches only that service, while Location.any reaches every created service. ShelfService queues
 * the code of each event it executes. ReaderService subclasses it only to get a location of its
 * own.
 */
package com.core.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.inject.Stage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDeliveryTest {

    public static class ShelfService extends BaseService {
        /**
         * A blocking queue, because the test polls with timeouts while events are executed apart
         * from the sending call.
         */
        final BlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();

        @Override
        protected void doCreate() {
        }

        @Override
        protected void doDestroy() {
        }

        @Override
        protected void doExecuteEvent(BaseEvent event) {
            received.add(event.getWhat());
        }
    }

    public static class ReaderService extends ShelfService {
    }

    @Before
    public void injector() {
        Application app = RuntimeEnvironment.getApplication();
        // Services are injected when created, so the base injector must be in place before each
        // test builds them.
        RoboGuice.setBaseApplicationInjector(app, Stage.DEVELOPMENT, RoboGuice.newDefaultRoboModule(app));
    }

    @Test
    public void anEventReachesOnlyTheComponentAtItsLocationAndAnyReachesAll() throws Exception {
        ShelfService shelf = Robolectric.buildService(ShelfService.class).create().get();
        ReaderService reader = Robolectric.buildService(ReaderService.class).create().get();

        // Event 7 is addressed to the reader's location while the shelf sends it.
        shelf.sendEvent(new BaseEvent(BaseService.findLocation(ReaderService.class), 7));
        assertEquals(Integer.valueOf(7), reader.received.poll(5, TimeUnit.SECONDS));

        shelf.sendEvent(new BaseEvent(Location.any, 8));
        assertEquals(Integer.valueOf(8), reader.received.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(8), shelf.received.poll(5, TimeUnit.SECONDS));
        // After the broadcast, the shelf has nothing more queued. In particular it never got event
        // 7, which was addressed to the reader.
        assertNull(shelf.received.poll(200, TimeUnit.MILLISECONDS));
    }
}
