/*
 * Tests for small helpers: ColorManager name and number parsing, range colors, gradients and
 * luminance; ThreadUtils parallel runs, waiting and timeouts; ConfigFileGetter lookups by working
 * directory and calling class, including from a jar in a child JVM; and RegexUtils group
 * extraction. The config test creates files in the working directory and beside the compiled test
 * class, and deletes them again.
 */
package lmu.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.*;
import java.util.regex.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallUtilsTest {

	@Test
	void colorNamesAndNumbers() {
		assertEquals(Color.LIGHT_GRAY, ColorManager.getColor(ColorManager.getColorName(Color.LIGHT_GRAY)));
		for (ColorManager.PREDEFINED_COLOR p : ColorManager.PREDEFINED_COLOR.values())
			assertEquals(p.getColor(), ColorManager.getColor(ColorManager.getColorName(p.getColor())));
		Color odd = new Color(1, 2, 3);
		// A color without a name is named by its toString.
		assertEquals(odd.toString(), ColorManager.getColorName(odd));
		// A numeric string is read as an RGB integer: 16711680 is 0xFF0000, pure red.
		assertEquals(Color.RED, ColorManager.getColor("16711680"));
		// With false, an unknown name gives null; the one-argument form throws instead.
		assertNull(ColorManager.getColor("Red", false));
		assertNull(ColorManager.getColor("", false));
		assertThrows(RuntimeException.class, () -> ColorManager.getColor("Red"));
		assertThrows(RuntimeException.class, () -> ColorManager.getColor(""));
	}

	@Test
	void colorRangesGradientsLuminance() {
		// The value is taken as a share of the range: 1 of 2 goes halfway from white to green, -1
		// goes halfway to red, -4 is clamped at full red, 0 is white and null is gray.
		assertEquals(new Color(0.5f, 1f, 0.5f), ColorManager.getColor(2.0, 1.0));
		assertEquals(new Color(1f, 0f, 0f), ColorManager.getColor(2.0, -4.0));
		assertEquals(Color.WHITE, ColorManager.getColor(2.0, 0.0));
		assertEquals(Color.GRAY, ColorManager.getColor(2.0, null));
		assertEquals(new Color(1f, 0.5f, 0.5f), new ColorManager.ColorRangeGetter(2.0).getColor(-1.0));
		Vector<Integer> g = new Vector<>();
		ColorManager.getGrayIterator(4).forEachRemaining(c -> g.add(c.getRed()));
		// Four grays rise in steps of 37 from 100.
		assertEquals(List.of(100, 137, 174, 211), g);
		assertEquals(List.of(Color.BLACK, Color.BLUE, Color.RED), ColorManager.getColorVector(3));
		Iterator<Color> it = ColorManager.getColorIterator();
		for (int i = 0; i < 11; i++) it.next();
		// The color iterator starts with black and wraps to black again after 11 colors.
		assertEquals(Color.BLACK, it.next());
		Vector<Color> grad = ColorManager.makeColorGradient(0, 0, 0, Math.PI / 2, 0, -Math.PI / 2, null, null, 3);
		assertEquals(3, grad.size());
		assertEquals(new Color(255, 128, 1), grad.get(2));
		// A null count gives 50 colors.
		assertEquals(50, ColorManager.makeColorGradient(1, 1, 1, 0, 0, 0, null, null, null).size());
		assertEquals(new Color(0.6f, 1f, 0f), ColorManager.changeLuminal(new Color(0.4f, 0.8f, 0f), 0.5));
		// A factor of -1 darkens fully to black.
		assertEquals(Color.BLACK, ColorManager.changeLuminal(Color.PINK, -1));
	}

	@Test
	void threadsRunWaitAndTimeOut() throws Exception {
		Set<Integer> seen = ConcurrentHashMap.newKeySet();
		// With three threads, each of the five items still reaches the consumer exactly once.
		ThreadUtils.runLambdas(List.of(1, 2, 3, 4, 5), seen::add, 3);
		assertEquals(Set.of(1, 2, 3, 4, 5), seen);
		AtomicInteger made = new AtomicInteger(), sum = new AtomicInteger();
		// The factory ran twice, once per thread for 2 threads, and the items still sum to 6, so
		// each item went through one of the created consumers exactly once.
		ThreadUtils.runLambdas(List.of(1, 2, 3), () -> { made.incrementAndGet(); return sum::addAndGet; }, 2, 5, true, 1, null);
		assertEquals(2, made.get());
		assertEquals(6, sum.get());

		CountDownLatch go = new CountDownLatch(1), done = new CountDownLatch(1);
		Vector<Thread> ts = new Vector<>();
		// Each thread blocks on go and stays alive until it is released.
		for (int i = 0; i < 2; i++) ts.add(new Thread(() -> { try { go.await(); } catch (InterruptedException e) {} }));
		// The threads are passed in unstarted; until go is released the callback must not see them
		// all finished, and after release it must within five seconds.
		ThreadUtils.waitUntilFinished(ts, true, 5, false, t -> { if (t.stream().noneMatch(Thread::isAlive)) done.countDown(); });
		assertEquals(1, done.getCount());
		go.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));

		assertEquals(5, ThreadUtils.runWithTimeOut(() -> 5, 5000));
		// A job still sleeping at the 50 ms timeout gives the default, or null when there is no
		// default.
		assertEquals(7, ThreadUtils.runWithTimeOut(() -> { sleep(); return 1; }, 50, 7));
		assertNull(ThreadUtils.runWithTimeOut(() -> { sleep(); return 1; }, 50));
		// a job returning null was waited for until the timeout and then given the default
		assertNull(ThreadUtils.runWithTimeOut(() -> null, 2000, 7));
		// An exception from the job is rethrown wrapped, with the original as cause.
		RuntimeException e = assertThrows(RuntimeException.class, () -> ThreadUtils.runWithTimeOut(() -> { throw new IllegalStateException("x"); }, 5000));
		assertInstanceOf(IllegalStateException.class, e.getCause());
	}

	/**
	 * Five seconds, far past the 50 ms timeouts; interruption is ignored.
	 */
	static void sleep() {
		try { Thread.sleep(5000); } catch (InterruptedException e) {}
	}

	@Test
	void configFilesFromDirAndCallerClass() throws Exception {
		// nanoTime keeps the directory and resource names unique between runs.
		String n = "cfgtest" + System.nanoTime();
		File d = new File(System.getProperty("user.dir"), n), f = new File(d, "a.xml");
		// Placed beside the compiled test class, so lookups by calling class can find it.
		File res = new File(new File(getClass().getResource("SmallUtilsTest.class").toURI()).getParentFile(), n + ".conf");
		try {
			d.mkdir();
			Files.writeString(f.toPath(), "x");
			Files.writeString(res.toPath(), "y");
			assertEquals(f.getCanonicalFile(), ConfigFileGetter.getFile(n, "a.xml").getCanonicalFile());
			assertEquals(f.getCanonicalFile(), ConfigFileGetter.getFile(getClass(), n, "a.xml").getCanonicalFile());
			assertEquals(res.getCanonicalFile(), ConfigFileGetter.getConfigFile(n + ".conf").getCanonicalFile());
			// When the named directory does not exist, the lookup falls back to the calling
			// class's location.
			assertEquals(res.getCanonicalFile(), ConfigFileGetter.getFile("nodir", n + ".conf").getCanonicalFile());
		} finally {
			// The file goes before its directory, since File.delete does not remove a non-empty
			// directory.
			f.delete();
			d.delete();
			res.delete();
		}
		ConfigFileGetter.ConfigFileNotFound e = assertThrows(ConfigFileGetter.ConfigFileNotFound.class, () -> ConfigFileGetter.getConfigFile(n));
		// The not-found message names the searching class and lists the searched paths, among them
		// a conf directory.
		assertTrue(e.getMessage().startsWith("Config file: " + n + " not found! Searched by:" + getClass().getName()), e.getMessage());
		assertTrue(e.getMessage().contains(File.separator + "conf" + File.separator + n), e.getMessage());
		// getMatrixFile looks for name + ".mat" and wraps the lookup failure in an IOException.
		IOException io = assertThrows(IOException.class, () -> ConfigFileGetter.getMatrixFile(getClass(), n));
		assertTrue(io.getMessage().startsWith("matrix file not found for matrix: " + n + " reason : Config file: " + n + ".mat"));
	}

	/**
	 * Writes a jar holding one entry.
	 */
	static void jar(Path j, String name, byte[] b) throws IOException {
		try (JarOutputStream o = new JarOutputStream(Files.newOutputStream(j))) {
			o.putNextEntry(new JarEntry(name));
			o.write(b);
		}
	}

	@Test
	void rootPathAndLibJarsWhenRunFromAJar(@TempDir Path d) throws Exception {
		// from a jar the root path lost its leading slash, and no lib jar got a url
		Path app = d.resolve("app"), cls = Path.of(ConfigFileGetter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// A web-app layout: ConfigFileGetter in app/WEB-INF/lib/u.jar, and a probe resource in
		// app/lib/x.jar.
		Files.createDirectories(app.resolve("WEB-INF/lib"));
		Files.createDirectories(app.resolve("lib"));
		String c = "lmu/utils/ConfigFileGetter.class";
		jar(app.resolve("WEB-INF/lib/u.jar"), c, Files.readAllBytes(cls.resolve(c)));
		jar(app.resolve("lib/x.jar"), "probe.txt", new byte[] { 1 });
		Files.writeString(d.resolve("Probe.java"), "public class Probe { public static void main(String[] a) {"
				+ " System.out.println(lmu.utils.ConfigFileGetter.getRootPath());"
				+ " System.out.println(lmu.utils.ConfigFileGetter.loadClassFromWs().getResource(\"probe.txt\") != null); } }");
		// The child JVM runs Probe.java as a source file with u.jar first on the classpath, so
		// ConfigFileGetter is loaded from the jar.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				app.resolve("WEB-INF/lib/u.jar") + File.pathSeparator + cls, d.resolve("Probe.java").toString()).redirectErrorStream(true).start();
		String o = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), o);
		// The root path must be the app directory with a trailing separator, and the loader from
		// loadClassFromWs must see probe.txt in lib/x.jar.
		assertEquals(app + File.separator + "\ntrue\n", o);
	}

	@Test
	void regexGroupsAndFindAll() {
		Pattern p = Pattern.compile("(\\w)=(\\d+)");
		// Each match gives groups 1..n without group 0; "c=x" is skipped because \d+ needs a
		// digit.
		Vector<String[]> all = RegexUtils.findAll(p, "a=1, b=22;c=x");
		assertEquals(2, all.size());
		assertArrayEquals(new String[] { "b", "22" }, all.get(1));
		assertEquals(List.of(1, 22), RegexUtils.findAll(p, "a=1 b=22", m -> RegexUtils.getInt(m, 2)));
		// Matches do not overlap, so "aa" occurs once in "aaa".
		assertEquals(1, RegexUtils.findAll(Pattern.compile("aa"), "aaa").size());
		// a pattern matching the empty string searched the same position forever
		int[] calls = { 0 };
		// An empty-matching pattern must still advance: in "ab" it matches at 0, 1 and the end, 2,
		// and the counter stops a runaway loop.
		assertEquals(List.of(0, 1, 2), RegexUtils.findAll(Pattern.compile("x*"), "ab", m -> { assertTrue(++calls[0] < 9); return m.start(); }));
		// "a*" in "baa" matches empty at 0, "aa" at 1 and empty at 3.
		assertEquals(3, RegexUtils.findAll(Pattern.compile("a*"), "baa").size());
		assertEquals(0, RegexUtils.getGroups(Pattern.compile("a").matcher("a")).length);
		// Formats the pattern with the arguments before compiling it.
		assertEquals("(\\d{3})", RegexUtils.compile("(\\d{%d})", 3).pattern());

		// Named groups count in numbering: 1 is n, 2 the decimals, 3 x*, 4 b, 5 the word; against
		// "12:yes", groups 2 and 4 do not participate and group 3 matches empty.
		Matcher m = Pattern.compile("(?<n>\\d+)(?:\\.(\\d+))?(x*)(?<b>true)?:(\\w+)").matcher("12:yes");
		assertTrue(m.matches());
		assertEquals(12, RegexUtils.getInt(m, "n"));
		assertEquals(12.0, RegexUtils.getDouble(m, 1));
		assertEquals(12.0, RegexUtils.getDouble(m, "n"));
		assertEquals(new Pair<>(12, 12), RegexUtils.getIntPair(m, 1, 1));
		assertFalse(RegexUtils.getBoolean(m, 5));
		assertEquals("yes", RegexUtils.getString(m, 5));
		// isEmpty is true for a group that did not participate and false for one that matched the
		// empty string.
		assertTrue(RegexUtils.isEmpty(m, 2));
		assertFalse(RegexUtils.isEmpty(m, 3));
		// Group 0 and any group past the count are rejected.
		assertThrows(RuntimeException.class, () -> RegexUtils.getInt(m, 0));
		assertThrows(RuntimeException.class, () -> RegexUtils.getString(m, 6));
		RuntimeException e = assertThrows(RuntimeException.class, () -> RegexUtils.getInt(m, 5));
		assertEquals("cannot convert group 5 >yes< to int", e.getMessage());
		assertInstanceOf(NumberFormatException.class, e.getCause());
		assertThrows(RuntimeException.class, () -> RegexUtils.getInt(m, 2));
		e = assertThrows(RuntimeException.class, () -> RegexUtils.getInt(m, "b"));
		assertEquals("invalid <int> group requested named: b in 12:yes", e.getMessage());
		// An unknown group name gets Matcher's own IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> RegexUtils.getInt(m, "zz"));
	}
}
