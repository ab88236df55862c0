package lmu.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Rows of a delimited text file, columns addressed by header name (without a header line: by
 * column number, "0", "1", ...).
 */
public class DataTable<A> {
	Vector<String> headers = new Vector<String>();
	HashMap<String, Integer> header2idx = new HashMap<String, Integer>();
	Vector<Object[]> rows = new Vector<Object[]>();

	public class TupleGetter {
		int[] cols;

		TupleGetter(String... names) {
			cols = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				Integer c = header2idx.get(names[i]);
				if (c == null) throw new FRuntimeException("unknown column: %s, known: %s", names[i], headers);
				cols[i] = c;
			}
		}

		/** the values of the chosen columns in row (null where the row is shorter) */
		public Tuple get(int row) {
			Object[] r = rows.get(row);
			Tuple t = new Tuple(cols.length);
			for (int i = 0; i < cols.length; i++) t.set(i, cols[i] < r.length ? r[cols[i]] : null);
			return t;
		}
	}

	/**
	 * csv: values in double quotes lose them; sep is taken literally.
	 */
	public void readDataFile(File f, boolean csv, boolean gotheader, String sep) {
		FileUtils.ClosableIterator<String[]> it = FileUtils.getFieldSetIterator(f, Pattern.quote(sep));
		while (it.hasNext()) {
			String[] r = it.next();
			if (csv) for (int i = 0; i < r.length; i++)
				if (r[i].length() > 1 && r[i].startsWith("\"") && r[i].endsWith("\"")) r[i] = r[i].substring(1, r[i].length() - 1);
			if (gotheader && headers.size() == 0) {
				for (String h : r) addHeader(h);
				continue;
			}
			for (int i = headers.size(); i < r.length; i++) addHeader("" + i);
			rows.add(r);
		}
	}

	void addHeader(String h) {
		header2idx.put(h, headers.size());
		headers.add(h);
	}

	public int getSize() {
		return rows.size();
	}

	public TupleGetter getTupleGetter(String... headers) {
		return new TupleGetter(headers);
	}
}
