/*
 * A job goes through execute, which calls the subclass's run and catches runtime failures. Results
 * are delivered through postToMainThread and finishOnMainThread. done drops the job from the
 * RequestQueue that add stored in queue. cancelled is volatile because cancel and the callbacks
 * that check it can run on different threads.
 */
package ir.cyvitor.netup.Requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One background job. The work runs on a queue thread (RequestQueue.add) or on its own thread
 * (startJob); listeners are called on the main thread, and never after cancel().
 */
public abstract class Request {

    protected Context context;
    private Object tag = null;
    private String identifier = null;
    private String group = null;
    private volatile boolean cancelled = false;
    /**
     * Set by RequestQueue.add. It stays null for startJob, and done then does nothing.
     */
    RequestQueue queue = null;

    protected Request(Context context) {
        this.context = context;
    }

    /**
     * Does the work; called on a background thread.
     */
    protected abstract void run();

    /**
     * Runs the job on a new background thread.
     */
    public void startJob() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, "netup-request");
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    void execute() {
        // A request cancelled before its turn skips run but still leaves its queue.
        if (cancelled) {
            done();
            return;
        }
        try {
            run();
        } catch (RuntimeException e) {
            e.printStackTrace();
            done();
        }
    }

    /**
     * Stops the callbacks; the request also leaves its queue.
     */
    public void cancel() {
        cancelled = true;
        // Calling done here means a cancelled request leaves the queue at once. A later
        // finishOnMainThread may call done again, and removing it from the set twice has no
        // further effect.
        done();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs the callback on the main thread unless the request has been cancelled by then.
     */
    protected void postToMainThread(final Runnable callback) {
        // A new Handler is made per call, but all share the main looper, so callbacks run in the
        // order they were posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, not when it is posted, so a cancel in between
                // still suppresses it.
                if (!cancelled)
                    callback.run();
            }
        });
    }

    /**
     * Like postToMainThread, for the last callback; the request then leaves its queue.
     */
    protected void finishOnMainThread(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!cancelled)
                        callback.run();
                } finally {
                    // In finally, so the request leaves the queue even if the listener throws.
                    done();
                }
            }
        });
    }

    private void done() {
        // Read into a local once, so the null check and the call see the same value.
        RequestQueue requestQueue = queue;
        if (requestQueue != null)
            requestQueue.remove(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
