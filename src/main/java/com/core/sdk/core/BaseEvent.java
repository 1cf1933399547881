package com.core.sdk.core;

import java.util.HashMap;

/**
 * An event for the component registered under its target {@link Location}; a target of
 * {@link Location#any} reaches every registered component.
 */
public class BaseEvent {

    private final Location target;
    private int what;
    private Object data;
    private HashMap<String, String> extra;

    public BaseEvent(Location target, int what) {
        this(null, target);
        this.what = what;
    }

    public BaseEvent(Location from, Location target) {
        this.target = target;
    }

    public Location getTarget() {
        return target;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
    }
}
