// Stand-in for the host platform's thread pool: runs each task in the calling thread; as on a pool thread, a task's failure is logged and does not reach the caller.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final String name;

    public ThreadPool(String name) {
        this.name = name;
    }

    public void execute(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            System.err.println("task of thread pool " + name + " failed: " + e);
        }
    }

    public void execute(Runnable task, RequestContext context) {
        execute(task);
    }
}
