/*
 * Static helpers that build lazy iterators and collect iterator output: filtering, breadth-first
 * walks over trees and DAGs driven by a child-getter callback, integer and double ranges, cycling,
 * chaining, and enumeration of two-group splits of two label vectors. Most factories wrap their
 * input in a nested iterator class whose state moves forward in next(). FilterIterator and
 * ChainedIterator read one element ahead. FixedPermutationIterator moves its outer combination
 * forward inside hasNext(), and its next() depends on that call. BalancedPermutationIterator
 * builds one FixedPermutationIterator per first-group size and draws from them at random.
 */
package lmu.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

public class IteratorUtils {

	public static interface ChildGetter<A>{
		public Collection<A> getChildren(A a);
	}
	public static interface Filter<A>{
		public boolean filter(A a);
	}
	
	/**
	 * Skips rejected elements so that the head of the wrapped iterator, seen through peak(), is
	 * always an accepted element or absent. Because of that, hasNext() only needs to ask the
	 * wrapped iterator.
	 */
	public static class FilterIterator<A> implements Iterator<A>{
		
		PeakableIterator<A> it;
		Filter<A> filter;
		A n = null;
	
		public FilterIterator(Iterator<A> it, Filter<A> filter){
			this.it = new PeakableIterator(it);
			this.filter = filter;
			// Moves to the first accepted element before any hasNext() call; without this, a
			// rejected first element would be reported and returned.
			readNext();
		
		}
		public boolean hasNext(){
			return it.hasNext();
		}

		void readNext() {
			while (it.hasNext() && !filter.filter(it.peak())) {
				it.next();
			}
		}
		/**
		 * Returns the current accepted head, then skips ahead to the next accepted one so the
		 * invariant holds again for the following hasNext().
		 */
		public A next() {
			A rv = it.next();
			readNext();
			return rv;
		}
		
	}
	/**
	 * Answers whether any element passes the filter. It advances the given iterator past every
	 * rejected element in front of the first accepted one, but leaves that accepted element
	 * unconsumed.
	 */
	public static <A> boolean containsFiltered(Iterator<A> it, Filter<A> f){
		Iterator<A> fit = new FilterIterator(it, f);
		return fit.hasNext();
	}
	

	
	
	/**
	 * Walks breadth-first: q is a FIFO queue, and next() takes its head and appends that node's
	 * children at the tail, so roots come before their children. There is no visited check, so a
	 * node reachable along two paths is returned twice.
	 */
	static class TreeIterator<A> implements Iterator<A>{
		LinkedList<A> q = new LinkedList();
		ChildGetter<A> ch;
		public TreeIterator(Iterator<A> it, ChildGetter<A> ch) {
			ObjectGetter.addAll(q, it);
			this.ch = ch;
		}
		public TreeIterator(Collection<A> r, ChildGetter<A> ch) {
			q.addAll(r);
			this.ch = ch;
		}
		public TreeIterator(A r, ChildGetter<A> ch) {
			q.add(r);
			this.ch = ch;
		}
		public boolean hasNext() {
			return !q.isEmpty();
		}
		public A next() {
			// Returns null instead of throwing when the queue is empty.
			if (!hasNext()) return null;
			A rv = q.poll();
			Collection<A> c;
			// A null child collection is treated as a leaf.
			if (null!=(c=ch.getChildren(rv))) q.addAll(c);
			return rv;
		}
	}
	
	public static <A> Iterator<A> filter(Iterator<A> it, Filter<A> f){
		return new FilterIterator(it, f);
	}
	
	public static <A> Iterator<A> getTreeIterator(A root, ChildGetter<A> ch){
		return new TreeIterator(root, ch);
	}
	public static <A> Iterator<A> getTreeIterator(Collection<A> roots, ChildGetter<A> ch){
		return new TreeIterator(roots, ch);
	}
	public static <A> Iterator<A> getTreeIterator(Iterator<A> roots, ChildGetter<A> ch){
		return new TreeIterator(roots, ch);
	}
	
	/**
	 * Like the tree walk, but each node is yielded once: nodes are marked visited when enqueued,
	 * and the wrapped child getter passes on only unvisited children. With r->{a,b}, a->{c} and
	 * b->{c}, the order is r, a, b, c; c is enqueued while expanding a and is filtered out when b
	 * is expanded.
	 */
	public static <A> Iterator<A> getDAGIterator(A root, ChildGetter<A> ch){
		HashSet<A> visited = new HashSet();
		visited.add(root);
		return new TreeIterator<>(root, node -> {
			Collection<A> c = ch.getChildren(node);
			if (c == null) return null;
			Set<A> v = ObjectGetter.filterToSet(c, child -> !visited.contains(child));
			visited.addAll(v);
			return v;
		});
	}
	
