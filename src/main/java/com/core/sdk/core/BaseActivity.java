package com.core.sdk.core;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.core.sdk.ui.dialog.LightProgressDialog;

import roboguice.activity.RoboFragmentActivity;

/**
 * Injecting activity: lays out {@link #getContentView()} under the action bar from
 * {@link #onActionBarCreate()}, receives the events sent to its location in
 * {@link #executeEvent(BaseEvent)} (on the event thread), and its own messages in
 * {@link #executeMessage(Message)} (on the UI thread).
 */
public abstract class BaseActivity extends RoboFragmentActivity implements MessageSendListener {

    public final String tag = getClass().getSimpleName();

    /**
     * The what of the event from {@link #sendExitEvent()}, which finishes every BaseActivity.
     */
    private static final int WHAT_EXIT = -1;

    private ActionBarMenu actionBarMenu;

    private volatile boolean running = false;

    private AlertDialog progressDialog;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            executeMessage(msg);
        }
    };

    private final EventCenter.Receiver receiver = new EventCenter.Receiver() {
        @Override
        public void receive(BaseEvent event) {
            if (event.getWhat() == WHAT_EXIT) {
                finish();
            } else {
                executeEvent(event);
            }
        }
    };

    public static Location findLocation(Class<?> cls) {
        return new Location(cls.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        if (validFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        EventCenter.register(getLocation(), receiver);
        actionBarMenu = onActionBarCreate();
        View content = LayoutInflater.from(this).inflate(getContentView(), null);
        if (actionBarMenu == null) {
            setContentView(content);
        } else {
            setContentView(actionBarMenu.wrap(getLayoutInflater(), content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionBarClick(v);
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        running = false;
        EventCenter.unregister(receiver);
        handler.removeCallbacksAndMessages(null);
        closeProgressDialog();
        super.onDestroy();
    }

    protected abstract int getContentView();

    /**
     * Whether the activity covers the whole screen, status bar included.
     */
    protected boolean validFullScreen() {
        return false;
    }

    /**
     * True from onCreate until onDestroy, while the activity can show dialogs.
     */
    public boolean isRunning() {
        return running && !isFinishing();
    }

    public View find(int id) {
        return findViewById(id);
    }

    /**
     * The bar shown above the content, or null for none.
     */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    public ActionBarMenu getActionBarMenu() {
        return actionBarMenu;
    }

    /**
     * A click on the bar's left part or icon goes back.
     */
    public void onActionBarClick(View v) {
        if (v == actionBarMenu.getLeftLayout() || v == actionBarMenu.getIconView()) {
            onGoBack();
        }
    }

    protected void onGoBack() {
        finish();
    }

    /**
     * Finishes every BaseActivity, so the app leaves the screen.
     */
    public void sendExitEvent() {
        sendEvent(new BaseEvent(Location.any, WHAT_EXIT));
    }

    public Location getLocation() {
        return findLocation(getClass());
    }

    @Override
    public void sendEvent(BaseEvent event) {
        EventCenter.send(event);
    }

    public void executeEvent(BaseEvent event) {
    }

    public void executeMessage(Message msg) {
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessage(int what) {
        handler.removeMessages(what);
    }

    public void postRunOnUi(UITask task) {
        handler.post(task);
    }

    public void showProgressDialog(String message) {
        progressDialog = LightProgressDialog.show(progressDialog, this, message);
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Calls back once the view has been laid out, with its size.
     */
    public void calcViewSize(View view, OnViewSizeConfirmed callback) {
        whenLaidOut(view, callback);
    }

    static void whenLaidOut(final View view, final OnViewSizeConfirmed callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
            }
        });
    }
}
