package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * Holds a task's place in a TaskQueue, with its deadline and name, and hands
 * the task to an executor when it falls due.
 */
public class QueuedTask extends DelayedTask {
    private final DelayedTask inner;
    private final ExecutorService executor;

    public QueuedTask(final DelayedTask inner, final ExecutorService executor) {
        super(inner.getTime(), inner.getName());
        this.inner = inner;
        this.executor = executor;
    }

    @Override
    public void execute() {
        this.executor.submit(new Runnable() {
            public void run() {
                QueuedTask.this.inner.runIfActive();
            }
        });
    }
}
