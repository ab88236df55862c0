/*
 * Tests command-line parsing with SimpleOptionParser and LoggerParser: typed values, defaults and
 * presets, required sub-parameter sets, help output, XML config files, and log4j logger
 * configuration. The helper parse fixes one set of parseParams flags, and out swaps System.out to
 * capture printed help. Parsers keep their state between calls, so some tests rely on values set
 * by an earlier parse of the same parser.
 */
package lmu.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionsAndLoggingTest {
	@TempDir
	Path t;

	/**
	 * With these flags, an unparsable value makes the call return false instead of throwing,
	 * unknown options such as -zz are tolerated, and no help is printed.
	 */
	static boolean parse(OptionParser p, String... a) {
		return OptionParser.parseParams(a, true, false, false, false, p);
	}

	/**
	 * System.out is restored in finally, so a failing runnable does not leave later tests writing
	 * into the buffer.
	 */
	static String out(Runnable r) {
		PrintStream o = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try { r.run(); } finally { System.setOut(o); }
		return b.toString();
	}

	String file(String n, String c) throws IOException {
		return Files.writeString(t.resolve(n), c).toString();
	}

	@Test
	void parseLikeAProgram() throws Exception {
		String in = file("p.tsv", "0.01\n");
		SimpleOptionParser cmd = new SimpleOptionParser("fdr", "i", "cutoff");
		cmd.setFile("i");
		cmd.setDouble("fdr", "cutoff");
		cmd.setDefault("fdr", "0.01");
		cmd.setDefault("cutoff", "0.05");
		// The dash is optional. Of the two cutoff values, the later one wins, giving 0.2.
		assertTrue(OptionParser.parseParams(new String[] { "-i", in, "cutoff", "0.1", "-cutoff", "0.2" }, true, false, true, true, cmd));
		assertEquals(new File(in).getAbsoluteFile(), cmd.getFile("i"));
		assertEquals(0.2, cmd.getDouble("cutoff"));
		assertEquals(0.01, cmd.getDouble("fdr"));
		// A value that comes only from a default does not count as set.
		assertFalse(cmd.isOptionSet("fdr"));
		SimpleOptionParser req = new SimpleOptionParser("a");
		String o = out(() -> assertFalse(OptionParser.parseParams(new String[0], false, false, true, true, req)));
		assertTrue(o.startsWith("cmdline requires the following non-optional parameters:\n   -a\n"), o);
		// a null entry in the parser list threw while printing help
		assertEquals(o, out(() -> assertFalse(OptionParser.parseParams(new String[0], false, false, true, true, req, null))));
	}

	static SimpleOptionParser typed() {
		SimpleOptionParser p = new SimpleOptionParser("i", "l", "d", "f", "o", "dir");
		p.setInt("i");
		p.setLong("l");
		p.setDouble("d");
		p.setFile("f");
		p.setOutFile("o");
		p.setDir("dir");
		p.setOptional("i", "l", "d", "f", "o", "dir");
		return p;
	}

	@Test
	void typedValuesAndErrors() throws Exception {
		String f = file("f", "x"), d = t.toString();
		SimpleOptionParser p = typed();
		// A value beyond the int range is accepted for the long option.
		assertTrue(parse(p, "-zz", "-i", "3", "-l", "9999999999", "-d", "1e3", "-f", f, "-o", d + "/new", "-dir", d));
		assertEquals(3, p.getInt("i"));
		assertEquals(9999999999L, p.getLong("l"));
		assertEquals(1000.0, p.getDouble("d"));
		assertEquals(new File(d + "/new"), p.getOutFile("o"));
		// Each case is rejected: a non-number, an int overflow, a missing input file, an output
		// file in a missing directory or naming a directory, a dir option naming a file, and a
		// missing value.
		for (String[] a : new String[][] { { "-i", "x" }, { "-i", "9999999999" }, { "-l", "x" }, { "-d", "x" }, { "-f", d + "/no" },
				{ "-o", d + "/no/x" }, { "-o", d }, { "-dir", f }, { "-i" } })
			assertFalse(parse(typed(), a), a[0]);
		// With the second flag true, a conversion error throws instead of returning false.
		assertThrows(RuntimeException.class, () -> OptionParser.parseParams(new String[] { "-i", "x" }, false, true, false, false, typed()));
		SimpleOptionParser q = typed();
		// With every flag false, the bad value is ignored, so i stays unset and the optional
		// default 5 is used.
		assertTrue(OptionParser.parseParams(new String[] { "-i", "x" }, false, false, false, false, q));
		assertFalse(q.isOptionSet("i"));
		assertEquals(5, q.getOptionalInt("i", 5));
		// A preset skips conversion, so the type error appears only when the value is read.
		q.setPreset("d", "x");
		assertThrows(RuntimeException.class, () -> q.getDouble("d"));
		assertThrows(RuntimeException.class, () -> q.setInt("zz"));
		assertThrows(RuntimeException.class, () -> q.setSwitches("zz"));
		assertThrows(RuntimeException.class, () -> q.addSimpleOption("i"));
		// With true, the existing i raises no error and only n is added. Options are then looked
		// up with their dash.
		q.addSimpleOptions(true, "i", "n");
		assertNotNull(q.getOption("-n"));
	}

	@Test
	void switchesDefaultsPresets() {
		SimpleOptionParser p = new SimpleOptionParser("v", "q", "k", "s");
		p.setSwitches("v", "q");
		p.setDefault("k", "dk");
		p.setOptional("s");
		// The parser counts as initialized before parsing, because every option here is a switch,
		// has a default or is optional.
		assertTrue(p.isInited());
		assertEquals("dk", p.getValue("k"));
		assertEquals("z", p.getOptionalValue("k", "z"));
		// An unset optional value reads as the placeholder "<optional>".
		assertEquals("<optional>", p.getValue("s"));
		assertThrows(RuntimeException.class, () -> p.getValue("nokey"));
		assertTrue(parse(p, "-v", "-k", "x", "k", "y"));
		assertTrue(p.isSet("v"));
		assertFalse(p.isSet("q"));
		assertEquals("y", p.getValue("k"));
		p.setPreset("s", "ps");
		assertTrue(p.isOptionSet("s"));
		assertEquals("ps", p.getValue("s"));
	}

	@Test
	void subParameterSets() {
		SimpleOptionParser p = new SimpleOptionParser("a", "b", "c", "v");
		p.setOptional("a", "b", "c");
		p.setSwitches("v");
		// At least one of the groups {a, b} and {c} must be set. An unnamed group is named by
		// joining its members with "::".
		p.setRequiredSubParamSets(new String[] { "a", "b" }, new String[] { "c" });
		p.addSubParameterSet("sw", "v");
		p.setRequiredSubParamSets("sw");
		assertFalse(p.isSubParamsetSet("a::b"));
		// A group counts only when all of its members are set. -a alone leaves a::b unset; after
		// the next call adds b, with a kept from this call, it is set.
		assertFalse(parse(p, "-a", "1"));
		StringBuffer sb = new StringBuffer();
		assertFalse(p.isInited(sb));
		assertEquals("one of the parameter sets must be set:\n\t(a::b: {a, b})\n\t(c: {c})\none of the parameter sets must be set:\n\t(sw: {v})", sb.toString());
		assertTrue(parse(p, "-b", "2", "-v"));
		assertTrue(p.isSubParamsetSet("a::b"));
		assertFalse(p.isSubParamsetSet("c"));
		assertThrows(RuntimeException.class, () -> p.isSubParamsetSet("x"));
		assertThrows(RuntimeException.class, () -> p.setRequiredSubParamSets("x"));
	}

	@Test
	void help() {
		SimpleOptionParser p = new SimpleOptionParser("alpha", "b");
		p.setDefault("b", "7");
		String h = p.getHelp();
		// Help shows a value with a default inside brackets, followed by that default.
		assertTrue(h.matches("cmdline parameters:\n +-alpha +\n +\\[-b += *7 *\\]\n"), h);
		p.suppressLongHelp(true);
		// Suppressed help shrinks to a one-line summary with the parameter count.
		assertEquals("( 2 parameters for cmdline, use --longhelp to get all options)\n", p.getHelp());
		SimpleOptionParser q = new SimpleOptionParser("x");
		q.setDefault("x", "1");
		q.suppressLongHelp(true);
		assertTrue(out(() -> parse(q)).isEmpty());
		// Short help is printed only when the later flags are true. A null parser in the list is
		// skipped.
		assertTrue(out(() -> OptionParser.parseParams(new String[0], true, false, true, true, q)).startsWith("( 1 parameters"));
		assertTrue(out(() -> OptionParser.parseParams(new String[0], true, false, true, true, null, q)).startsWith("( 1 parameters"));
		// --longhelp prints the full help even when it is suppressed.
		assertTrue(out(() -> OptionParser.parseParams(new String[] { "--longhelp" }, true, false, true, true, p)).contains(h));
		assertTrue(new LoggerParser().getHelp().contains("Options:"));
	}

	@Test
	void enumBoolAndPrefixedOptions() {
		LoggerParser lp = new LoggerParser("x");
		// The prefix x is put before each logger option name, and the dash is optional here too.
		assertTrue(parse(lp, "-xloglevel", "warn", "xlogappend", "true"));
		assertEquals("warn", lp.loglevel);
		assertTrue(lp.append);
		// The boolean option rejects "yes", and level names must be lower case.
		assertFalse(parse(new LoggerParser("x"), "-xlogflush", "yes"));
		assertFalse(parse(new LoggerParser("x"), "-xloglevel", "WARN"));
		assertThrows(RuntimeException.class, () -> LoggerParser.Log4JLevel.get("WARN"));
		// Setting an int on a switch option throws.
		assertThrows(RuntimeException.class, () -> lp.getOption("xnodate").setIntParam(1));
	}

	@Test
	void configXml() throws Exception {
		String in = file("in", "");
		// Config elements are named after options and carry a value or a path attribute. The
		// unknown element x is ignored.
		String cfg = file("c.xml", "<c><fdr value=\"0.2\"/><x value=\"1\"/><i path=\"" + in + "\"/></c>");
		SimpleOptionParser p = new SimpleOptionParser("fdr", "i");
		p.setFile("i");
		p.setDouble("fdr");
		assertTrue(parse(p, "--cmdconfigxml", cfg));
		assertEquals(0.2, p.getDouble("fdr"));
		assertEquals(new File(in), p.getFile("i"));
		p.setPreset("fdr", "0");
		assertTrue(parse(p, "-fdr", "0.3", "--cmdconfigxml", cfg));
		assertEquals(0.3, p.getDouble("fdr"));
		SimpleOptionParser q = new SimpleOptionParser("fdr");
		assertTrue(OptionParser.parseConfigFileAndParams(new File(cfg), new String[0], q));
		assertEquals("0.2", q.getValue("fdr"));
		q.setInt("fdr");
		// The config value 0.2 does not convert to int and throws, and so does a missing config
		// file.
		assertThrows(RuntimeException.class, () -> parse(q, "--cmdconfigxml", cfg));
		assertThrows(RuntimeException.class, () -> parse(q, "--cmdconfigxml", in + "x"));
	}

	@Test
	void valueHelpers() throws Exception {
		SimpleOptionParser p = new SimpleOptionParser("m", "s", "f", "w", "u");
		p.setPreset("m", "a=1,b=2");
		assertEquals(Map.of("a", "1", "b", "2"), p.getKeyValueMap("m", ","));
		assertNull(p.getKeyValueMap("s", ","));
		p.setPreset("m", "a=1,b");
		// An entry without "=" is an error.
		assertThrows(RuntimeException.class, () -> p.getKeyValueMap("m", ","));
		p.setPreset("s", "1, 2,1");
		// The set keeps " 2" untrimmed, while the int vector still parses it as 2 and keeps the
		// duplicate 1.
		assertEquals(Set.of("1", " 2"), p.getSet("s", ","));
		assertEquals(List.of(1, 2, 1), p.getIntVect("s", ","));
		p.setPreset("f", file("set", "x\ny\nx\n"));
		assertEquals(Set.of("x", "y"), p.getSetFromFile("f"));
		p.setPreset("f", t + "/none");
		assertNull(p.getSetFromFile("f"));
		p.setPreset("w", t + "/w");
		try (PrintWriter w = p.getWriter("w")) { w.print("hi"); }
		assertEquals("hi", Files.readString(t.resolve("w")));
		assertNull(p.getOptionalWriter("u"));
		Map<String, String> m = Map.of("a", "1");
		// With true a missing key is tolerated. With false a missing key throws, naming every
		// missing key.
		SimpleOptionParser.checkKeys(new HashMap<>(m), true, "z", "a");
		SimpleOptionParser.checkKeys(new HashMap<>(m), false, "a");
		assertEquals("missing keys: [z]", assertThrows(RuntimeException.class, () -> SimpleOptionParser.checkKeys(m.keySet(), false, "a", "z")).getMessage());
		assertThrows(RuntimeException.class, () -> SimpleOptionParser.checkKeys((HashMap<String, String>) null, true, "a"));
	}

	/**
	 * Expects a[0] to be -logout, since the file to read back is taken from a[1].
	 */
	static String log(String... a) throws IOException {
		LoggerParser lp = new LoggerParser();
		assertTrue(parse(lp, a));
		Logger l = lp.getLogger();
		l.info("info %d", 1);
		l.debug("dbg");
		l.error("err");
		return Files.readString(Path.of(a[1]));
	}

	@Test
	void loggerToFileWithLevelAndLayout() throws Exception {
		LogConfig.getLogger().error("before");
		String f = t + "/a.log";
		LoggerParser lp = new LoggerParser();
		assertTrue(parse(lp, "-logout", f, "-loglevel", "info", "-nodate"));
		assertEquals("%-5p: %F:%L %c{1}- %m%n", lp.getLayoutPattern());
		String s = log("-logout", f, "-loglevel", "info", "-nodate");
		// Level info keeps info and error but drops debug. The %d is filled, giving "info 1", and
		// the code part shows file and line.
		assertTrue(s.matches("INFO : OptionsAndLoggingTest.java:\\d+ default- info 1\nERROR: \\S+ default- err\n"), s);
		// Appending keeps the old line. The date format and the replaced code format change the
		// layout, and info is not logged without -loglevel.
		s = log("-logout", file("b", "old\n"), "-logdatefmt", "yyyy", "-codefmt", "%m%n", "-logappend", "true");
		assertTrue(s.matches("old\nERROR: \\d{4} err\n"), s);
		// Without append, the old content is overwritten.
		assertTrue(log("-logout", file("c", "old\n")).startsWith("ERROR"));
		// Without flushing, the file is still empty when it is read right after logging.
		assertEquals("", log("-logout", t + "/d", "-logflush", "false"));
		// trace maps to Level.ALL.
		assertEquals(Level.ALL, LoggerParser.Log4JLevel.get("trace"));
		assertFalse(LoggerParser.getNoLogger().isFatalEnabled());
	}

	@Test
	void loggerToConsoleAndOutFileVariables() {
		String s = out(() -> {
			LoggerParser lp = new LoggerParser();
			parse(lp, "-loggername", "con", "-nodate", "-codefmt", "%c %m%n");
			lp.getLogger().error("x");
		});
		assertEquals("ERROR: con x\n", s);
		LoggerParser p = new LoggerParser();
		// A later getLogger() call on the same parser resets the level that was raised to debug
		// here.
		Logger l = p.getLogger(true);
		LoggerParser.setLogLevel(l, "debug");
		assertTrue(l.isDebugEnabled());
		p.getLogger();
		assertFalse(l.isDebugEnabled());
		System.setProperty("lmuTestLogDir", t.toString());
		LoggerParser lp = new LoggerParser();
		// ${name} is replaced by the system property, at every occurrence.
		lp.setOutFile("${lmuTestLogDir}/a${lmuTestLogDir}");
		assertEquals(new File(t + "/a" + t), lp.outfile);
		// An undefined property leaves outfile null.
		lp.setOutFile("${lmuNoSuchVar}/a");
		assertNull(lp.outfile);
	}
}
