/*
 * Tests file-backed indexes in a temporary directory. DoubleRAFIndex keeps a lookup file, named
 * with FPLOOKUP_SUFFIX, beside its data file; StringBasedDoubleRAFIndex stores strings, optionally
 * gzipped; BitSetIndex stores bit sets. Each test writes, closes, then reopens and reads back.
 */
package lmu.utils.index;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.BitSet;

import lmu.utils.FRuntimeException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexTest {
	@TempDir
	File dir;

	@Test
	void stringIndexMainWritesThenReads() {
		File f = new File(dir, "m.idx");
		// main writes a single entry, "testme", at position 0.
		StringBasedDoubleRAFIndex.main(new String[] {f.getPath()});
		assertTrue(new File(f.getPath() + DoubleRAFIndex.FPLOOKUP_SUFFIX).exists());
		StringBasedDoubleRAFIndex s = new StringBasedDoubleRAFIndex(f);
		assertEquals(1, s.size());
		assertEquals("testme", s.read(0));
		s.close();
	}

	@Test
	void doubleRafSizeAndReadOnlyReopen() {
		File f = new File(dir, "s.idx");
		StringBasedDoubleRAFIndex s = new StringBasedDoubleRAFIndex(f);
		for (int i = 0; i < 3; i++) s.write("" + (char)('a' + i), i);
		assertEquals(3, s.size());
		// Overwriting an existing position does not grow the size.
		s.write("x", 1);
		assertEquals(3, s.size());
		s.close();
		// Opened with a reader but a null writer, so writing throws and reading past the size
		// gives null.
		DoubleRAFIndex<String> r = new DoubleRAFIndex<>(f, (i, raf) -> StringBasedDoubleRAFIndex.readString(i, raf, false), null);
		assertEquals(3, r.size());
		assertEquals("a", r.read(0));
		assertEquals("x", r.read(1));
		assertEquals("c", r.read(2));
		assertNull(r.read(3));
		assertThrows(FRuntimeException.class, () -> r.write("y", 3));
		r.close();
		assertThrows(FRuntimeException.class, () -> new DoubleRAFIndex<String>(new File(dir, "no"), null, null));
	}

	@Test
	void gzippedStringsAndGaps() {
		File f = new File(dir, "g.idx");
		StringBasedDoubleRAFIndex s = new StringBasedDoubleRAFIndex(f, true);
		s.write("", 0);
		// Writing at 4 after 0 leaves positions 1 to 3 as gaps that read as null, and the size
		// becomes 5.
		s.write("hallo\nwelt", 4);
		assertEquals(5, s.size());
		assertEquals("", s.read(0));
		assertEquals("hallo\nwelt", s.read(4));
		assertNull(s.read(2));
		assertNull(s.read(5));
		s.close();
		// Five slots, gaps included, take 40 bytes in the lookup file, i.e. 8 bytes each.
		assertEquals(40, new File(f.getPath() + DoubleRAFIndex.FPLOOKUP_SUFFIX).length());
		StringBasedDoubleRAFIndex re = new StringBasedDoubleRAFIndex(f, true);
		assertEquals(5, re.size());
		assertEquals("hallo\nwelt", re.read(4));
		re.close();
	}

	@Test
	void bitSetIndex() {
		File f = new File(dir, "b.idx");
		assertNull(BitSetIndex.get(null));
		// get gives null for a null or missing file instead of creating an index.
		assertNull(BitSetIndex.get(f));
		BitSet a = new BitSet(), b = new BitSet();
		a.set(1);
		a.set(64);
		b.set(3, 1000);
		BitSetIndex bi = new BitSetIndex(f);
		bi.write(a, 0);
		bi.write(b, 1);
		bi.close();
		BitSetIndex re = BitSetIndex.get(f);
		assertEquals(2, re.size());
		assertEquals(b, re.read(1));
		assertEquals(a, re.read(0));
		re.close();
	}
}
