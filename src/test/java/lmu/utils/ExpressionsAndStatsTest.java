/*
 * Exercises the counting, expression-filtering, false-discovery-rate and flag-filtering utilities
 * with small hand-made inputs, and compares their exact printed or returned values. Any change to
 * key formatting, tie order or rounding in those utilities therefore shows up here. The nested row
 * type R is the reflection target for TestExpression and FlagFilter, whose ${name} placeholders
 * resolve against it. Programs with a main method are run through ProgramsAndConversionTest.run,
 * which captures standard output.
 */
package lmu.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.*;

import lmu.utils.fdr.BenjaminiHochberg;
import lmu.utils.filter.FlagFilter;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExpressionsAndStatsTest {
	/**
	 * Reflection target for the filters: fields x, s and d are read by name, and getTag supplies
	 * the value for the ${tag} placeholder.
	 */
	static class R {
		int x;
		String s;
		Double d;

		R(int x, String s, Double d) {
			this.x = x;
			this.s = s;
			this.d = d;
		}

		String getTag() {
			return s + "!";
		}
	}

	@Test
	void countUpdater() {
		CountUpdater cu = new CountUpdater("c");
		int[] ti = {10, 20, 50};
		// Each value lands in exactly one bucket: 5 and 10 fall to "<=10", 15 to ">=10", 30 to
		// ">=20" and 60 to ">=50", which gives a total count of 5.
		for (int v : new int[] {5, 10, 15, 30, 60}) cu.updateAbove(v, ti, 1);
		assertEquals("{<=10=2, >=10=1, >=20=1, >=50=1}", new TreeMap<>(cu.getCounts()).toString());
		assertEquals(5, cu.getTotalCount());
		CountUpdater b = new CountUpdater();
		b.updateBelow(15, ti, 1);
		b.updateBelow(60, ti, 1);
		b.updateAbove(30.0, new double[] {10, 20, 50}, 2);
		b.updateBelow(5.0, new double[] {10, 20}, 1);
		// The double-threshold overloads format keys such as "<=10.0", so those counts never merge
		// with the int-keyed buckets such as "<=10".
		assertEquals("{<=10.0=1, <=20=1, <=50=1, >50=1, >=10.0=2, >=20.0=2}", new TreeMap<>(b.getCounts()).toString());
		assertEquals(5, b.getTotalCount());
		assertEquals(6, b.getUpdateCount());
		CountUpdater m = new CountUpdater("m");
		m.updateMulti(3, "a", "b");
		// An empty category list adds nothing. A multi-category call adds its weight to the total
		// once, however many categories it names, so the total is 3 + 1 + 4 = 8.
		m.updateMulti(1, List.of());
		m.updateMulti(1, List.of("a"));
		m.update("c", 4);
		assertEquals(8, m.getTotalCount());
		assertEquals(3, m.getUpdateCount());
		assertEquals(4, m.getCount("a"));
		assertNull(m.getCount("z"));
		assertEquals(0, m.getCount("z", 0));
		// Counts are sorted in descending order. The tie between c and a comes out with c first,
		// and printBestN and getBestN follow the same order.
		assertEquals("[(4,c), (4,a), (3,b)]", m.getSortedCounts().toString());
		StringWriter sw = new StringWriter();
		m.printBestN(new PrintWriter(sw), 2);
		// Each percentage is count over total: 4 / 8 gives 50.00%.
		assertEquals("m total count: 8\n\tc: 4 (50.00%)\n\ta: 4 (50.00%)\n", sw.toString());
		sw = new StringWriter();
		// An updater with no counts prints nothing at all, not even the header line, even when -1
		// is passed.
		new CountUpdater("e").printBestN(new PrintWriter(sw), -1);
		assertEquals("", sw.toString());
		// Passing -1 returns all three categories. The third one, b, has rank 3 and a percentage
		// of 3 / 8 = 37.5, written with five decimals.
		Element e = m.getBestN(-1);
		assertEquals("8", e.getAttributeValue("total"));
		assertEquals(3, e.getChildren("category").size());
		Element c = e.getChildren().get(2);
		assertEquals("3 b 3 37.50000", c.getAttributeValue("rank") + " " + c.getAttributeValue("name") + " "
				+ c.getAttributeValue("count") + " " + c.getAttributeValue("percent"));
	}

	@Test
	void testExpressionMain() {
		// The arguments are joined with spaces into a single expression, echoed after "exp: ", and
		// the boolean result is printed on the last line.
		String s = ProgramsAndConversionTest.run(() -> TestExpression.main(new String[] {"1", "+", "2", "==", "3"}));
		assertTrue(s.startsWith("exp: 1 + 2 == 3\n"));
		assertTrue(s.endsWith("\ntrue\n"), s);
	}

	@Test
	void testExpressionFilter() {
		R a = new R(1, "ab", 2.5), b = new R(3, "abc", null), c = new R(5, "x", Double.POSITIVE_INFINITY);
		Vector<R> v = new Vector<>(List.of(a, b, c));
		assertEquals(List.of(b, c), TestExpression.filter("${x} > 2", v, true));
		assertEquals(List.of(a), TestExpression.filter("${s}.length() == 2 && ${x} < 3", v, true));
		assertEquals(List.of(c), TestExpression.filter("\"${tag}\".equals(\"x!\")", v, true));
		TestExpression te = new TestExpression("${d} > 2");
		// Row b has a null d and yields no expression. The list filter leaves it out, while the
		// single-row call with false throws.
		assertEquals(List.of(a, c), te.filter(v, true));
		// Infinity is written as Double.POSITIVE_INFINITY, so the substituted text stays an
		// expression the evaluator accepts.
		assertEquals("Double.POSITIVE_INFINITY > 2", te.getExpression(c));
		assertNull(te.getExpression(b));
		assertThrows(RuntimeException.class, () -> te.filter(b, false));
		// Each of these fails with a RuntimeException: filtering with an expression that is not
		// boolean, evaluating broken syntax, and referring to a placeholder the row cannot
		// resolve.
		assertThrows(RuntimeException.class, () -> new TestExpression("${x} + 1").filter(a));
		assertThrows(RuntimeException.class, () -> new TestExpression("${x} +* 1").eval(a));
		assertThrows(RuntimeException.class, () -> new TestExpression("${nope} > 1").eval(a));
		assertEquals(Set.of("x", "s"), new TestExpression("${x} > ${s}.length()").getParsedVariables());
		HashMap<String, ReflectedObject> m = new HashMap<>();
		m.put("v", new ReflectedObject("x"));
		// The supplied map binds the placeholder v to field x, so the row with x = 3 evaluates to
		// 3 * 2 = 6.
		assertEquals(6, new TestExpression("${v} * 2", m).eval(new R(3, "", null)));
		// multi_filter returns one pair per expression, holding the expression and the rows that
		// pass it. Only c, with x = 5, passes "${x} > 4".
		Vector<Pair<String, Vector>> mf = TestExpression.multi_filter(v, true, false, "${x} > 0", "${x} > 4");
		assertEquals("${x} > 4", mf.get(1).getFirst());
		assertEquals(List.of(c), mf.get(1).getSecond());
		Items two = new Items(List.of("x", "y"));
		// For a record, ${items} resolves through the accessor items().
		assertEquals(List.of(two), TestExpression.filter("${items}.size() > 1", new Vector<>(List.of(two, new Items(Set.of("z")))), true));
	}

	record Items(Collection<String> items) {}

	@Test
	void benjaminiHochbergMain(@TempDir File dir) throws Exception {
		File f = new File(dir, "p.tsv");
		Files.writeString(f.toPath(), "0.001\tx\n0.008\ty\n0.02\tz\n0.5\tw\n");
		String s = ProgramsAndConversionTest.run(() -> BenjaminiHochberg.main(new String[] {"-i", f.getPath(), "-fdr", "0.05"}));
		// The output is one header line followed by one line per input p-value, which is why five
		// lines are expected.
		assertTrue(s.startsWith("fdr: 0.0500000 cut: 0.0500000 corr: 0.0375000 passed: 3\n1: 0.00100000 corr: 0.00133333 corr2: 0.0266667\n"), s);
		assertEquals(5, s.split("\n").length);
		// When the input file is missing, nothing is printed.
		assertEquals("", ProgramsAndConversionTest.run(() -> BenjaminiHochberg.main(new String[] {"-i", new File(dir, "no").getPath()})));
	}

	@Test
	void benjaminiHochbergRules() {
		Vector<Double> p = new Vector<>(List.of(0.01, 0.04, 0.03, Double.NaN));
		// NaN still counts toward n = 4 and becomes 1.0. The sorted values 0.01, 0.03 and 0.04
		// scale to 0.04, 0.06 and 0.0533. The running minimum from the top then lowers 0.03 to 4/3
		// * 0.04.
		assertEquals(List.of(0.04, 4.0 / 3 * 0.04, 4.0 / 3 * 0.04, 1.0), BenjaminiHochberg.getAdjustedPvalues(p));
		List<String> got = new ArrayList<>();
		BenjaminiHochberg.adjust_pvalues(10, new Vector<>(List.of("a", "b")), x -> x.equals("a") ? 0.01 : 0.2,
				pr -> got.add(pr.getFirst() + pr.getSecond()));
		// With n = 10, a at rank 1 becomes 10 * 0.01 / 1 = 0.1, and b at rank 2 becomes 10 * 0.2 /
		// 2 = 1.0.
		assertEquals(List.of("a0.1", "b1.0"), got);
		Vector<Double> v = new Vector<>(List.of(0.001, 0.008, 0.02, 0.5));
		// Rank k passes when p <= k * 0.05 / 10. Here 0.001 and 0.008 pass, but 0.02 > 0.015
		// fails. The highest passing rank is 2, which gives a threshold of 2 * 0.05 / 10 = 0.01.
		assertEquals(0.01, BenjaminiHochberg.getCorrected(0.05, 0.05, 10, v), 1e-12);
		// With a cut of 0.0001, which lies below every p-value, the result is 0.
		assertEquals(0.0, BenjaminiHochberg.getCorrected(0.05, 0.0001, 10, v));
		Vector<Double> l = new Vector<>(List.of(-3.0, -2.1, -1.7));
		// The values are log10 p-values mapped back with base 10: -3 and -2.1 pass, -1.7 fails.
		// The threshold 0.01 is returned on the log scale as -2.0.
		assertEquals(-2.0, BenjaminiHochberg.getCorrected(0.05, 0.05, 10, l.iterator(), x -> x, 10.0), 1e-12);
		// Since 10^-1.5 ≈ 0.032 exceeds 0.005, nothing passes, and the log-scale result is
		// negative infinity.
		assertEquals(Double.NEGATIVE_INFINITY, BenjaminiHochberg.getCorrected(0.05, 0.05, 10, List.of(-1.5).iterator(), x -> x, 10.0));
	}

	@Test
	void flagFilter() {
		// A separator splits the value into flags. Include mode passes when any flag is listed,
		// exclude mode passes when none is. A null separator compares the whole value.
		FlagFilter inc = new FlagFilter("s", ";", true), exc = new FlagFilter("s", ";", false);
		FlagFilter whole = new FlagFilter("s", null, true), ex2 = new FlagFilter(null, false);
		// With no flags registered yet, both modes pass any value.
		assertTrue(inc.filterValue("q") && exc.filterValue("q"));
		for (FlagFilter f : List.of(inc, exc, whole, ex2)) {
			f.addFlag("a");
			f.addFlag("b");
		}
		assertTrue(inc.filterValue("a;c") && inc.filterValue("x;b"));
		assertFalse(inc.filterValue("c;d") || exc.filterValue("a;c"));
		// ex2 has no separator, so "a;c" as a whole is not a listed flag and passes the exclusion.
		assertTrue(exc.filterValue("c;d") && whole.filterValue("a") && ex2.filterValue("a;c"));
		assertFalse(whole.filterValue("a;c") || ex2.filterValue("a"));
		inc.changeFlag("c", true);
		inc.changeFlag("a", false);
		assertTrue(inc.filterValue("c;z") && !inc.filterValue("a"));
		Map<String, ReflectedObject> n2r = Map.of("s", new ReflectedObject("s"));
		R r1 = new R(0, "b;z", null), r2 = new R(0, null, null);
		// Every filter in the list must pass. "c" passes inc (now b and c) but fails whole (a and
		// b).
		assertFalse(FlagFilter.filter(List.of(inc, whole), n2r, new R(0, "c", null)));
		assertTrue(FlagFilter.filter(List.of(inc), n2r, r1));
		assertFalse(FlagFilter.filter(List.of(inc, exc), n2r, r1));
		// The field s of r2 is null, and the exclusion filter still passes it.
		assertTrue(FlagFilter.filter(List.of(exc), new ObjectGetter(n2r, r2)));
		assertTrue(FlagFilter.filter(List.of(), n2r, r1));
	}
}
