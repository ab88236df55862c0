package lmu.utils;

import java.util.Collection;
import java.util.HashSet;

public class SetInfo {

	public static <A> HashSet<A> intersect(Collection<A> c1, Collection<A> c2) {
		HashSet<A> rv = new HashSet<A>(c1);
		rv.retainAll(c2);
		return rv;
	}
	/**
	 * The elements of c1 that are not in c2.
	 */
	public static <A> HashSet<A> minus(Collection<A> c1, Collection<A> c2) {
		HashSet<A> rv = new HashSet<A>(c1);
		rv.removeAll(c2);
		return rv;
	}
}
