/*
 * Tracks an optional absolute deadline, held as a System.nanoTime value plus a flag, and a
 * relative timeout stored in nanoseconds. The setters return this for chaining. throwIfReached
 * checks thread interruption first and then only the deadline, never the timeout. NONE is one
 * shared NoneTimeout.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class Timeout {
    public static final NoneTimeout NONE = new NoneTimeout();
    public boolean hasDeadline;
    public long deadlineNanoTime;
    public long timeoutNanos;

    public Timeout clearDeadline() {
        this.hasDeadline = false;
        return this;
    }

    public Timeout clearTimeout() {
        this.timeoutNanos = 0L;
        return this;
    }

    public long deadlineNanos() {
        if (this.hasDeadline) {
            return this.deadlineNanoTime;
        }
        // Without a deadline this warns and returns 0 rather than a time.
        Logger.warn("No deadline");
        return 0L;
    }

    public Timeout deadline(long deadlineNanoTime) {
        this.hasDeadline = true;
        this.deadlineNanoTime = deadlineNanoTime;
        return this;
    }

    public boolean hasDeadline() {
        return this.hasDeadline;
    }

    public void throwIfReached() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("interrupted");
        }
        // Subtracting before comparing keeps the check right even if nanoTime wraps; a deadline
        // equal to now counts as reached.
        if (this.hasDeadline && this.deadlineNanoTime - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }

    public Timeout timeout(long timeoutMillis) {
        if (timeoutMillis >= 0) {
            this.timeoutNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
            return this;
        }
        // A negative value is reported through Logger.fail and yields null instead of this.
        Logger.fail(StringUtils.format(timeoutMillis, "timeout < 0: "));
        return null;
    }
}
