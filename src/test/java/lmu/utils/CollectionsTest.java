/*
 * JUnit tests pinning the exact behaviour of Pair, UPair, Tuple, Tuple4 over a DataTable,
 * IteratorUtils iterators and split iterators, VectorUtils, SortedVector and MapBuilder by
 * comparing small hand-built inputs with literal expected results. drain checks every split an
 * iterator yields, and maps redirects System.out only around one call.
 */
package lmu.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lmu.utils.tuple.Tuple4;

class CollectionsTest {
	@SafeVarargs
	static <A> Vector<A> v(A... a) { return new Vector<>(Arrays.asList(a)); }

	@Test
	void pairs() {
		Pair.PairBuilder<String,Integer> b = Pair.build("b", 2).add("a", 1).add("b", 3);
		assertEquals("[(b,2), (a,1), (b,3)]", b.toString());
		// Counting on first gives b 2 and a 1; mapping on second gives each second value the set
		// of its firsts.
		assertEquals(Map.of("b", 2, "a", 1), Pair.getCountMapOnFirst(b));
		assertEquals(Map.of(2, Set.of("b"), 1, Set.of("a"), 3, Set.of("b")), Pair.getMapOnSecond(b));
		assertEquals(Pair.create(1, "a"), Pair.swap(b).get(1));
		assertEquals(Pair.create(3, -4), Pair.parseIntPair("(3,-4)"));
		// Pairs are (value, index): ascending gives (1,1),(3,0),(3,2), and descending reverses the
		// whole order, ties included.
		assertEquals("[(1,1), (3,0), (3,2)]", Pair.getSorted(new int[] {3, 1, 3}, true).toString());
		assertEquals("[(3,2), (3,0), (1,1)]", Pair.getSorted(new int[] {3, 1, 3}, false).toString());
		Pair<Integer,Integer> lim = Pair.create(5, 6);
		// lim is widened in place: (5,6) with (2,4) becomes (2,6), with (7,9) becomes (2,9), and
		// null is ignored.
		Pair.updateLimits(lim, Pair.create(2, 4));
		Pair.updateLimits(lim, Pair.create(7, 9));
		Pair.updateLimits(lim, null);
		assertEquals(Pair.create(2, 9), lim);
		assertEquals(Pair.create(7, 4), Pair.max(Pair.create(2, 4), Pair.create(7, 1)));
		assertNull(Pair.min(lim, null));
		assertEquals("[(3,x), (1,y)]", Pair.convert_reverse_sorted(Map.of("x", 3, "y", 1), false).toString());
		assertEquals(UPair.createU("r", "l"), UPair.swapU(UPair.createU("l", "r")));
	}

	@Test
	void pairRules() {
		// Rejected inputs: empty, no parentheses, three parts and an empty component.
		for (String s : new String[] {"", "1,2", "(1,2,3)", "(a,)"})
			assertThrows(RuntimeException.class, () -> Pair.parse(s));
		assertEquals(new Pair<>(null, "x"), new Pair<>(null, "x"));
		assertNotEquals(new Pair<>(null, "x"), new Pair<>("y", "x"));
		Pair<Integer,Integer> p = Pair.create(1, 2);
		// The hash is taken before mutating so the test catches a hash not recomputed after
		// setFirst or set.
		p.hashCode();
		p.setFirst(5);
		assertEquals(Pair.create(5, 2).hashCode(), p.hashCode());
		p.set(Pair.create(6, 7));
		assertEquals(Pair.create(6, 7).hashCode(), p.hashCode());
		assertTrue(Pair.create(1, "b").compareTo(Pair.create(1, "c")) < 0);
		assertTrue(Pair.create(2, "a").compareTo(Pair.create(1, "z")) > 0);
	}

