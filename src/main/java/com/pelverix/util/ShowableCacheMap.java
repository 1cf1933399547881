/*
 * Wraps an access-ordered LinkedHashMap behind synchronized methods, turning each int index into a
 * string key.
 */
package com.pelverix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按章节序号缓存显示单元,最多保留 maxSize 章,超出时去掉最久未用的一章。
 * 阅读线程与预载线程同时使用,各方法同步。
 */
public class ShowableCacheMap<V> {

    private final LinkedHashMap<String, V> map;

    public ShowableCacheMap(final int maxSize) {
        // The third argument makes the map access-ordered, so get counts as a use, and
        // removeEldestEntry runs after each put. With maxSize 3, putting 1, 2 and 3, getting 1,
        // then putting 4 drops 2. contains does not change the order.
        this.map = new LinkedHashMap<String, V>(maxSize + 1, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(int index) {
        return map.get(String.valueOf(index));
    }

    public synchronized void put(int index, V value) {
        map.put(String.valueOf(index), value);
    }

    public synchronized boolean contains(int index) {
        return map.containsKey(String.valueOf(index));
    }

    public synchronized void clear() {
        map.clear();
    }

    /**
     * 当前内容的副本。
     */
    public synchronized LinkedHashMap<String, V> getMap() {
        return new LinkedHashMap<String, V>(map);
    }
}
