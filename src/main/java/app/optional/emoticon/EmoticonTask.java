package app.optional.emoticon;

/**
 * Work that EmoticonExecutor runs on its background thread.
 */
public interface EmoticonTask<T> {
    /**
     * Runs on the executor's thread, never on the main thread. Its return value goes to the
     * callback.
     */
    T execute();
}