	/**
	 * Marks every root visited up front, so a root that is also another root's descendant is
	 * yielded only once.
	 */
	public static <A> Iterator<A> getDAGIterator(Collection<A> roots, ChildGetter<A> ch){
		HashSet<A> visited = new HashSet();
		visited.addAll(roots);
		return new TreeIterator<A>(roots, node -> {
			Collection<A> c = ch.getChildren(node);
			if (c == null) return null;
			Set<A> v = ObjectGetter.filterToSet(c, child -> !visited.contains(child));
			visited.addAll(v);
			return v;
		});
	}
	
	
	/**
	 * A negative maxn means no limit; otherwise at most maxn elements are taken, and the iterator
	 * stays positioned right after the last one taken.
	 */
	public static <A> Vector<A> toVector(Iterator<A> it, int maxn){
		Vector<A> rv = new Vector();
		for (int i=0;(maxn<0 || i<maxn) && it.hasNext();i++){
			rv.add(it.next());
		}
		return rv;
	}

	/**
	 * Yields s, s+step, … while the value is below e, which is exclusive. For example, (1,7,2)
	 * gives 1, 3, 5, and s >= e gives nothing.
	 */
	static class IIterator implements Iterator<Integer>{
	
		int start = 0;
		int end = 0;
		int idx = 0;
		int step=1;
		
		public IIterator(int s, int e){
			this(s,e,1);
		}
		public IIterator(int s, int e, int step){
			idx=start=s;
			end=e;
			this.step = step;
		}		
		public boolean hasNext() {
			return idx<end;
		}
		public Integer next() {
			int rv=idx;
			idx+=step;
			return rv;
		}
		
	}
	
	/**
	 * Builds each value by repeatedly adding step, so later values can drift from s+k*step by
	 * floating-point rounding, and the end test uses that drifted value.
	 */
	static class DIterator implements Iterator<Double>{
		
		double start = 0;
		double end = 0;
		double idx = 0;
		double step=1;
		
		public DIterator(double s, double e){
			this(s,e,1);
		}
		public DIterator(double s, double e, double step){
			idx=start=s;
			end=e;
			this.step = step;
		}		
		public boolean hasNext() {
			
			return idx<end;
		}
		public Double next() {
			double rv=idx;
			idx+=step;
			return rv;
		}
		
	}

	/**
	 * Collects the elements at 0-based positions from through to, both inclusive. On a,b,c,d,e,f
	 * with from=2 and to=4 it returns c,d,e. It reads one element past to before it stops.
	 */
	public static <A> Vector<A> getRange(Iterator<A> it, int from, int to){
		Vector<A> v = new Vector<A>();
		int idx = 0;
		while (it.hasNext()) {
			A a = it.next();
			if (idx < from) {
				idx++;
				continue;
			} else if (idx > to)
				break;
			v.add(a);
			idx++;
		}
		return v;
	}
	
	/**
	 * Index ranges 0..size-1 of a collection; rangev(start,end) below likewise excludes end.
	 */
	public static Iterator<Integer> range(final Collection c){
		return getIntIterator(c.size());
	}
	public static Vector<Integer> rangev(final Collection c){
		return ObjectGetter.toVector(getIntIterator(c.size()));
	}	
	public static Vector<Integer> rangev(final int length){
		return ObjectGetter.toVector(getIntIterator(length));
	}
	public static Iterator<Integer> range(final int length){
		return getIntIterator(length);
	}
	public static Vector<Integer> rangev(final int start, final int end){
		return ObjectGetter.toVector(getIntIterator(start,end));
	}
		
	public static Iterator<Integer> getIntIterator(int length){
		return getIntIterator(0,length,1);
	}
	public static Iterator<Integer> getIntIterator(int from, int to){
		return getIntIterator(from,to,1);
	}
	public static Iterator<Integer> getIntIterator(int from, int to, int step){
		return new IIterator(from, to, step);
	}
	
	public static Iterator<Double> getDoubleIterator(double from, double to, double step){
		return new DIterator(from, to, step);
	}
	
