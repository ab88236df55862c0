/*
 * Reads text files line by line. getFieldSetIterator opens a reader, splits each line with a
 * compiled regex and closes the reader itself after handing out the last line, and readSet and
 * readDoubleCol drain that iterator into collections. IOExceptions while opening, reading or
 * closing become FRuntimeExceptions that name the file. getRecordSplitter splits strings at a
 * literal separator the same way and keeps trailing empty fields.
 */
package lmu.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

public class FileUtils {

	public interface ClosableIterator<A> extends Iterator<A> {
		void close();
	}

	public interface StringSplitter {
		String[] split(String s);
	}

	public static BufferedReader getReader(File f) {
		try {
			return new BufferedReader(new FileReader(f));
		} catch (IOException ie) { throw new FRuntimeException("error: %s while opening %s for reading", ie, ie.getMessage(), f); }
	}

	static String readLine(BufferedReader br, File f) {
		try {
			return br.readLine();
		} catch (IOException ie) { throw new FRuntimeException("error: %s while reading %s", ie, ie.getMessage(), f); }
	}

	/** the lines of f */
	public static HashSet<String> readSet(File f) {
		HashSet<String> rv = new HashSet<String>();
		// readLine strips line ends, so splitting at "\n" never splits and element 0 is the whole
		// line; duplicate lines collapse into one set entry.
		ClosableIterator<String[]> it = getFieldSetIterator(f, "\n");
		while (it.hasNext()) rv.add(it.next()[0]);
		return rv;
	}

	/** column col (0 based) of each line split at sep, as doubles */
	public static Vector<Double> readDoubleCol(File f, String sep, int col) {
		Vector<Double> rv = new Vector<Double>();
		// Pattern.quote makes sep literal, so "." or "|" split only at that character; a line with
		// at most col fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
		// NumberFormatException.
		ClosableIterator<String[]> it = getFieldSetIterator(f, Pattern.quote(sep));
		while (it.hasNext()) rv.add(Double.parseDouble(it.next()[col]));
		return rv;
	}

	/** the lines of f split at the regex; closes the file at its end */
	public static ClosableIterator<String[]> getFieldSetIterator(File f, String regex) {
		Pattern p = Pattern.compile(regex);
		BufferedReader br = getReader(f);
		return new ClosableIterator<String[]>() {
			// The first line is read when the iterator is built, so hasNext is only a null check,
			// and an empty file yields no elements.
			String line = readLine(br, f);

			public boolean hasNext() {
				return line != null;
			}

			public String[] next() {
				// Limit -1 keeps trailing empty fields: "a,b,," gives four fields, not two.
				String[] rv = p.split(line, -1);
				// Reading one line ahead lets the reader close as soon as the last line is
				// returned, so a fully drained iterator needs no close call; an iterator abandoned
				// early must be closed by its caller.
				if (null == (line = readLine(br, f))) close();
				return rv;
			}

			public void close() {
				try {
					br.close();
				} catch (IOException ie) { throw new FRuntimeException("error: %s while closing %s", ie, ie.getMessage(), f); }
			}
		};
	}

	/** splits at each occurrence of sep (taken literally) */
	public static StringSplitter getRecordSplitter(String sep) {
		Pattern p = Pattern.compile(sep, Pattern.LITERAL);
		return s -> p.split(s, -1);
	}
}
