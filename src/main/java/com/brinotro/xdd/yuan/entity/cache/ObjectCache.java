/*
 * Keeps one process-wide instance that holds a separate LRU map per class, each capped at 100
 * keys. Every public method is synchronized on that instance, so the inner caches are only touched
 * under its lock. A hit moves the key to the front, and a put evicts the rear key when full. Null
 * values are never stored, so a null from get means the key is absent.
 */
package com.brinotro.xdd.yuan.entity.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 对象实例缓存管理类
 */
public final class ObjectCache {

    private static ObjectCache instance = new ObjectCache();

    /**
     * Per-class caches are created only by set, so get, remove and cleanup on a class never set do
     * nothing.
     */
    private HashMap<Class<?>, LruCache> cache;

    public static ObjectCache getInstance() {
        return instance;
    }

    // 用一个Lru缓存来缓存对象
    private final class LruCache {

        private HashMap<Object, Object> values;

        /**
         * Keys are ordered most recently used first, and the last element is the next eviction.
         */
        private List<Object> order;

        private LruCache() {
            values = new HashMap<Object, Object>();
            order = new ArrayList<Object>(100);
        }

        /**
         * Only a hit refreshes recency. key is typed Object, so order.remove resolves to
         * remove(Object) and removes the matching key, not an index.
         */
        public final Object get(Object key) {
            Object obj = values.get(key);
            if (obj != null) {
                order.remove(key);
                order.add(0, key);
            }
            return obj;
        }

        public final void put(Object key, Object value) {
            if (value == null) {
                return;
            }

            // This get also moves an existing key to the front, so replacing a value counts as a
            // use.
            if (get(key) != null) {
                values.put(key, value);
            } else {
                // The 101st distinct key drops the least recently used one before it is inserted.
                if (order.size() == 100) {
                    int ridx = order.size() - 1;
                    Object delKey = order.get(ridx);
                    values.remove(delKey);
                    order.remove(ridx);
                }

                values.put(key, value);
                order.add(0, key);
            }
        }

        /**
         * A null key is ignored.
         */
        public final void remove(Object key) {
            if (key != null) {
                values.remove(key);
                order.remove(key);
            }
        }

        public final void clear() {
            order.clear();
            values.clear();
        }
    }

    private ObjectCache() {
        cache = new HashMap<Class<?>, LruCache>();
    }

    public final synchronized Object get(Class<?> clazz, Object key) {
        Object obj = null;
        LruCache lcache = cache.get(clazz);
        if (lcache == null) {
            return null;
        }

        obj = lcache.get(key);
        return obj;
    }

    public final synchronized void set(Class<?> clazz, Object key, Object obj) {
        LruCache lcache = cache.get(clazz);
        if (lcache == null) {
            lcache = new LruCache();
            cache.put(clazz, lcache);
        }
        lcache.put(key, obj);
    }

    public final synchronized void remove(Class<?> clazz, Object key) {
        LruCache lcache = cache.get(clazz);
        if (lcache != null) {
            lcache.remove(key);
        }
    }

    public final synchronized void cleanup(Class<?> clazz) {
        LruCache lcache = cache.get(clazz);
        if (lcache != null) {
            lcache.clear();
        }
    }

    /**
     * Empties every per-class cache but keeps their LruCache objects in the map for reuse.
     */
    public final synchronized void cleanup() {
        Set<Class<?>> clss = cache.keySet();
        for (Class<?> cls : clss) {
            LruCache lcache = cache.get(cls);
            if (lcache != null) {
                lcache.clear();
            }
        }
    }
}