	/**
	 * Cycles over v forever: hasNext() is always true and pos wraps to 0 after the last element.
	 * On an empty vector, next() throws from Vector.get.
	 */
	public static class EndlessIterator<A> implements Iterator<A>{
		Vector<A> v;
		int pos = 0;
		public EndlessIterator(Vector<A> v) {
			this.v = v;
		}
		public boolean hasNext() {
			return true;
		}
		public A next() {
			pos = pos<v.size() ? pos : 0;
			return v.get(pos++);
		}
	}
	/**
	 * Concatenates the iterators in vector order and skips empty ones. It holds the upcoming
	 * element in n, with null marking the end, so a null element from any inner iterator stops the
	 * chain at that point.
	 */
	static class ChainedIterator<A> implements Iterator<A>{
		Vector<Iterator<A>> v;
		int idx=0;
		A n;
		public ChainedIterator(Vector<Iterator<A>> v) {
			this.v = v;
			getNext();
		}
		void getNext() {
			n=null;
			while (idx<v.size()){
				if (!v.get(idx).hasNext()) {
					idx++;
					continue;
				}
				n=v.get(idx).next();
				break;
			}
		}
		public boolean hasNext() {
			return null!=n;
		}
		public A next() {
			A rv= n;
			getNext();
			return rv;
		}
	
	}
	/**
	 * The implementations here fill size() with products and sums of binomial coefficients.
	 */
	public static interface DSizedIterator<A> extends Iterator<A>{
		public double size();
	}
	public static <A> Iterator<A> getChainedIterator(Vector<Iterator<A>> v){
		return new ChainedIterator(v);
	}
	
	public static <A> Iterator<A> getEndlessIterator(A... values){
		return new EndlessIterator(ObjectGetter.toVector(values));
	}
	
	public static <A> Iterator<A> getEndlessIterator(Iterator<A> it){
		return new EndlessIterator(ObjectGetter.toVector(it));
	}
	public static <A> Iterator<A> getEndlessIterator(Collection<A> c){
		return new EndlessIterator(ObjectGetter.toVector(c));
	}
	
	/**
	 * Enumerates splits of v1 and v2 into two groups. The first group takes n1 elements of v1 plus
	 * n2 = v1.size()-n1 elements of v2, and the second group takes the remaining elements of each.
	 * size is C(|v1|,n1)*C(|v2|,n2); for |v1|=4, |v2|=5 and n1=1 that gives n2=3 and 4*10 = 40.
	 */
	public static class FixedPermutationIterator<A> implements DSizedIterator<UPair<Vector<A>>>{

		Vector<A> v1,v2;
		CombinationIterator<A> it1,it2;
		Vector<A> it1_sel;
		Vector<A> last_it1_complement;
		Vector<Integer> last_it1_sel;
		int n1;
		Vector<Integer> allidx;
		Vector<Integer> all1, all2;
		double size;
		boolean remove_mirror=false;
		
		public FixedPermutationIterator(Vector<A> v1, Vector<A> v2, int n1, boolean removeMirror) {
			allidx = !remove_mirror ?  null : IteratorUtils.rangev(v1);
			this.v1 = ObjectGetter.shuffle(v1,true);
			this.v2 = ObjectGetter.shuffle(v2,true);
			this.n1 = n1;
			this.remove_mirror = removeMirror;
			
			int n2 = v1.size()-n1;
			this.size = NumUtils.choose(v1.size(), n1) * NumUtils.choose(v2.size(), n2);
			it1 = new CombinationIterator(this.v1,n1,n1);		
			all1 = IteratorUtils.rangev(v1);
			all2 = IteratorUtils.rangev(v2);
		}
		
		public double size() {
			return size;
		}

		/**
		 * Has side effects: once the inner v2 iterator is exhausted, it draws the next v1
		 * combination, records that combination's complement and restarts the v2 iterator. This
		 * pairs every v1 combination with every v2 combination, and next() depends on this call to
		 * move forward.
		 */
		public boolean hasNext() {
			if (it2!=null && it2.hasNext()) return true;
			if (it1!=null && it1.hasNext()){
				//new combination							
				it1_sel = it1.nextData();
				Vector<Integer> it1_i = remove_mirror ? ObjectGetter.reverse(it1.getIndeces(),true) : null;
				// With mirror removal on, iteration ends as soon as the new selection's
				// transformed indices share none with the previous selection; it1_sel is cleared
				// and false is returned.
				if (last_it1_sel != null && remove_mirror && SetInfo.intersect(last_it1_sel, it1_i).size()==0) {
					it1_sel=null;
					return false;
				}
				last_it1_sel = it1_i;
				
								
				last_it1_complement = ObjectGetter.map(SetInfo.minus(all1, ObjectGetter.reverse(it1.getIndeces(),false)), _i -> v1.get(_i));
				//start CombinationIterator for v2
				int n2 = v1.size()-n1;
				it2 = new CombinationIterator(v2,n2,n2);				
				return true;
			}
			
			return false;
		}