	@Test
	void tuples(@TempDir Path d) throws Exception {
		Path f = d.resolve("t.tsv");
		// Header a to d; the second data row has only three fields, so its d column is absent.
		Files.writeString(f, "a\tb\tc\td\n1\t2\t3\t4\n5\t6\t7\n");
		DataTable dt = new DataTable();
		dt.readDataFile(f.toFile(), true, true, "\t");
		// Columns are picked in the order d, a, c, b, so the first row reads (4,1,3,2), getFourth
		// is column b, and the short row gives null for d.
		Iterator<Tuple4<String,String,String,String>> it = Tuple4.getIterator(dt, "d", "a", "c", "b");
		Tuple4<String,String,String,String> r = it.next();
		assertEquals("(4,1,3,2)", r.toString());
		assertEquals("2", r.getFourth());
		assertEquals("(null,5,7,6)", it.next().toString());
		assertFalse(it.hasNext());
		assertThrows(RuntimeException.class, () -> Tuple4.getIterator(dt, "a", "b", "c", "x"));
		Tuple4<String,String,String,String> e = new Tuple4<>();
		e.set3("d");
		assertEquals("d", e.getFourth());

		Tuple t = new Tuple("a", 2, "2.5", null);
		// Numbers and numeric strings convert, null reads as NaN, and "a" as an int throws.
		assertEquals(2, t.getAsInt(1));
		assertEquals(2.5, t.getAsDouble(2));
		assertTrue(Double.isNaN(t.getAsDouble(3)));
		assertThrows(RuntimeException.class, () -> t.getAsInt(0));
		Tuple c = t.clone();
		assertEquals(t, c);
		assertEquals(t.hashCode(), c.hashCode());
		c.set(1, 3);
		assertNotEquals(t, c);
		assertTrue(t.compareTo(c) < 0);
		// null sorts before a value in the first slot, and here the shorter tuple sorts first
		// despite its contents.
		assertTrue(new Tuple(1, null).compareTo(new Tuple(null, 1)) > 0);
		assertTrue(new Tuple("z").compareTo(new Tuple(0, 0)) < 0);
		// Unordered equality compares element counts: (1,null,2) matches its permutation, while
		// (1,1,2) and (1,2,2) differ.
		assertTrue(new Tuple(1, null, 2).equalsUnOrdered(new Tuple(2, 1, null)));
		assertFalse(new Tuple(1, null, 2).equalsUnOrdered(new Tuple(1, 1, null)));
		assertFalse(new Tuple(1, 1, 2).equalsUnOrdered(new Tuple(1, 2, 2)));
		Vector<Tuple> rows = v(new Tuple("x", "y"), new Tuple("x", "x"), new Tuple("z", "x"));
		// x counts once per row although (x, x) holds it twice, giving 3; entries are listed by
		// count, highest first.
		assertEquals("[(3,x), (1,z), (1,y)]", Tuple.getCountMap(rows, true, false, 0, 1).toString());
	}

	@Test
	void iterators() {
		assertEquals(v(2, 4), IteratorUtils.toVector(IteratorUtils.filter(v(1, 2, 3, 4, 5).iterator(), x -> x % 2 == 0), -1));
		assertFalse(IteratorUtils.containsFiltered(v(1, 3).iterator(), x -> x % 2 == 0));
		Map<String,List<String>> g = new HashMap<>(Map.of("r", List.of("a", "b"), "a", List.of("c"), "b", List.of("c")));
		// Children of r come before grandchildren, c is reached through both a and b so it appears
		// twice, and g::get returns null for the leaf c.
		assertEquals(v("r", "a", "b", "c", "c"), IteratorUtils.toVector(IteratorUtils.getTreeIterator("r", g::get), -1));
		// c now points back to r and a, closing a cycle; the DAG iterator still yields each of the
		// four nodes once, in any order.
		g.put("c", List.of("r", "a"));
		Vector<String> dag = IteratorUtils.toVector(IteratorUtils.getDAGIterator("r", g::get), -1);
		assertEquals(4, dag.size());
		assertEquals(Set.of("r", "a", "b", "c"), new HashSet<>(dag));
		Map<String,List<String>> leafNull = Map.of("A", List.of("B", "C"), "B", List.of("C"));
		// C is reached from A and from B but yielded once, and its missing entry gives null
		// children.
		assertEquals(v("A", "B", "C"), IteratorUtils.toVector(IteratorUtils.getDAGIterator("A", leafNull::get), -1));
		assertEquals(v(0, 3, 6, 9), IteratorUtils.toVector(IteratorUtils.getIntIterator(0, 10, 3), -1));
		assertEquals(v(0.0, 0.25, 0.5, 0.75), IteratorUtils.toVector(IteratorUtils.getDoubleIterator(0, 1, 0.25), -1));
		assertEquals(v(2, 3, 4), IteratorUtils.rangev(2, 5));
		assertEquals(v(2, 3, 4), IteratorUtils.getRange(IteratorUtils.range(10), 2, 4));
		// A limit of 2 takes two elements, 0 takes none, and -1 as used above takes all.
		assertEquals(v(0, 1), IteratorUtils.toVector(IteratorUtils.range(5), 2));
		assertEquals(v(), IteratorUtils.toVector(IteratorUtils.range(5), 0));
		Iterator<Integer> e = Collections.emptyIterator();
		assertEquals(v(1, 2, 3), IteratorUtils.toVector(IteratorUtils.getChainedIterator(v(e, v(1, 2).iterator(), e, v(3).iterator())), -1));
		assertEquals(v("a", "b", "a", "b", "a"), IteratorUtils.toVector(IteratorUtils.getEndlessIterator("a", "b"), 5));
	}

