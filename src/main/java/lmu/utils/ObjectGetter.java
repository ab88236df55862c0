/*
 * Collection helpers built on two callbacks: MapGetter turns an element into a value, and Applyer
 * runs an action per element. IteratorUtils.Filter selects elements. Most helpers return new
 * Vectors, sets or maps. reverse, shuffle, sortBy and addAll can change the collection passed in,
 * and the iterator forms consume their iterator. An instance pairs a name-to-ReflectedObject map
 * with one object, so getString reads a named value of that object.
 */
package lmu.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Static collection helpers; an instance reads named values of one object.
 */
public class ObjectGetter {

	public static interface MapGetter<A,B> {
		public B get(A a);
	}
	public static interface Applyer<A> {
		public void apply(A a);
	}

	Object o;
	Map<String,ReflectedObject> n2ref;

	public ObjectGetter(Map<String,ReflectedObject> n2ref, Object o) {
		this.n2ref = n2ref;
		this.o = o;
	}

	public String getString(String name) {
		// An unknown name throws NullPointerException from the map lookup; a null value becomes
		// the text "null" through string concatenation.
		return ""+n2ref.get(name).get(o);
	}

	public static <A,B> Vector<B> map(Iterator<A> it, MapGetter<A,B> mg) {
		Vector<B> rv = new Vector<B>();
		while (it.hasNext()) rv.add(mg.get(it.next()));
		return rv;
	}
	public static <A,B> Vector<B> map(Collection<A> c, MapGetter<A,B> mg) {
		return map(c.iterator(), mg);
	}
	public static <A,B> Vector<B> map(A[] a, MapGetter<A,B> mg) {
		Vector<B> rv = new Vector<B>();
		for (A x : a) rv.add(mg.get(x));
		return rv;
	}
	/**
	 * mapIndex(3, i -> i*i) gives [0, 1, 4]; a size of 0 or below gives an empty vector.
	 */
	public static <B> Vector<B> mapIndex(int size, MapGetter<Integer,B> mg) {
		Vector<B> rv = new Vector<B>();
		for (int i=0; i<size; i++) rv.add(mg.get(i));
		return rv;
	}
	public static void applyIndex(int size, Applyer<Integer> ap) {
		for (int i=0; i<size; i++) ap.apply(i);
	}

	public static <A> Vector<A> filter(Collection<A> c, IteratorUtils.Filter<A> f) {
		Vector<A> rv = new Vector<A>();
		for (A a : c) if (f.filter(a)) rv.add(a);
		return rv;
	}
	public static <A> HashSet<A> filterToSet(Collection<A> c, IteratorUtils.Filter<A> f) {
		HashSet<A> rv = new HashSet<A>();
		for (A a : c) if (f.filter(a)) rv.add(a);
		return rv;
	}
	public static <A> int filteredSize(Collection<A> c, IteratorUtils.Filter<A> f) {
		int n = 0;
		// Counts the matches without building a collection.
		for (A a : c) if (f.filter(a)) n++;
		return n;
	}

	public static <A> Vector<A> toVector(Iterator<A> it) {
		Vector<A> rv = new Vector<A>();
		addAll(rv, it);
		return rv;
	}
	public static <A> Vector<A> toVector(Collection<A> c) {
		// Vector's copy constructor makes the result independent of later changes to c.
		return new Vector<A>(c);
	}
	public static <A> Vector<A> toVector(A... a) {
		Vector<A> rv = new Vector<A>();
		Collections.addAll(rv, a);
		return rv;
	}
	public static Vector<Integer> toVector(int[] a) {
		Vector<Integer> rv = new Vector<Integer>();
		for (int i : a) rv.add(i);
		return rv;
	}
	public static <A> HashSet<A> toSet(A... a) {
		HashSet<A> rv = new HashSet<A>();
		Collections.addAll(rv, a);
		return rv;
	}
	/**
	 * One row per element.
	 */
	public static <A> Vector<Vector<A>> toSingleVector(Collection<A> c) {
		Vector<Vector<A>> rv = new Vector<Vector<A>>();
		for (A a : c) {
			Vector<A> row = new Vector<A>();
			row.add(a);
			rv.add(row);
		}
		return rv;
	}

	/**
	 * Returns null for an empty collection.
	 */
	public static <A> A first(Collection<A> c) {
		Iterator<A> it = c.iterator();
		// A null first element also returns null, so that case can't be told apart from an empty
		// collection.
		return it.hasNext() ? it.next() : null;
	}
	/**
	 * copy: work on a copy, else on v itself.
	 */
	public static <A> Vector<A> reverse(Vector<A> v, boolean copy) {
		// With copy false, the caller's vector is reversed and returned as itself.
		Vector<A> rv = copy ? new Vector<A>(v) : v;
		Collections.reverse(rv);
		return rv;
	}
	public static <A> Vector<A> shuffle(Vector<A> v, boolean copy) {
		Vector<A> rv = copy ? new Vector<A>(v) : v;
		Collections.shuffle(rv);
		return rv;
	}
	/**
	 * Sorts v in place by the key; stable, also when descending.
	 */
	public static <A,B extends Comparable> void sortBy(Vector<A> v, MapGetter<A,B> key, boolean asc) {
		// Descending order flips the sign of each comparison instead of reversing an ascending
		// result, so equal keys keep their input order in both directions.
		Collections.sort(v, (a1,a2) -> (asc ? 1 : -1) * key.get(a1).compareTo(key.get(a2)));
	}
	public static <C,A,B> HashMap<A,B> buildMap(Collection<C> c, MapGetter<C,A> kg, MapGetter<C,B> vg) {
		HashMap<A,B> rv = new HashMap<A,B>();
		// A key produced twice keeps the value of the later element.
		for (C x : c) rv.put(kg.get(x), vg.get(x));
		return rv;
	}
	public static <A> Collection<A> addAll(Collection<A> c, Iterator<? extends A> it) {
		while (it.hasNext()) c.add(it.next());
		return c;
	}
	public static void decide(boolean b, Runnable then, Runnable otherwise) {
		// Exactly one of the two runnables runs.
		if (b) then.run();
		else otherwise.run();
	}
}
