// Small stand-in for the outside augmentedTree library, written from its callers.
// Keeps the intervals sorted by start and scans them; bounds are inclusive.
package augmentedTree;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class IntervalTree<T extends Interval> implements Iterable<T> {
	Vector<T> list = new Vector<T>();

	public void add(T t) {
		int i = list.size();
		while (i > 0 && list.get(i - 1).getStart() > t.getStart()) i--;
		list.add(i, t);
	}

	public Iterator<T> iterator() {
		return list.iterator();
	}

	public void getIntervalsIntersecting(int start, int stop, Collection<? super T> out) {
		for (T t : list) {
			if (t.getStart() > stop) break;
			if (t.getStop() >= start) out.add(t);
		}
	}

	public void getIntervalsSpanning(int start, int stop, Collection<? super T> out) {
		for (T t : list) {
			if (t.getStart() > start) break;
			if (t.getStop() >= stop) out.add(t);
		}
	}

	/** intervals whose start-start and stop-stop differences lie in the given (inclusive) ranges */
	public void getIntervals(int start, int stop, Collection<? super T> out, int minStartDiff, int maxStartDiff, int minStopDiff, int maxStopDiff) {
		for (T t : list) {
			int ds = t.getStart() - start, de = t.getStop() - stop;
			if (ds >= minStartDiff && ds <= maxStartDiff && de >= minStopDiff && de <= maxStopDiff) out.add(t);
		}
	}

	/** the intervals that end closest before start */
	public void getIntervalsLeftNeighbor(int start, int stop, Collection<? super T> out) {
		Integer best = null;
		for (T t : list)
			if (t.getStop() < start && (best == null || t.getStop() > best)) best = t.getStop();
		if (best != null) for (T t : list) if (t.getStop() == best) out.add(t);
	}

	/** the intervals that start closest after stop */
	public void getIntervalsRightNeighbor(int start, int stop, Collection<? super T> out) {
		Integer best = null;
		for (T t : list) {
			if (t.getStart() <= stop) continue;
			if (best != null && t.getStart() != best) break;
			best = t.getStart();
			out.add(t);
		}
	}
}
