/*
 * Wraps a task so that the thread running it first lowers its own Android priority, then runs the
 * task.
 */
package app.priority;

class PriorityRunnable implements Runnable {
    final Runnable task;
    final PriorityThreadFactory factory;

    PriorityRunnable(PriorityThreadFactory factory, Runnable task) {
        this.factory = factory;
        this.task = task;
    }

    @Override public void run() {
        // Run the task at background thread priority
        android.os.Process.setThreadPriority(10);
        // The lowered priority stays on the thread after the task returns.
        task.run();
    }
}
