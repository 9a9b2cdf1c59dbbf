/*
 * Declares a runner that executes a value-returning Task and yields its result.
 */
package app.dispatch;

public interface TaskRunner {
    <T> T execute(Task<T> task);

    interface Task<T> {
        T run();
    }
}
