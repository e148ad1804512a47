// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String fmt, Object... args);

    void error(String msg);

    void error(Throwable t);

    void error(String msg, Throwable t);

    void error(String fmt, Object... args);
}
