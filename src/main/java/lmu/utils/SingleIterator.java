/*
 * Iterator over exactly one element: hasNext is true until the first next call returns it.
 */
package lmu.utils;

import java.util.Iterator;

/**
 * Yields its one element once.
 */
public class SingleIterator<A> implements Iterator<A> {
	A a;
	boolean done = false;

	public SingleIterator(A a) { this.a = a; }

	public boolean hasNext() { return !done; }

	public A next() {
		done = true;
		return a;
	}
}
