/*
 * Loads images by key in the background and merges repeated requests for the same key into a
 * single task. request either adds the asking component to the pending task for that key or
 * creates a task with a staggered start time, records it in the shared pending table and queues
 * it. When the task runs, it fetches the image through the applet, drops its key from the table
 * and repaints every component that asked for it.
 */
package unnamed;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class KeyedTask extends DelayedTask {
    // daemon threads, like the task queues': they don't keep the program running once its windows are closed
    private static final ExecutorService executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    });
    private static TaskQueue queue = new TaskQueue();
    /**
     * Maps each key to its unfinished task; request and execute lock on this table before reading
     * or changing it.
     */
    private static Hashtable pending = new Hashtable();
    /**
     * Wall-clock millis of the latest start time handed out; only changed while the pending lock
     * is held.
     */
    private static long nextStartTime = 0;
    
    private final ClientApplet applet;
    private final String key;
    private final Vector components;
    
    public static void enqueue(final DelayedTask delayedTask) {
        KeyedTask.queue.addTask(new QueuedTask(delayedTask, KeyedTask.executor));
    }
    
    public KeyedTask(final ClientApplet clientApplet, final String key, final Component component, final long delayMillis) {
        // Turns the millisecond delay into nanoseconds and adds it to the current nano time,
        // giving an absolute start.
        super(ClientApplet.getNanoTime() + delayMillis * 1000000L, null);
        this.applet = clientApplet;
        this.key = key;
        this.components = new Vector();
        this.addComponent(component);
    }
    
    private final void addComponent(final Component component) {
        // Null and already-listed components are skipped, so each component is listed once.
        if (component != null && !this.components.contains(component)) {
            this.components.addElement(component);
        }
    }
    
    private final void registerSelf() {
        enqueue(this);
    }
    
    @Override
    public void execute() {
        try {
            this.applet.getImage(this.key);
        }
        finally {
            // Removing the key in finally means a failed load still frees it, so a later request
            // creates a new task; the repaint below is skipped if loading throws.
            synchronized (KeyedTask.pending) {
                KeyedTask.pending.remove(this.key);
            }
        }
        ClientApplet.repaintAll(this.components);
    }
    
    public static void request(final ClientApplet clientApplet, final String key, final Component component) {
        boolean created = false;
        KeyedTask keyedTask = null;
        synchronized (KeyedTask.pending) {
            keyedTask = (KeyedTask) KeyedTask.pending.get(key);
            if (keyedTask != null) {
                keyedTask.addComponent(component);
            }
            else {
                // start times are spaced 15 ms apart while few requests are pending, 70 ms otherwise
                final int spacing = (KeyedTask.pending.size() < 15) ? 15 : 70;
                final long currentTimeMillis = System.currentTimeMillis();
                // For example, nextStartTime 1000, now 1005 and spacing 15 give max(1015, 1005) =
                // 1015, a 10 ms delay; after a long idle gap, now wins and the delay is 0.
                KeyedTask.nextStartTime = Math.max(KeyedTask.nextStartTime + spacing, currentTimeMillis);
                keyedTask = new KeyedTask(clientApplet, key, component, KeyedTask.nextStartTime - currentTimeMillis);
                created = true;
                KeyedTask.pending.put(key, keyedTask);
            }
        }
        // Queuing happens after the lock is released, so enqueue never runs while the pending
        // table is locked.
        if (keyedTask != null && created) {
            keyedTask.registerSelf();
        }
    }
    
    public static int pendingCount() {
        return KeyedTask.pending.size();
    }
}
