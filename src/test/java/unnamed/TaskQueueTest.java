package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TaskQueueTest {
	static DelayedTask task(final List<String> ran, long ms, final String name) {
		return new DelayedTask(ClientApplet.getNanoTime() + ms * 1000000L, name) {
			public void execute() {
				ran.add(name);
			}
		};
	}

	@Test
	public void runsTasksInDeadlineOrderAndSkipsCancelled() throws Exception {
		List<String> ran = new CopyOnWriteArrayList<String>();
		TaskQueue queue = new TaskQueue();
		queue.addTask(task(ran, 300, "c"));
		queue.addTask(task(ran, 100, "a"));
		queue.addTask(task(ran, 200, "skipped"));
		queue.addTask(task(ran, 150, "b"));
		queue.cancelByName("skipped");
		AppletHost.await(() -> ran.size() >= 3); // the cancelled one would run before c
		queue.shutdown();
		assertEquals(java.util.Arrays.asList("a", "b", "c"), ran);
	}
}
