/*
 * add gives each request a reference to this queue and records it in a concurrent set, then the
 * executor runs its execute. The request removes itself through remove when it finishes or is
 * cancelled, so the set holds only requests still pending, and cancelAll cancels what remains.
 */
package ir.cyvitor.netup.Requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs added requests on a fixed number of background threads. Idle threads end after a while,
 * so a queue that is dropped does not keep threads alive.
 */
public class RequestQueue {

    private static final int NORMAL_THREAD_COUNT = 2;

    private final ThreadPoolExecutor executor;
    /**
     * A concurrent set because add runs on the caller's thread while remove is called from the
     * main thread and from worker threads.
     */
    private final Set<Request> requests = Collections.newSetFromMap(new ConcurrentHashMap<Request, Boolean>());

    private RequestQueue(int threadCount) {
        // Core and maximum sizes are equal, so at most threadCount threads run. Further requests
        // wait in the unbounded queue in arrival order.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "netup-queue");
                thread.setDaemon(true);
                return thread;
            }
        });
        // With this set, even core threads end after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    public static RequestQueue createNormalQueue() {
        return createNormalQueue(NORMAL_THREAD_COUNT);
    }

    public static RequestQueue createNormalQueue(int threadCount) {
        // Counts below 1 become 1, so 0 gives a single-thread queue.
        return new RequestQueue(threadCount < 1 ? 1 : threadCount);
    }

    public void add(final Request request) {
        // queue is set before the request can run, so its done always finds this queue.
        request.queue = this;
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }

    /**
     * Cancels every request of this queue that has not delivered its answer yet.
     */
    public void cancelAll() {
        // Iterates over a copy because cancel removes the request from requests during the loop.
        for (Request request : new ArrayList<>(requests)) {
            request.cancel();
            requests.remove(request);
        }
    }

    void remove(Request request) {
        requests.remove(request);
    }
}
