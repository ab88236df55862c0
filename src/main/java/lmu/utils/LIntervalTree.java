/*
 * Adapts augmentedTree.IntervalTree to arbitrary items. Each added item is stored in an AInterval
 * together with the start and stop that the getters give at add time, and each query fills a
 * vector of AIntervals and maps it back to items. Bounds are not read again later, so changing an
 * item's coordinates after add does not move it in the tree.
 */
package lmu.utils;

import augmentedTree.Interval;
import augmentedTree.IntervalTree;

import java.util.Vector;
import java.util.function.Function;

public class LIntervalTree<A>{
	static class AInterval<A> implements Interval {

		int start, end;
		A a;

		public AInterval(A a, int start, int end) {
			this.a = a;
			this.start = start;
			this.end = end;
		}

		/**
		 * Two AIntervals are equal only when they have the same bounds and the very same item
		 * reference; the item's own equals is not consulted.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof AInterval))
				return false;
			AInterval ai = (AInterval) o;
			return ai.start == start && ai.end == end && ai.a == a;
		}

		public A getA() {
			return a;
		}

		public int getStart() {
			return start;
		}

		public int getStop() {
			return end;
		}
	}
	public IntervalTree<AInterval<A>> tree = new IntervalTree<AInterval<A>>();
	Function<A, Integer> start_getter;
	Function<A, Integer> end_getter;
	
	public LIntervalTree(Function<A, Integer> start_getter, Function<A, Integer> end_getter) {
		this.start_getter = start_getter;
		this.end_getter = end_getter;
	}
	
	public LIntervalTree<A> newInstance() {
		return new LIntervalTree(start_getter, end_getter);
	}
	
	/**
	 * Replaces the tree with a new one rather than emptying it, so a reference to the old tree
	 * taken through the public field keeps its contents.
	 */
	public void clear() {
		tree = new IntervalTree();
	}
	
	public void add(A a) {
		tree.add(new AInterval<A>(a, start_getter.apply(a),end_getter.apply(a)));
	}
	
	public Vector<A> getIntersecting(A a){
		return getIntersecting(start_getter.apply(a), end_getter.apply(a));
	}
	public Vector<A> getIntersecting(int start, int stop){
		Vector<AInterval<A>> is = new Vector();
		tree.getIntervalsIntersecting(start, stop, is);
		return ObjectGetter.map(is, _ai -> _ai.getA());
		
	}
	public Vector<A> getSpanning(int start, int stop){
		Vector<AInterval<A>> is = new Vector();
		tree.getIntervalsSpanning(start, stop, is);
		return ObjectGetter.map(is, _ai -> _ai.getA());
		
	}
	
	public Vector<A> getIntervals(int start, int stop, int minStartDiff, int maxStartDiff, int minStopDiff, int maxStopDiff){
		Vector<AInterval<A>> is = new Vector();
		tree.getIntervals(start, stop, is, minStartDiff, maxStartDiff, minStopDiff, maxStopDiff);
		return ObjectGetter.map(is, _ai -> _ai.getA());		
	}


	/**
	 * Passes both the left-neighbour and the right-neighbour query to ObjectGetter.decide with the
	 * left flag.
	 */
	public Vector<A> getNeighBours(int start, int end, boolean left){
		Vector<AInterval<A>> rv = new Vector();
		ObjectGetter.decide(left, () -> tree.getIntervalsLeftNeighbor(start, end, rv), () -> tree.getIntervalsRightNeighbor(start, end, rv));
		return ObjectGetter.map(rv, _ai -> _ai.getA());
	}


	/**
	 * @return left and right neighbor of interval
	 */
	public Vector<A> getAround(int start, int end){
		
		// Both queries append into the same vector, right neighbours first and then left ones.
		Vector<AInterval<A>> rv = new Vector();
		tree.getIntervalsRightNeighbor(start, end, rv);
		tree.getIntervalsLeftNeighbor(start, end, rv);
		return ObjectGetter.map(rv, _ai -> _ai.getA());
		
	}
}
