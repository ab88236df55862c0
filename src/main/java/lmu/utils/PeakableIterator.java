package lmu.utils;

import java.util.Iterator;

/**
 * Wraps an iterator with one-element lookahead: peak fetches and caches the next element, or
 * returns null when none is left, and next hands out the cached element before reading the wrapped
 * iterator again.
 */
public class PeakableIterator<A> implements Iterator<A> {
	A peak;
	boolean unknown_peak=true;
	Iterator<A> it;
	public PeakableIterator(Iterator<A> it) {
		this.it=it;
	}

	@Override
	public boolean hasNext() {
		synchronized(it) {
		return !unknown_peak || it.hasNext();
		}
	}
	public A peak() {
		if (!unknown_peak) return peak;
		if (!it.hasNext()) return null;
		unknown_peak=false;
		return peak = it.next();
		
	}
	@Override
	public A next() {
		if (!unknown_peak) {
			A rv = peak;
			unknown_peak=true;
			peak=null;
			return rv;
		}
		return it.next();
	}

	@Override
	public void remove() {
		it.remove();
		
	}

}
