// Stand-in for the host platform's transaction handle: a transaction here is a snapshot of the in-memory store, put back when the transaction is rolled back.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

import standin.Store;

public class TXHandle implements AutoCloseable {
    private static final Deque<TXHandle> OPEN = new ArrayDeque<>();
    /** The handle that began the transaction this one takes part in; null outside a transaction. */
    private final TXHandle owner;
    private Object snapshot;
    private boolean rollback;
    private boolean closed;

    TXHandle(boolean join, boolean transacted) {
        TXHandle current = OPEN.peek();
        if (!transacted) {
            owner = null;
        } else if (join && current != null && current.owner != null) {
            owner = current.owner;
        } else {
            owner = this;
            snapshot = Store.snapshot();
        }
        OPEN.push(this);
    }

    public static TXHandle get() {
        return OPEN.peek();
    }

    public void markRollback() {
        if (owner != null) {
            owner.rollback = true;
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN.remove(this);
        if (owner == this && rollback) {
            Store.restore(snapshot);
        }
    }
}
