package lmu.utils;

import java.util.Iterator;
import java.util.Vector;

/**
 * Iterates the added iterators one after the other, in the order they were added.
 */
public class IteratorIterator<A> implements Iterator<A> {
	Vector<Iterator<? extends A>> its = new Vector<Iterator<? extends A>>();
	int idx = 0;

	public void add(Iterator<? extends A> it) {
		its.add(it);
	}
	public boolean hasNext() {
		while (idx < its.size() && !its.get(idx).hasNext()) idx++;
		return idx < its.size();
	}
	public A next() {
		hasNext();
		return its.get(idx).next();
	}
}