		/**
		 * The first group is the selected v1 elements joined with the selected v2 elements. The
		 * second group is both complements, found by taking set differences of the selected
		 * indices against all1 and all2. Returns null when exhausted.
		 */
		public UPair<Vector<A>> next() {
			if (!hasNext()) return null;
			Vector<A> it2_sel = it2.nextData();
			Vector<A> merged = VectorUtils.join(it1_sel, it2_sel);
			Vector<A> merged2 = VectorUtils.join(last_it1_complement,ObjectGetter.map(SetInfo.minus(all2,ObjectGetter.reverse(it2.getIndeces(),false)), _i -> v2.get(_i)));

			return UPair.createU(merged,merged2);
		}
		
	}	
	
	
	/**
	 * Draws splits from one fixed-size iterator per first-group size. The smaller input is always
	 * used as labels1, and when the inputs had to be swapped for that, flip makes next() swap each
	 * returned pair with UPair.swapU.
	 */
	public static class BalancedPermutationIterator<A> implements DSizedIterator<UPair<Vector<A>>>{
		Vector<A> labels1,labels2;
		boolean remove_mirrors;
		int mins=0, maxs=0;
		double size;
		boolean flip=false;
		Vector<FixedPermutationIterator> iterators=null;
		
		public BalancedPermutationIterator(Vector<A> v1, Vector<A> v2, double minperc) {
			// Turns the fraction into a count of the smaller size, truncated: sizes 10 and 6 with
			// 0.3 give (int)1.8 = 1.
			this(v1,v2,(int)(Math.min(v1.size(), v2.size())*minperc));
		}
		public BalancedPermutationIterator(Vector<A> v1, Vector<A> v2, int mins) {
			int smallsize = Math.min(v1.size(), v2.size());
			int treshold = (int)(0.5*smallsize);
			// treshold ends up as half the smaller size rounded up: a smaller size of 5 gives
			// max(2,3) = 3, and 4 gives 2.
			treshold = Math.max(treshold, smallsize-treshold);
			if (mins>treshold) throw new FRuntimeException("invalid minsize: %d, input: %d,%d half of smaller: %d", mins, v1.size(), v2.size(),treshold);
			
			labels1=v1;labels2=v2;
			if (v1.size() > v2.size()) {		
				labels1=v2;labels2=v1;
				flip=true;
			}
			int halfsize = (int)(0.5*labels1.size());
			int remhalf = labels1.size()-halfsize;
			boolean lastmirrored = (v1.size()==v2.size()) && halfsize==remhalf; //for even v1==v2 sides the member combination must mirror one another
			this.mins=Math.max(1,mins);
			this.maxs=treshold;
			// Creates one sub-iterator for each n1 from mins to maxs inclusive, and only the
			// largest gets mirror removal, only when lastmirrored is set. For sizes 4 and 4 with
			// mins 1, n1 takes the values 1 and 2, and n1=2 removes mirrors.
			iterators = ObjectGetter.map(IteratorUtils.getIntIterator(this.mins,this.maxs+1), _i -> new FixedPermutationIterator<A>(labels1,labels2,_i,lastmirrored && _i==maxs));
			size = NumUtils.sum(iterators, _i -> _i.size());
		
		}
		public double size() {
			return size;
		}
		public boolean hasNext() {
			return iterators.size()>0;
		}
		public UPair<Vector<A>> next() {
			if (!hasNext()) return null;
			// Picks among the remaining sub-iterators uniformly, not weighted by how many items
			// each has left, and drops a sub-iterator once it is exhausted, so hasNext() reduces
			// to the list being non-empty.
			int selidx = (int)(Math.random()*iterators.size());
			UPair<Vector<A>> rv = iterators.get(selidx).next();
			if (!iterators.get(selidx).hasNext()) {
				iterators.remove(selidx);
			}
			return flip ? UPair.swapU(rv) : rv;
		}
		
	}		
}
