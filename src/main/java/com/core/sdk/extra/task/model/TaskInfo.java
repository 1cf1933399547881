package com.core.sdk.extra.task.model;

/**
 * What a task shows of itself: its name.
 */
public class TaskInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
