package lmu.utils;

/**
 * A Pair whose two values have the same type.
 */
public class UPair<A> extends Pair<A,A> {

	public UPair(A first, A second) { super(first, second); }

	public static <A> UPair<A> createU(A a, A b) { return new UPair<A>(a, b); }

	public static <A> UPair<A> swapU(UPair<A> p) { return createU(p.getSecond(), p.getFirst()); }
}
