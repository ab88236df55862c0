/*
 * Static numeric helpers: pairwise min and max, folds over collections through a NumberGetter that
 * pulls a number from each element, binomial coefficients, conversion between wrapper classes,
 * sorting by a numeric key and logarithms to any base.
 */
package lmu.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

public class NumUtils {

	public static interface NumberGetter<C,A extends Number> {
		public A get(C c);
	}

	public static <N extends Number> N min(N a, N b) {
		// Compares as doubles so that mixed wrapper types work; on a tie, a is returned.
		return a.doubleValue() <= b.doubleValue() ? a : b;
	}
	public static <N extends Number> N max(N a, N b) {
		return a.doubleValue() >= b.doubleValue() ? a : b;
	}
	/**
	 * Integer.MIN_VALUE for an empty collection.
	 */
	public static <C> int max(Collection<C> c, NumberGetter<C,Integer> ng) {
		int rv = Integer.MIN_VALUE;
		for (C x : c) rv = Math.max(rv, ng.get(x));
		return rv;
	}
	public static <C> double sum(Collection<C> c, NumberGetter<C,? extends Number> ng) {
		double rv = 0;
		for (C x : c) rv += ng.get(x).doubleValue();
		return rv;
	}
	/**
	 * Binomial coefficient n over k; 0 if k is not in [0,n].
	 */
	public static double choose(int n, int k) {
		if (k < 0 || k > n) return 0;
		k = Math.min(k, n-k);
		double rv = 1;
		// After step i, rv equals C(n-k+i, i), so every intermediate value is a whole number. For
		// n=5, k=2: i=1 gives 1*4/1=4, and i=2 gives 4*5/2=10.
		for (int i=1; i<=k; i++) rv = rv * (n-k+i) / i;
		return rv;
	}
	/**
	 * Converts a Number (or its text) to the given wrapper class; null stays null.
	 */
	public static Number convertNumber(Object o, Class c) {
		if (o == null) return null;
		// Other objects are parsed from their trimmed text as a Double, so " 3 " becomes 3.0 and
		// "abc" throws NumberFormatException; integer targets truncate, so 2.9 becomes 2.
		Number n = o instanceof Number ? (Number) o : Double.valueOf(o.toString().trim());
		if (c == Double.class) return n.doubleValue();
		if (c == Integer.class) return n.intValue();
		if (c == Long.class) return n.longValue();
		if (c == Float.class) return n.floatValue();
		throw new FRuntimeException("cannot convert %s to %s", o, c.getName());
	}
	public static double[] toDoubleArray(int[] a) {
		double[] rv = new double[a.length];
		for (int i=0; i<a.length; i++) rv[i] = a[i];
		return rv;
	}
	public static Vector<Double> toDoubles(Vector v) {
		Vector<Double> rv = new Vector<Double>();
		for (Object o : v) rv.add((Double) convertNumber(o, Double.class));
		return rv;
	}
	/**
	 * Sorts v in place, ascending by the key.
	 */
	public static <A> void sort(Vector<A> v, NumberGetter<A,? extends Number> key) {
		// Keys are read again on every comparison. Collections.sort is stable, so elements with
		// equal keys keep their order.
		Collections.sort(v, (a1,a2) -> Double.compare(key.get(a1).doubleValue(), key.get(a2).doubleValue()));
	}
	public static double logN(double x, double base) {
		// Change of base: logN(8, 2) = ln 8 / ln 2 = 3, up to rounding.
		return Math.log(x) / Math.log(base);
	}
}
