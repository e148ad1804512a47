// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import com.google.common.util.concurrent.MoreExecutors;

/** Thread pools that run each task inline, on the caller's thread. */
public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String name, int core, int max) {
        return Runnable::run;
    }

    public static ExecutorService newCachedExecutorService(String name, int core, int max) {
        return MoreExecutors.newDirectExecutorService();
    }
}
