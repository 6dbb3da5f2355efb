// Stand-in for the host platform's thread pools: every pool runs its tasks in the calling thread.
package kd.bos.threads;

public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name);
    }

    public static void executeOnce(String name, Runnable task) {
        new ThreadPool(name).execute(task);
    }
}