	/**
	 * Consumes the iterator, checking that each pair splits all with no overlap or loss, and that
	 * no two pairs share the same first-half set.
	 */
	static Vector<UPair<Vector<String>>> drain(Iterator<UPair<Vector<String>>> it, Set<String> all) {
		Vector<UPair<Vector<String>>> rv = new Vector<>();
		while (it.hasNext()) {
			UPair<Vector<String>> p = it.next();
			Set<String> s = new HashSet<>(p.first);
			s.addAll(p.second);
			assertEquals(all, s);
			assertEquals(all.size(), p.first.size() + p.second.size());
			rv.add(p);
		}
		assertEquals(rv.size(), new HashSet<>(ObjectGetter.map(rv, p -> new HashSet<>(p.first))).size());
		return rv;
	}

	@Test
	void permutations() {
		Vector<String> v1 = v("a", "b", "c", "d"), v2 = v("e", "f", "g", "h", "i");
		Set<String> all = new HashSet<>(v1);
		all.addAll(v2);
		IteratorUtils.FixedPermutationIterator<String> f = new IteratorUtils.FixedPermutationIterator<>(v1, v2, 3, false);
		// 4 choose 3 from v1 times 5 choose 1 from v2 gives 20 pairs, each first half holding 3 of
		// v1 and 1 of v2.
		assertEquals(20, f.size());
		Vector<UPair<Vector<String>>> r = drain(f, all);
		assertEquals(20, r.size());
		for (UPair<Vector<String>> p : r) {
			assertEquals(4, p.first.size());
			assertEquals(3, p.first.stream().filter(v1::contains).count());
		}
		IteratorUtils.BalancedPermutationIterator<String> b = new IteratorUtils.BalancedPermutationIterator<>(v2, v("x", "y", "z"), 0.0);
		assertEquals(45, b.size());
		all.removeAll(v1);
		all.addAll(v("x", "y", "z"));
		r = drain(b, all);
		assertEquals(45, r.size());
		for (UPair<Vector<String>> p : r) assertEquals(5, p.first.size());
		assertThrows(RuntimeException.class, () -> new IteratorUtils.BalancedPermutationIterator<>(v2, v("x", "y", "z"), 3));
		r = drain(new IteratorUtils.BalancedPermutationIterator<>(v("a", "b"), v("c", "d"), 1), Set.of("a", "b", "c", "d"));
		assertEquals(2, r.size());
		assertNotEquals(new HashSet<>(r.get(0).second), new HashSet<>(r.get(1).first));
	}

