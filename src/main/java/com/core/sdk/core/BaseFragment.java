/*
 * Gives a fragment three channels tied to its lifecycle. Events sent to its location arrive in
 * executeEvent on EventCenter's delivery thread. Messages and UITasks go through a main-looper
 * handler, so executeMessage and the tasks run on the UI thread. It can also show one progress
 * dialog at a time. onCreate registers the event receiver, and onDestroy unregisters it, drops
 * pending messages and closes the dialog before calling the superclass.
 */
package com.core.sdk.core;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.dialog.LightProgressDialog;

import roboguice.fragment.RoboFragment;

/**
 * Injecting fragment: its view is {@link #getContentView()} under the action bar from
 * {@link #onActionBarCreate()}; it receives the events sent to its location in
 * {@link #executeEvent(BaseEvent)} (on the event thread) and its own messages in
 * {@link #executeMessage(Message)} (on the UI thread).
 */
public abstract class BaseFragment extends RoboFragment implements MessageSendListener {

    protected final String tag = getClass().getSimpleName();

    private ActionBarMenu actionBarMenu;

    private AlertDialog progressDialog;

    /**
     * Bound to the main looper, so executeMessage runs on the UI thread whichever thread sent the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            executeMessage(msg);
        }
    };

    /**
     * Kept as one instance in a field so that unregister in onDestroy removes the same key that
     * register put in EventCenter's map.
     */
    private final EventCenter.Receiver receiver = new EventCenter.Receiver() {
        @Override
        public void receive(BaseEvent event) {
            executeEvent(event);
        }
    };

    public static Location findLocation(Class<?> cls) {
        return BaseActivity.findLocation(cls);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onCreateView, so events keep arriving while no view exists,
        // until onDestroy.
        EventCenter.register(getLocation(), receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view itself; the
        // content is inflated first so the action bar can wrap it.
        View content = inflater.inflate(getContentView(), container, false);
        // Stored so getActionBarMenu returns the bar of the latest view; when it is null the bare
        // content is returned.
        actionBarMenu = onActionBarCreate();
        if (actionBarMenu == null) {
            return content;
        }
        return actionBarMenu.wrap(inflater, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionBarClick(v);
            }
        });
    }

    @Override
    public void onDestroy() {
        EventCenter.unregister(receiver);
        // A null token removes every pending message and posted UITask, so none of them runs once
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        closeProgressDialog();
        super.onDestroy();
    }

    protected abstract int getContentView();

    /**
     * The bar shown above the content, or null for none.
     */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    public ActionBarMenu getActionBarMenu() {
        return actionBarMenu;
    }

    public void onActionBarClick(View v) {
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * This support library has no nested fragments, so pages go to the activity's manager.
     */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }

    public Location getLocation() {
        // Derived from the runtime class, so each subclass registers and is reached under its own
        // location.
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

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void sendMessageDelayed(Message msg, long delayMillis) {
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public void removeMessage(int what) {
        handler.removeMessages(what);
    }

    public void postRunOnUi(UITask task) {
        handler.post(task);
    }

    protected void showProgressDialog(String message) {
        // The current dialog, possibly null, is passed in and replaced by the returned one, so
        // closeProgressDialog dismisses whichever was shown last.
        progressDialog = LightProgressDialog.show(progressDialog, getActivity(), message);
    }

    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling makes a second call do nothing, which matters because onDestroy also calls
            // this.
            progressDialog = null;
        }
    }

    /**
     * Calls back once the view has been laid out, with its size.
     */
    public void calcViewSize(View view, OnViewSizeConfirmed callback) {
        BaseActivity.whenLaidOut(view, callback);
    }
}
