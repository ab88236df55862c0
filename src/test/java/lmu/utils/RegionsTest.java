/*
 * Tests Region1D arithmetic, parsing and XML forms, RegionMapper lookups over segments split at
 * every region boundary, and OverlapDetector's segmenting and annotation. Regions are half-open:
 * the end is not contained. The segs helper renders each segment with its object set sorted, so
 * the expected strings do not depend on hash order.
 */
package lmu.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.*;

import javax.xml.stream.*;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

class RegionsTest {
	static Region1D r(int a, int b, Object o) {
		return new Region1D(a, b, o);
	}

	static String segs(Vector<Region1D<HashSet>> v) {
		StringBuilder sb = new StringBuilder();
		for (Region1D<HashSet> s : v) sb.append(s).append(new TreeSet(s.getObject()));
		return sb.toString();
	}

	@Test
	void region1D() throws Exception {
		Region1D a = Region1D.parse("0-10"), b = new Region1D(5, 20);
		assertEquals(new Region1D(0, 10), a);
		assertFalse(a.equals(null) || a.equals("0-10"));
		// The regions share 5-10, which gives an overlap of 5. Touching at 10 gives 0, since ends
		// are exclusive.
		assertEquals(5, a.getOverlap(b));
		assertEquals(0, a.getOverlap(10, 15));
		assertEquals("(5-10)", a.getIntersectedRegion(b).toString());
		assertNull(a.getIntersectedRegion(new Region1D(10, 15)));
		// The overlap divided by the shorter length: 5 / min(10, 15) = 0.5.
		assertEquals(0.5, a.getOverlapNormedOnMin(b));
		// The gap between 2 and 5 is 3. Overlapping regions have distance 0.
		assertEquals(3.0, Region1D.getDistanceD(0, 2, 5, 8));
		assertEquals(0.0, Region1D.getDistanceD(0, 6, 5, 8));
		Region1D<String> c = new Region1D<>(2, 8, "c");
		// cut clips to the bounds and keeps the object. A result that is empty or only touches is
		// null.
		assertEquals("(4-8)c", c.cut(4, 12) + c.cut(4, 12).getObject());
		assertNull(c.cut(8, 12));
		assertNull(c.cut(0, 2));
		assertTrue(c.contains(2) && !c.contains(8) && a.contains(c) && !c.contains(a));
		assertEquals("(12-18)c", c.translate(10) + c.translate(10).getObject());
		assertThrows(FRuntimeException.class, () -> Region1D.parse("12"));
		assertThrows(FRuntimeException.class, () -> Region1D.parse("a-4"));
		assertThrows(RuntimeException.class, () -> new Region1D(5, 4));
		int h = c.hashCode();
		c.reset(1, 9);
		assertEquals(new Region1D(1, 9).hashCode(), c.hashCode());
		// The hash depends on the bounds, so resetting a region changes its hash; do not mutate
		// one held in a hash set.
		assertNotEquals(h, c.hashCode());
		// Regions order by start, then by end.
		assertTrue(a.compareTo(b) < 0 && new Region1D(0, 12).compareTo(a) > 0);
		Vector<Region1D> v = new Vector<>(List.of(a, b, c));
		// Lookup is by an equal region, by the carried object, or by bounds. With no match it
		// returns -1, or throws when strict.
		assertEquals(1, Region1D.getIndex(new Region1D(5, 20), v, false));
		assertEquals(2, Region1D.getIndex("c", v, false));
		assertEquals(-1, Region1D.getIndex(7, 8, v, false));
		assertThrows(RuntimeException.class, () -> Region1D.getIndex(7, 8, v, true));
		// StAX
		StringWriter sw = new StringWriter();
		XMLStreamWriter xsw = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
		b.writeXML(xsw, "reg");
		xsw.writeEndDocument();
		XMLStreamReader xsr = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(sw.toString()));
		xsr.nextTag();
		assertEquals("reg", xsr.getLocalName());
		assertEquals(b, new Region1D(xsr));
		// jdom
		Element e = b.getXML();
		assertEquals("r1d", e.getName());
		assertEquals(b, new Region1D(e));
		e.removeAttribute("x2");
		// A missing x2 throws FRuntimeException, and an x2 below x1 throws as well.
		assertThrows(FRuntimeException.class, () -> new Region1D(e));
		e.setAttribute("x2", "1");
		assertThrows(RuntimeException.class, () -> new Region1D(e));
	}

	@Test
	void regionMapperMainSelfCheck() {
		PrintStream o = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo));
		try {
			// Runs the built-in self check with 5 regions over length 1000 and 300 tests, then
			// checks the summary lines.
			RegionMapper.main(new String[] {"-nr", "5", "-l", "1000", "-tests", "300"});
		} finally {
			System.setOut(o);
		}
		String s = bo.toString();
		assertTrue(s.startsWith("test with 5 regions l: 1000 nt: 300"));
		assertTrue(s.matches("(?s).*\n(\\d+) pos tests, (\\d+) neg tests .*\n$"), s);
	}

	@Test
	void regionMapperLookups() {
		RegionMapper rm = new RegionMapper();
		Region1D a = r(10, 20, "A"), b = r(15, 30, "B"), c = r(40, 50, "C");
		// An empty mapper returns null for a point.
		assertNull(rm.getMatchedRegions(5));
		rm.addRegions(List.of(a, b));
		rm.addRegion(c);
		// getFirst fails right after adding; after the lookup below it returns 10.
		assertThrows(RuntimeException.class, rm::getFirst);
		assertEquals(Set.of(a, b), rm.getMatchedRegions(17));
		// Point 20 is a's exclusive end, so only b matches.
		assertEquals(Set.of(b), rm.getMatchedRegions(20));
		assertEquals(10, rm.getFirst());
		assertEquals(50, rm.getLast());
		HashSet<Region1D> hs = new HashSet<>();
		rm.getMatchedRegions(18, 42, hs);
		assertEquals(Set.of(a, b, c), hs);
		hs.clear();
		// b ends at 30 and c starts at 40, the range's end, so nothing in 31-40 matches.
		rm.getMatchedRegions(31, 40, hs);
		assertEquals(Set.of(), hs);
		rm.getMatchedRegions(25, 35, hs);
		assertEquals(Set.of(b), hs);
		assertEquals(List.of(b, c), rm.getAllOverlapping(22, 45, false));
		// points before, between and after the segments match nothing
		assertNull(rm.getMatchedRegions(5));
		assertNull(rm.getMatchedRegions(35));
		assertNull(rm.getMatchedRegions(50));
		RegionMapper cp = new RegionMapper(rm);
		cp.addRegion(r(0, 12, "D"));
		// The copy's boundaries 0, 10, 12, 15, 20, 30, 40 and 50 make 6 segments, with the gap
		// 30-40 left out. The original keeps its first position, 10.
		assertEquals(6, cp.compile().size());
		assertEquals(0, cp.getFirst());
		assertEquals(10, rm.getFirst());
		Vector<Vector<Region1D>> an = rm.annotate(new Vector<>(List.of(r(0, 5, "q"), r(12, 16, "q"), r(60, 70, "q"))));
		// A query before the first segment yields an empty list, and one after the last yields
		// null.
		assertEquals("[[], [(10-15), (15-20)], null]", an.toString());
	}

	@Test
	void overlapDetector() {
		Vector<Region1D> in = new Vector<>(List.of(r(0, 10, "A"), r(5, 15, "B"), r(15, 20, "C")));
		// Segments split at every start and end, and each carries the set of objects covering it.
		assertEquals("(0-5)[A](5-10)[A, B](10-15)[B](15-20)[C]", segs(OverlapDetector.getOverlaps(in)));
		assertEquals("(5-10)[A, B]", segs(OverlapDetector.getOverlaps(in, 2, null)));
		// The zero-length region P adds no segment.
		Vector<Region1D> point = new Vector<>(List.of(r(0, 10, "A"), r(5, 5, "P"), r(10, 20, "B")));
		assertEquals("(0-10)[A](10-20)[B]", segs(OverlapDetector.getOverlaps(point)));
		// Segments for which the predicate holds are dropped, here (5-10)[A, B] and (15-20)[C].
		assertEquals("(0-5)[A](10-15)[B]", segs(OverlapDetector.getOverlaps(in, 1, s -> s.contains("C") || s.size() > 1)));
		Vector<Region1D> t = new Vector<>(List.of(r(5, 10, "t1"), r(12, 20, "t2")));
		Vector<Region1D> q = new Vector<>(List.of(r(0, 3, "q"), r(6, 13, "q"), r(14, 16, "q"), r(25, 30, "q")));
		// Each query gets the targets it overlaps. One before all targets gets an empty list, and
		// one after them gets null.
		assertEquals("[[], [(5-10), (12-20)], [(12-20)], null]", OverlapDetector.annotateOverlapping(q, t).toString());
		assertEquals("[[], [(12-20)], [(12-20)], null]",
				OverlapDetector.annotateOverlapping(q, t, (qr, tr) -> tr.getLength() > 5).toString());
		Vector<Region1D> wide = new Vector<>(List.of(r(0, 100, "w"), r(10, 12, "s")));
		// The wide target that starts long before the query is still found.
		assertEquals("[[(0-100)]]", OverlapDetector.annotateOverlapping(new Vector<>(List.of(r(50, 60, "q"))), wide).toString());
	}
}
