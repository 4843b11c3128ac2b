/*
 * Wraps a Runnable as a delayed task, converting the millisecond delay to nanoseconds; execute
 * runs it.
 */
package unnamed;

public class DelayedRunnable extends DelayedTask {
  private final Runnable task;

  public DelayedRunnable(long delayMs, Runnable task) {
    super(ClientApplet.getNanoTime() + delayMs * 1000000L, null);
    this.task = task;
  }

  @Override
  public void execute() {
    task.run();
  }
}
