/*
 * Tests table loading through option parsers, the combination and prime generators, string-to-type
 * conversion, and XML round trips of typed vectors. The run helper captures System.out around a
 * runnable, and the other test classes use it too.
 */
package lmu.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lmu.utils.SimpleTypeConverter.SIMPLETYPE;

class ProgramsAndConversionTest {
	@SafeVarargs
	static <A> Vector<A> v(A... a) { return new Vector<>(Arrays.asList(a)); }

	/**
	 * System.out is restored in finally; the helper returns everything printed.
	 */
	static String run(Runnable r) {
		PrintStream o = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setOut(o);
		}
		return b.toString();
	}

	@Test
	void tableFromCommandLine(@TempDir Path d) throws Exception {
		Path t = d.resolve("t.tsv"), c = d.resolve("t.csv");
		Files.writeString(t, "id\tname\n1\t\"x y\"\n2\tz\n");
		Files.writeString(c, "id,name\n1,\"q\"\n");
		SimpleOptionParser p = new SimpleOptionParser("tab", "csv");
		p.setFile("tab", "csv");
		assertTrue(OptionParser.parseParams(new String[] {"-tab", "" + t, "-csv", "" + c}, false, true, false, p));
		DataTable dt = p.getDataTable("tab");
		assertEquals(2, dt.getSize());
		// Tuple fields follow argument order. In the tab-separated file the quotes around "x y"
		// are stripped.
		assertEquals("(x y,1)", dt.getTupleGetter("name", "id").get(0).toString());
		assertThrows(RuntimeException.class, () -> dt.getTupleGetter("nope"));
		// getDataTable(key,csv,gotheader,sep) ignored its arguments
		assertEquals("(\"q\",1)", p.getDataTable("csv", false, true, ",").getTupleGetter("name", "id").get(0).toString());
		// Parsed as CSV without a header, the table has two rows with columns named "0" and "1",
		// and the quotes are stripped.
		DataTable raw = p.getDataTable("csv", true, false, ",");
		assertEquals(2, raw.getSize());
		assertEquals("(1,q)", raw.getTupleGetter("0", "1").get(1).toString());
	}

	@Test
	void combinations() {
		// The main prints subsets of five indices in two runs, sizes 1 to 3 (5 + 10 + 10 = 25
		// lines) and sizes 3 to 5 (10 + 5 + 1 = 16 lines), 41 in all.
		String[] l = run(() -> CombinationIterator.main(new String[0])).split("\\R");
		assertEquals(41, l.length);
		assertEquals("[4]", l[0]);
		assertEquals("[4, 3]", l[5]);
		assertEquals("[2, 1, 0]", l[24]);
		assertEquals("[4, 3, 2]", l[25]);
		assertEquals("[4, 3, 2, 1, 0]", l[40]);
		CombinationIterator<String> ci = new CombinationIterator<>(v("a", "b", "c"), 2);
		// With three items and size at least 2, pairs come first, each listed in descending index
		// order, and then the triple.
		assertEquals("[[c, b], [c, a], [b, a], [c, b, a]]", IteratorUtils.toVector(ci.getDataIterator(), -1).toString());
		HashSet<Vector<Integer>> seen = new HashSet<>();
		// With six elements and sizes 2 to 4, there are 15 + 20 + 15 = 50 combinations, each
		// unique with strictly decreasing indices.
		CombinationIterator<?> c6 = new CombinationIterator<>(6, 2, 4);
		while (c6.hasNext()) {
			Vector<Integer> x = new Vector<>(c6.next());
			assertTrue(seen.add(x));
			for (int i = 1; i < x.size(); i++) assertTrue(x.get(i - 1) > x.get(i));
		}
		assertEquals(50, seen.size());
		// next past the end returns null.
		assertNull(c6.next());
	}

	@Test
	void primes() {
		assertEquals("[101, 103, 107]", run(() -> PrimeGenerator.main(new String[0])).trim());
		// 3, squares and p*(p+2) of primes p=6k-1 were misjudged
		assertArrayEquals(new int[] {2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37}, PrimeGenerator.generatePrimes(12, 1));
		// The two primes above 120 are 127 and 131.
		assertArrayEquals(new int[] {127, 131}, PrimeGenerator.generatePrimes(2, 120));
		// 143 = 11 * 13, and 145 and 147 are composite, so 149 is returned.
		assertEquals(149, PrimeGenerator.generateAbove(142));
		// Repeated calls with the same argument return the same cached array.
		assertSame(PrimeGenerator.getPrimes(4), PrimeGenerator.getPrimes(4));
		assertEquals(1009, PrimeGenerator.getPrimes(4)[0]);
	}

	@Test
	void convertStrings() {
		SimpleTypeConverter i = new SimpleTypeConverter("int"), d = new SimpleTypeConverter("double");
		assertEquals(42, i.convert("42"));
		// A decimal comma is accepted, so "3,5" becomes 3.5.
		assertEquals(3.5, d.convert("3,5"));
		assertEquals(1.5f, SimpleTypeConverter.getConverter(Float.class, false).convert("1,5"));
		assertEquals(true, SimpleTypeConverter.getConverter("boolean", true).convert("TRUE"));
		assertEquals(false, SimpleTypeConverter.getConverter("boolean", true).convert("yes"));
		assertEquals(7L, new SimpleTypeConverter("long").convert("7"));
		// The char converter takes the first character.
		assertEquals('c', new SimpleTypeConverter("char").convert("cd"));
		// an empty string crashed the char converter, even the silent one
		assertNull(new SimpleTypeConverter("char").convert(""));
		// The strict converter throws where the lenient one returns null.
		assertThrows(RuntimeException.class, () -> new SimpleTypeConverter("char", true).convert(""));
		assertNull(i.convert("NA"));
		assertNull(i.convert(null));
		// Infinity strings clamp to the int range.
		assertEquals(Integer.MAX_VALUE, i.convert("inf"));
		assertEquals(Integer.MIN_VALUE, i.convert("-inf"));
		assertEquals(Double.NEGATIVE_INFINITY, d.convert("neg infinity"));
		assertTrue(Double.isNaN((Double) d.convert("n. def.")));
		assertNull(i.convert("x"));
		assertThrows(RuntimeException.class, () -> new SimpleTypeConverter("int", true).convert("x"));
		assertThrows(RuntimeException.class, () -> SimpleTypeConverter.getConverter("nosuch", false));
		// Surrounding spaces are trimmed. The error message is formatted from the extra arguments.
		assertEquals(42, SimpleTypeConverter.toInt(" 42 ", null, true, null));
		assertEquals(-1, SimpleTypeConverter.toInt("x", -1, false, null));
		assertThrows(RuntimeException.class, () -> SimpleTypeConverter.toInt("x", -1, true, "opt %s", "n"));
		assertEquals(5L, SimpleTypeConverter.convert_with_default("5", 1L));
		assertEquals(1L, SimpleTypeConverter.convert_with_default(null, 1L));
		assertEquals(2.0, SimpleTypeConverter.doubleValue(2L));
		// Each array entry is converted on its own, and one that fails becomes null.
		assertEquals(v(1.5, null), SimpleTypeConverter.toDouble(new String[] {"1,5", "x"}));
		assertSame(SIMPLETYPE.INT, SIMPLETYPE.get(int.class));
		assertNull(SimpleTypeConverter.get(new Object(), false));
		assertThrows(RuntimeException.class, () -> SimpleTypeConverter.get(new Object()));
	}

	@Test
	void vectorXml() throws Exception {
		// The nested vector round trip keeps each element's type, including Long, Float and inner
		// vectors.
		Vector<Object> v = v(1, 2.5, "s", true, 7L, 1.5f, v("in", v(3)));
		String xml = new XMLOutputter().outputString(SimpleTypeConverter.createVectorElement("root", v));
		assertEquals(v, SimpleTypeConverter.parseVector(new SAXBuilder().build(new StringReader(xml)).getRootElement()));
		// A value that is not a vector, or an element not typed as vector, gives null. An
		// unsupported element type throws.
		assertNull(SimpleTypeConverter.createVectorElement("x", "s"));
		assertNull(SimpleTypeConverter.parseVector(new Element("x").setAttribute("type", "string")));
		assertThrows(RuntimeException.class, () -> SimpleTypeConverter.createVectorElement("x", v(new Object())));
		Element bad = new Element("x").setAttribute("type", "vector")
				.addContent(new Element("elem").setAttribute("type", "nosuch").setAttribute("value", "1"));
		assertThrows(RuntimeException.class, () -> SimpleTypeConverter.parseVector(bad));
	}
}
