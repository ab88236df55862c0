/*
 * One static map from name to enum constant, shared by all callers: add registers, get looks up,
 * and getLookups lists the names whose constant's enum class is c.
 */
package lmu.utils;

import java.util.HashMap;
import java.util.Vector;

/**
 * Name to enum constant registry; enum constructors register their constants.
 */
public class EnumGetter {
	static HashMap<String, Enum> lookup = new HashMap<String, Enum>();

	public static void add(String name, Enum e) {
		// A name added twice keeps only the later constant.
		lookup.put(name, e);
	}

	public static Enum get(String name) {
		return lookup.get(name);
	}

	public static Vector<String> getLookups(Class<? extends Enum> c) {
		Vector<String> rv = new Vector<String>();
		for (String n : lookup.keySet()) if (lookup.get(n).getDeclaringClass() == c) rv.add(n);
		return rv;
	}
}
