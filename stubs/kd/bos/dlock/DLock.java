// Stand-in for the host platform's distributed lock: a re-entrant lock per key within this one process; lock and unlock are recorded.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import standin.Recorder;

public class DLock {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public void lock() {
        LOCKS.computeIfAbsent(key, k -> new ReentrantLock()).lock();
        Recorder.record("DLock", "lock " + key);
    }

    public void unlock() {
        LOCKS.get(key).unlock();
        Recorder.record("DLock", "unlock " + key);
    }
}
