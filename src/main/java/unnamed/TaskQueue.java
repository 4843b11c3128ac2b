/*
 * Runs DelayedTask objects one at a time on a daemon worker thread, earliest first. Each TaskQueue
 * owns a TaskQueueCore, which starts its worker when constructed. enqueue keeps the Vector sorted
 * and wakes the worker when the new task becomes the head. The worker runs any due head outside
 * the lock, then under the lock checks again and waits until the head is due, or up to 5 s when
 * the queue is empty. close stops the worker, and a new queue can adopt the same task Vector from
 * a queue whose worker has ended.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class TaskQueue {
    private final TaskQueueCore core;

    public TaskQueue() {
        this(null);
    }

    public TaskQueue(TaskQueue previous) {
        // Tasks are taken over only when the previous worker has finished; otherwise the new queue
        // starts empty.
        Vector tasks = previous != null && previous.isFinished() ? previous.core.tasks : null;
        this.core = new TaskQueueCore(tasks);
    }

    public void addTask(DelayedTask task) {
        this.core.enqueue(task);
    }

    public void cancelByName(String taskName) {
        this.core.cancelTasks(taskName);
    }

    public void shutdown() {
        core.close();
    }

    /**
     * Closing on finalization lets the worker thread exit once the queue is collected.
     */
    protected void finalize() throws Throwable {
        try {
            this.shutdown();
        } finally {
            super.finalize();
        }
    }

    public boolean isFinished() {
        return this.core.isDone();
    }

    private static final class TaskQueueWorker extends Thread {
        private volatile TaskQueueCore queue;
        private final Object lock;

        TaskQueueWorker(TaskQueueCore q, Object lock) {
            super(StringTable.get(1443));
            setDaemon(true); // doesn't keep the program running once its windows are closed
            this.lock = lock;
            this.queue = q;
        }

        public void run() {
            try {
                while(true) {
                    TaskQueueCore current;
                    if((current = this.queue) == null) {
                        return;
                    }

                    // First pass: removes and runs the head if it is due.
                    current.runNext(true);

                    synchronized(lock) {
                        long delay;
                        // Second pass, with the monitor held: it only reads the state. -2 means
                        // closed and ends the thread, -1 means a task is due so the loop repeats
                        // without waiting, and a positive value is the wait. Holding the monitor
                        // from this check through wait means a notify from enqueue or close cannot
                        // slip in between.
                        if((delay = current.runNext(false)) == -2L) {
                            return;
                        }

                        try {
                            if(delay > 0L) {
                                // The nanosecond delay is split for wait; 1,500,000,123 ns becomes
                                // 1500 ms and 123 ns.
                                lock.wait(delay / 1000000L, (int)(delay % 1000000L));
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (Throwable t) {
                // Any throwable that escapes ends the worker after it is printed and logged.
                t.printStackTrace();
                ClientApplet.logStackTrace(t);
            } finally {
                // Marks the core done even after an error, so a later TaskQueue can adopt its
                // tasks.
                this.queue.markDone();
            }

        }
    }

    private static class TaskQueueCore {
        private final Vector tasks;
        private final Object monitor;
        private volatile boolean closed;
        private volatile boolean terminated;

        public TaskQueueCore(Vector previousQueue) {
            // An adopted Vector is shared rather than copied, so pending tasks carry over.
            this.tasks = previousQueue == null ? new Vector() : previousQueue;
            this.monitor = new Object();
            (new TaskQueueWorker(this, this.monitor)).start();
        }

        final void markDone() {
            this.terminated = true;
        }

        public boolean isDone() {
            return this.terminated;
        }

        public void enqueue(DelayedTask task) {
            synchronized(this.monitor) {
                // Once closed, and for null tasks, enqueue does nothing.
                if(!this.closed && task != null) {
                    this.tasks.addElement(task);
                    TaskQueueCore.sortTasks(this.tasks);
                    // The worker is woken only when the new task is now first, because that can
                    // shorten its current wait.
                    if(this.tasks.elementAt(0) == task) {
                        this.monitor.notify();
                    }

                }
            }
        }

        /**
         * Insertion sort by compareTo. It stops at ties, so equal tasks keep the order they were
         * added in; in a list that was already sorted, only the new element moves.
         */
        private static void sortTasks(Vector list) {
            int size = list.size();

            for(int next = 1; next < size; ++next) {
                int pos = next - 1;

                while(pos >= 0) {
                    DelayedTask left = (DelayedTask)list.elementAt(pos);
                    DelayedTask right = (DelayedTask)list.elementAt(pos + 1);
                    if(left.compareTo(right) <= 0) {
                        break;
                    }

                    list.setElementAt(right, pos);
                    list.setElementAt(left, pos + 1);
                    --pos;
                }
            }

        }

        public void cancelTasks(String name) {
            synchronized(this.monitor) {
                Enumeration elements;
                for(elements = this.tasks.elements(); elements.hasMoreElements(); ) {
                    DelayedTask task;
                    // Matching tasks are only cancelled, not removed; they stay queued until they
                    // reach the head and are passed to runIfActive.
                    if(name.equals((task = (DelayedTask)elements.nextElement()).getName())) {
                        task.cancel();
                    }
                }

            }
        }

        public long runNext(boolean shouldRun) {
            DelayedTask task = null;
            long delay;
            synchronized(this.monitor) {
                if(this.closed) {
                    return -2L;
                }

                if(this.tasks.size() == 0) {
                    // An empty queue asks the worker to check again after at most 5 s.
                    return 5000000000L;
                }

                if((delay = (task = (DelayedTask)this.tasks.elementAt(0)).getDelay()) <= 0L) {
                    if(shouldRun) {
                        this.tasks.removeElementAt(0);
                    } else {
                        task = null;
                    }

                    // -1 reports a due head whether or not it ran in this pass.
                    delay = -1L;
                } else {
                    task = null;
                }
            }

            if(task != null) {
                try {
                    // The task runs outside the monitor, so it can enqueue or cancel without
                    // waiting on the lock; its exceptions are printed and the worker carries on.
                    task.runIfActive();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            return delay;
        }

        public void close() {
            // The flag is set before taking the monitor, and the notify wakes a waiting worker so
            // its next check returns -2.
            this.closed = true;
            synchronized(this.monitor) {
                this.monitor.notify();
            }
        }
    }
}
