/*
 * Stand-in for the Umeng feedback SDK's user info model (outside code no registry serves): the
 * contact details sent along with feedback.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

    private Map<String, String> contact;

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public Map<String, String> getContact() {
        return contact;
    }
}