	@Test
	void vectors() {
		Vector<Integer> v = v(0, 1, 2, 3, 4);
		// get(v,0) gave the last element
		assertEquals(0, VectorUtils.get(v, 0));
		// Negative indexes count from the end, so -1 is 4 and -5 is 0; an empty vector gives null.
		assertEquals(4, VectorUtils.get(v, -1));
		assertEquals(0, VectorUtils.get(v, -5));
		assertEquals(7, VectorUtils.get(new Integer[] {7, 8, 9}, 0));
		assertEquals(9, VectorUtils.get(new Integer[] {7, 8, 9}, -1));
		assertNull(VectorUtils.get(new Vector<>(), 0));
		assertEquals("[[0, 1], [2, 3], [4]]", VectorUtils.pack(v, 2).toString());
		// Ends are exclusive and negative ends count from the back: 1 to -1 gives 1, 2, 3, and end
		// 0 runs to the last element.
		assertEquals(v(1, 2, 3), VectorUtils.slice(v, 1, -1));
		assertEquals(v(3, 4), VectorUtils.slice(v, -2, 0));
		assertEquals(v(1, 2), VectorUtils.slice(new Integer[] {0, 1, 2, 3}, 1, 3));
		// shrink keeps positions 1 to 2 inclusive, and a start past the end yields an empty
		// vector.
		assertEquals(v(1, 2), VectorUtils.shrink(v, 1, 2));
		assertEquals(v(), VectorUtils.shrink(v, 3, 2));
		assertEquals(v(3, 4, 0, 1), VectorUtils.ringslice(v, 3, 4));
		// Every step-th element from 0 plus the last one: step 3 gives 0, 3, 4.
		assertEquals(v(0, 3, 4), VectorUtils.mod(v, 3));
		assertEquals(v(0, 2, 4), VectorUtils.mod(v, 2));
		assertEquals(v(), VectorUtils.mod(v(), 2));

		Vector<Integer> s = v(1, 3, 5, 7, 9);
		// Results are (found, index); a missing value gives its insertion point, 5 past the end or
		// 0 before the start.
		assertEquals(Pair.create(true, 2), VectorUtils.binarySearch(s, 5));
		assertEquals(Pair.create(false, 5), VectorUtils.binarySearch(s, 10));
		assertEquals(Pair.create(false, 0), VectorUtils.binarySearch(s, 0));
		VectorUtils.Comparator2<Integer,Integer> c = Integer::compare;
		// Index range of elements within the bounds, inclusive: 3 to 7 covers indexes 1 to 3, 6 to
		// 12 covers 3 to 4, and nothing equal to 4 gives null.
		assertEquals(Pair.create(1, 3), VectorUtils.getRange(s, 5, c, 3, 7));
		assertEquals(Pair.create(3, 4), VectorUtils.getRange(s, 10, c, 6, 12));
		assertNull(VectorUtils.getRange(s, 4, c, 4, 4));
		assertEquals(2, VectorUtils.insertSorted(s, 4));
		// The second call finds 4 already present, returns the same index and adds no duplicate.
		assertEquals(2, VectorUtils.insertSorted(s, 4));
		assertEquals(v(1, 3, 4, 5, 7, 9), s);
		SortedVector sv = new SortedVector();
		for (double x : new double[] {3, 1, 2, 1}) sv.add(x);
		sv.remove(1);
		sv.remove(8);
		assertEquals(v(1.0, 2.0, 3.0), sv.getValues());
	}

	@Test
	void maps() {
		HashMap<String,Integer> cnt = new HashMap<>();
		MapBuilder.update(cnt, "x");
		MapBuilder.update(cnt, "x");
		MapBuilder.update(cnt, "y", 30);
		// x counts 1 twice then adds 48, reaching 50; y starts at 30.
		MapBuilder.update(cnt, "x", 48);
		PrintStream o = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			MapBuilder.printSortedInfos(cnt, 200, -1);
		} finally {
			System.setOut(o);
		}
		// Percentages are of the total 200: 50 is 25%, 30 is 15%, cumulative 40%, followed by one
		// extra line separator.
		assertEquals("\tx mapped: 50 (25.00 %) until now: 25.00%\n\ty mapped: 30 (15.00 %) until now: 40.00%\n"
				+ System.lineSeparator(), b.toString());
		StringWriter w = new StringWriter();
		// Limit 1 prints only x, and with a null total the line ends after the count with no
		// newline.
		MapBuilder.printSortedInfos(new PrintWriter(w, true), cnt, null, 1);
		assertEquals("\tx mapped: 50", w.toString());

		assertEquals(Map.of("a", 1, "b", 2), MapBuilder.build("a", 1).add("b", 2));
		assertEquals(Map.of("a", Set.of(1, 2), "b", Set.of(3)), MapBuilder.buildMultiSet("a", 1).add("a", 1).add("a", 2).add("b", 3));
		HashMap<String,HashMap<String,Vector<Integer>>> mmv = new HashMap<>();
		MapBuilder.updateMMV(mmv, "k", "l", 1);
		MapBuilder.updateMMV(mmv, "k", "l", 1);
		assertEquals(Map.of("k", Map.of("l", v(1, 1))), mmv);
		HashMap<String,HashMap<String,Integer>> mc = new HashMap<>();
		MapBuilder.updateMCount(mc, "k", "l");
		MapBuilder.updateMCount(mc, "k", "l", 2);
		assertEquals(Map.of("k", Map.of("l", 3)), mc);
		HashMap<String,Vector<Integer>> gv = new HashMap<>();
		// An existing null value counts as absent, so a vector is created and stored.
		gv.put("z", null);
		MapBuilder.getOrCreate(gv, "z", k -> new Vector<>()).add(1);
		assertEquals(v(1), gv.get("z"));
	}
}
