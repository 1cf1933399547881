/*
 * Runs a service's work on one HandlerThread named after its class. Events from EventCenter and
 * jobs from submitDoWhat are queued on it as messages, so doExecuteEvent and doExecuteDoWhat run
 * one at a time, in arrival order, off the main thread. onCreate starts the thread before
 * registering and calling doCreate. onDestroy unregisters, calls doDestroy, then quits the looper.
 */
package com.core.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.content.Intent;
import android.os.Message;

import roboguice.service.RoboService;

/**
 * Injecting service with a worker thread: the events sent to its location and the jobs given to
 * {@link #submitDoWhat(DoWhat)} run there, in {@link #doExecuteEvent(BaseEvent)} and
 * {@link #doExecuteDoWhat(DoWhat)}.
 */
public abstract class BaseService extends RoboService implements MessageSendListener {

    /**
     * These codes tell handleMessage which cast to apply; any code other than WHAT_EVENT falls to
     * the DoWhat branch.
     */
    private static final int WHAT_EVENT = 1;
    private static final int WHAT_DO_WHAT = 2;

    private HandlerThread workerThread;
    private Handler worker;

    private final EventCenter.Receiver receiver = new EventCenter.Receiver() {
        @Override
        public void receive(BaseEvent event) {
            // Hands the event from EventCenter's delivery thread to the worker, so a slow
            // doExecuteEvent does not hold up other receivers.
            worker.obtainMessage(WHAT_EVENT, event).sendToTarget();
        }
    };

    public static Location findLocation(Class<?> cls) {
        return BaseActivity.findLocation(cls);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread(getClass().getSimpleName());
        workerThread.start();
        // Must be created before register below, because receive posts to it as soon as an event
        // arrives.
        worker = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_EVENT) {
                    doExecuteEvent((BaseEvent) msg.obj);
                } else {
                    doExecuteDoWhat((DoWhat) msg.obj);
                }
            }
        };
        EventCenter.register(findLocation(getClass()), receiver);
        doCreate();
    }

    @Override
    public void onDestroy() {
        EventCenter.unregister(receiver);
        doDestroy();
        // Quitting drops messages still queued rather than running them.
        workerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void doCreate();

    protected abstract void doDestroy();

    protected void doExecuteEvent(BaseEvent event) {
    }

    protected void doExecuteDoWhat(DoWhat doWhat) {
    }

    public void submitDoWhat(DoWhat doWhat) {
        // Only valid between onCreate and onDestroy; before onCreate the worker is still null.
        worker.obtainMessage(WHAT_DO_WHAT, doWhat).sendToTarget();
    }

    @Override
    public void sendEvent(BaseEvent event) {
        EventCenter.send(event);
    }
}
