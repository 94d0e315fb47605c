package app.optional.emoticon;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time on a background thread and hands each result to its callback on the
 * main thread.
 */
public final class EmoticonExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "emoticon");
        // A daemon thread, so queued work never keeps the process alive.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Tasks run one at a time in the order they were submitted. A task that throws never reaches
     * its callback.
     */
    public static <T> void execute(EmoticonTask<T> task, TaskCallback<T> callback) {
        EXECUTOR.execute(() -> {
            T result = task.execute();
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(result));
        });
    }
}
