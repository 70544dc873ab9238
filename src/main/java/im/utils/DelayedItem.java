/*
 * Wraps a ShapeItem with a deadline so that it can sit in a delay-ordered queue. The deadline is
 * measured in nanoseconds from this class's load time, and a global counter breaks ties in
 * creation order.
 */
package im.utils;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class DelayedItem<T> implements Delayed {
	/**
	 * Base of nanosecond timings
	 */
	private static final long startNanos = System.nanoTime();

	/**
	 * Returns nanosecond time offset by start time
	 *
	 * @return 纳秒偏移值
	 */
	static final long elapsedNanos() {
		return System.nanoTime() - startNanos;
	}

	private static final AtomicLong sequencer = new AtomicLong(0);
	private final long sequenceNumber;
	private final long time;
	private final ShapeItem item;

	/**
	 * timeout is in nanoseconds, because it is added directly to the elapsed-nanosecond clock.
	 */
	public DelayedItem(ShapeItem submit, long timeout) {
		time = elapsedNanos() + timeout;
		item = submit;
		// Taken from the shared counter, so items created later get larger numbers and sort after
		// earlier ones that share a deadline.
		sequenceNumber = sequencer.getAndIncrement();
	}

	@Override
	public long getDelay(TimeUnit unit) {
		return unit.convert(time - elapsedNanos(), TimeUnit.NANOSECONDS);
	}

	public ShapeItem getItem() {
		return item;
	}

	@Override
	public int compareTo(Delayed other) {
		if (other == this) { // compare zero ONLY if same object
			return 0;
		}
		if (other instanceof DelayedItem) {
			DelayedItem x = (DelayedItem) other;
			long diff = time - x.time;
			if (diff < 0) {
				return -1;
			} else if (diff > 0) {
				return 1;
			} else if (sequenceNumber < x.sequenceNumber) {
				return -1;
			} else {
				return 1;
			}
		}
		// Delayed objects of other types are ordered by their remaining delay instead.
		long d = (getDelay(TimeUnit.NANOSECONDS) -
				other.getDelay(TimeUnit.NANOSECONDS));
		return (d == 0) ? 0 : ((d < 0) ? -1 : 1);
	}
}
