/*
 * Stand-in for the Umeng feedback SDK's conversation (outside code no registry serves). No
 * feedback server exists: sync hands the user's new replies to this process's log, reports them
 * as sent, and no developer reply ever comes back.
 */
package com.umeng.fb.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> devReplyList);
    }

    private final List<Reply> pending = new ArrayList<Reply>();

    public synchronized void addUserReply(String content) {
        pending.add(new Reply(content));
    }

    public void sync(SyncListener listener) {
        List<Reply> replies;
        synchronized (this) {
            replies = new ArrayList<Reply>(pending);
            pending.clear();
        }
        for (Reply reply : replies) {
            Log.i("Feedback", "reply: " + reply.content);
        }
        if (listener != null) {
            listener.onSendUserReply(replies);
            listener.onReceiveDevReply(new ArrayList<DevReply>());
        }
    }
}
