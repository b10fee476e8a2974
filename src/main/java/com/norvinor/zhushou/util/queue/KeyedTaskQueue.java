package com.norvinor.zhushou.util.queue;

import java.util.LinkedHashMap;

/**
 * A first-in first-out queue of tasks that holds at most one task per key.
 */
public class KeyedTaskQueue<K, V> {
    private final LinkedHashMap<K, V> tasks = new LinkedHashMap<>();

    /** Queues the task, or returns false when a task with the same key is already waiting. */
    public synchronized boolean offer(K key, V task) {
        if (tasks.containsKey(key)) {
            return false;
        }
        tasks.put(key, task);
        return true;
    }

    /** Takes the oldest task off the queue, or null when it is empty. */
    public synchronized V poll() {
        if (tasks.isEmpty()) {
            return null;
        }
        K key = tasks.keySet().iterator().next();
        return tasks.remove(key);
    }

    public synchronized int size() {
        return tasks.size();
    }

    public synchronized boolean contains(K key) {
        return tasks.containsKey(key);
    }
}
