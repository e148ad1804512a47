// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.db.tx;

/** Transactions run inline: the in-memory store has nothing to commit or undo. */
public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
