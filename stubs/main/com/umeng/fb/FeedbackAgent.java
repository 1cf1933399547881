/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (outside code no registry serves): keeps
 * the user's contact info, written to this process's log, and one default conversation, whose
 * sync logs the feedback (see Conversation).
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    private final Conversation conversation = new Conversation();
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        Log.i("Feedback", "contact: " + userInfo.getContact());
    }

    public Conversation getDefaultConversation() {
        return conversation;
    }

    public void sync() {
        conversation.sync(null);
    }
}
