/*
 * Tests the interval tree, the per-key forest of interval trees, the mixed dense/sparse data
 * iterator and memory-mapped line reading. The record R supplies a key, a start and an end through
 * accessor references, so each container learns its coordinates only through the functions passed
 * at construction.
 */
package lmu.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntervalsAndDataTest {
	/**
	 * The start is an Integer so that a null start can be added to show that it throws.
	 */
	record R(String k, Integer s, int e) {}

	static R r(String k, int s, int e) {
		return new R(k, s, e);
	}

	@Test
	void intervalTreeQueries() {
		LIntervalTree<R> t = new LIntervalTree<>(R::s, R::e);
		R a = r("", 1, 5), b = r("", 3, 8), c = r("", 10, 12), d = r("", 14, 20);
		for (R x : List.of(c, a, d, b)) t.add(x);
		// Results come back ordered by start, regardless of insertion order.
		assertEquals(List.of(a, b), t.getIntersecting(4, 9));
		// The query 8-10 touches b's end at 8 and c's start at 10, and both are returned, so the
		// query endpoints are inclusive.
		assertEquals(List.of(b, c), t.getIntersecting(r("", 8, 10)));
		// Only a spans all of 2-4, because b starts at 3.
		assertEquals(List.of(a), t.getSpanning(2, 4));
		// b overlaps the query, so it is not a neighbour. false yields the next interval to the
		// right (c), and true yields the one to the left (a).
		assertEquals(List.of(c), t.getNeighBours(6, 9, false));
		assertEquals(List.of(a), t.getNeighBours(6, 9, true));
		assertEquals(List.of(c, a), t.getAround(6, 9));
		assertEquals(List.of(b), t.getIntervals(1, 7, 1, 5, 0, 2));
		LIntervalTree<R> n = t.newInstance();
		n.add(a);
		assertEquals(List.of(a), n.getIntersecting(0, 100));
		// clear installs a fresh tree and leaves the old one's contents in place.
		var old = t.tree;
		t.clear();
		assertEquals(List.of(), t.getIntersecting(0, 100));
		assertTrue(old.iterator().hasNext());
		assertThrows(NullPointerException.class, () -> n.add(new R("", null, 1)));
	}

	@Test
	void intervalsPerKey() {
		KeyedIntervalForest<R, String> f = new KeyedIntervalForest<>(R::k, R::s, R::e);
		R a = r("a", 1, 5), b = r("b", 1, 5), a2 = r("a", 10, 20);
		for (R x : List.of(a, b, a2)) f.add(x);
		assertEquals(List.of(a), f.getIntersecting("a", 0, 6));
		assertEquals(List.of(b), f.getIntersecting(r("b", 4, 30)));
		// getAround lists the nearest interval on each side of the gap 6-8 within key a's tree.
		assertEquals(List.of(a2, a), f.getAround("a", 6, 8));
		assertEquals(List.of(), f.getIntersecting("z", 0, 100));
		assertEquals(List.of(), f.getIntersecting(r("z", 0, 100)));
		assertEquals(List.of(), f.getAround("z", 0, 100));
		assertEquals(Set.of("a", "b"), f.getKeys());
		assertEquals(Set.of(a, b, a2), f.getEntries());
		Vector<R> v = new Vector<>();
		f.getEntries("a").forEachRemaining(v::add);
		assertEquals(List.of(a, a2), v);
		assertFalse(f.getEntries("z").hasNext());
		// Querying an unknown key returns empty lists and iterators, and a null tree.
		assertNull(f.getTree("z"));
		assertTrue(f.newInstance().getKeys().isEmpty());
		f.clear();
		assertTrue(f.getEntries().isEmpty());
	}

	@Test
	void mixedData() {
		MixedDataIterator m = new MixedDataIterator(10);
		m.setDenseData(new int[] { 1, 2 });
		m.addDataRegion(8, new double[] { 7, 8 });
		m.addDataRegion(4, new int[] { 5 });
		m.addDataPoint(3, 9.5);
		m.region_start = 100;
		Vector<String> v = new Vector<>();
		m.getIterator().forEachRemaining(p -> v.add(p.toString()));
		// Dense values and the regions are offset by region_start, 100; the single point at 3 is
		// not. Regions come out in insertion order, not position order.
		assertEquals(List.of("(100,1.0)", "(101,2.0)", "(108,7.0)", "(109,8.0)", "(104,5.0)", "(3,9.5)"), v);
		m.setDenseData(new double[] { 4 });
		assertEquals("(100,4.0)", m.getIterator().next().toString());
		// A region starting at 9 with two values would run past the data length of 10, and is
		// rejected for both overloads.
		assertThrows(RuntimeException.class, () -> m.addDataRegion(9, new double[] { 1, 2 }));
		assertThrows(RuntimeException.class, () -> m.addDataRegion(9, new int[] { 1, 2 }));
		assertEquals(10, m.getDataLength());
	}

	@Test
	void mappedLines(@TempDir Path t) throws Exception {
		String nl = System.lineSeparator();
		// The input holds an empty line and a last line without a terminator; both are returned.
		File f = Files.writeString(t.resolve("a"), "a" + nl + "b c" + nl + nl + "d").toFile();
		FileUtils.ClosableIterator<String> it = MemoryMappedFileUtils.getLineIterator(f);
		Vector<String> v = new Vector<>();
		while (it.hasNext()) v.add(it.next());
		assertEquals(List.of("a", "b c", "", "d"), v);
		// Once the iterator is exhausted, next returns null instead of throwing.
		assertNull(it.next());
		it.close();
		// Reads the Linux process map to check that close released the mapping.
		assertFalse(Files.readString(Path.of("/proc/self/maps")).contains(f.toPath().toRealPath().toString()));
		Files.write(f.toPath(), ("\u00e4" + nl + "o").getBytes(StandardCharsets.UTF_8));
		assertEquals("\u00e4", MemoryMappedFileUtils.getLineIterator(f, StandardCharsets.UTF_8).next());
		// Decoding the two UTF-8 bytes of ä as ISO-8859-1 gives two characters.
		assertEquals("\u00c3\u00a4", MemoryMappedFileUtils.getLineIterator(f, StandardCharsets.ISO_8859_1).next());
		it = MemoryMappedFileUtils.getLineIterator(f, StandardCharsets.UTF_8);
		it.close();
		assertFalse(it.hasNext());
		assertThrows(RuntimeException.class, () -> MemoryMappedFileUtils.getLineIterator(new File(t.toFile(), "none")));
		Files.write(f.toPath(), new byte[] { (byte) 0xff });
		// Invalid UTF-8 fails already when the iterator is created.
		assertThrows(RuntimeException.class, () -> MemoryMappedFileUtils.getLineIterator(f, StandardCharsets.UTF_8));
		// A cleared weak reference counts as already unmapped.
		assertTrue(MemoryMappedFileUtils.unmapSynchronous(new WeakReference<>(null)));
	}
}
