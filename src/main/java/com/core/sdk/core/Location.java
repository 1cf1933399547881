package com.core.sdk.core;

import java.io.Serializable;

/**
 * Names a component that events are sent to: an activity, fragment or service registers under the
 * location made from its class name. {@link #any} reaches every registered component.
 */
public final class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Location any = new Location("*");

    private final String name;

    public Location(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location && ((Location) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
