// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.db.tx;

/** A transaction that runs inline: the in-memory store has nothing to undo on a rollback. */
public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    public void close() {
    }
}
