package app.optional.emoticon;

/**
 * Receives a task's result on the main thread.
 */
public interface TaskCallback<T> {
    /**
     * Called once for each task that returns, and never for one that throws.
     */
    void onComplete(T result);
}
