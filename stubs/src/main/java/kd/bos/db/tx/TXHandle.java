// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.db.tx;

/** A transaction that runs inline; a rollback is only recorded. */
public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public void close() {
    }
}
