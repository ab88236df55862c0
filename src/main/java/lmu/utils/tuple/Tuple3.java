/*
 * Tuple with three slots, either empty or filled from values.
 */
package lmu.utils.tuple;

import lmu.utils.Tuple;

public class Tuple3<A, B, C> extends Tuple {

	public Tuple3() {
		super(3);
	}

	public Tuple3(Object... values) {
		super(values);
	}
}
