/*
 * Static string helpers: joining strings or arbitrary objects with a separator, brace-wrapped set
 * text, integer list parsing, array concatenation and random letter strings drawn from one shared
 * Random.
 */
package lmu.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Random;
import java.util.Vector;

public class StringUtils {

	static Random rand = new Random();
	static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static String join(String sep, String[] s) {
		return String.join(sep, s);
	}
	public static String join(String sep, Collection<String> c) {
		return String.join(sep, c);
	}
	public static String joinObjects(String sep, Collection c) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (Object o : c) {
			// The separator goes before every element but the first, and append(Object) writes
			// null elements as "null".
			if (!first) sb.append(sep);
			sb.append(o);
			first = false;
		}
		return sb.toString();
	}
	public static String buildSet(String[] s) {
		return "{" + join(", ", s) + "}";
	}
	/**
	 * Parses sep-separated integers, e.g. "1,2,3" with "," gives [1, 2, 3].
	 */
	public static Vector<Integer> convert_int_vector(String s, String sep) {
		Vector<Integer> rv = new Vector<Integer>();
		// sep is a regular expression for split and each piece is trimmed; an empty s yields one
		// empty piece, so parseInt throws.
		for (String p : s.split(sep)) rv.add(Integer.parseInt(p.trim()));
		return rv;
	}
	public static <A> A[] concatArrays(A[] a, A... b) {
		// copyOf keeps a's runtime array type; e.g. [x] plus y, z gives [x, y, z].
		A[] rv = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, rv, a.length, b.length);
		return rv;
	}
	/**
	 * Random letters only, so it can name R variables and SQL tables.
	 */
	public static String generateRandomString(int n) {
		char[] c = new char[n];
		for (int i=0; i<n; i++) c[i] = LETTERS.charAt(rand.nextInt(LETTERS.length()));
		return new String(c);
	}
}
