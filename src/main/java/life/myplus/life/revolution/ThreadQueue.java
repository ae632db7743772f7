package life.myplus.life.revolution;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A thread queue to facilitate sequential execution of runnables. All runnables can be queued concurrently, and are
 * executed sequentially in the queue.
 */
public class ThreadQueue {
    private final SingleThreadQueue singleThreadQueue;

    public ThreadQueue(String threadName) {
        singleThreadQueue = new SingleThreadQueue(threadName);
    }

    public void enqueue(Runnable runnable) {
        singleThreadQueue.enqueue(runnable);
    }

    public void quit() {
        singleThreadQueue.shutdown();
    }

    /**
     * One worker thread, started in the constructor, runs queued runnables in FIFO order.
     */
    private class SingleThreadQueue extends Thread {
        // maintain state of thread
        private volatile boolean running = true;  // volatile so that shutdown() from another thread is seen
        private final Queue<Runnable> queue = new ArrayDeque<Runnable>();

        public SingleThreadQueue(String threadName) {
            super(threadName);
            start();
        }

        /*
        * Queue the runnable and notify all threads so that the run() method can process it.
        *
        */
        private void enqueue(Runnable runnable) {
            synchronized (this.queue) {
                this.queue.add(runnable);
                this.queue.notifyAll();  // we should only have one thread anyway
            }
        }

        /*
         * Get a reference to the next runnable.
         */
        private Runnable nextRunnable() {
            synchronized (this.queue) {
                // Only the worker removes items, and it has just seen the queue non-empty, so
                // remove() does not throw NoSuchElementException.
                return this.queue.remove();
            }
        }

        /**
         * Override the run() method to process the queue.
         */
        @Override
        public void run() {
            while (running) {
                synchronized (this.queue) {
                    // The loop guards against spurious wakeups. Rechecking running lets shutdown's
                    // interrupt end the wait.
                    while (running && this.queue.isEmpty()) {
                        try {
                            this.queue.wait();
                        } catch (InterruptedException e) {
                            // The interrupt sent by shutdown is expected, so only interrupts that
                            // arrive while still running are logged.
                            if (running) {
                                AppLogger.logStackTrace(e);
                            }
                        }
                    }
                }

                // Runnables still queued at shutdown are never run.
                if (!running) {
                    break;
                }

                Runnable runnable = nextRunnable();
                // Execute the runnable
                try {
                    runnable.run();
                } catch (Exception e) {
                    AppLogger.logStackTrace(e);
                    Utils.assertTrue(false, "Exception from thread queue");
                }
            }
            AppLogger.log(getClass().getSimpleName(), "Thread Queue " + this + " has finished executing");
        }

        /**
         * Sets the flag before interrupting so the woken worker sees it. A runnable already
         * executing finishes first.
         */
        private void shutdown() {
            running = false;
            interrupt();
        }

    }

}
