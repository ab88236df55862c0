package lmu.utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class DenseRegionLayouter {
	/**
	 * Regions sorted by start go into the first row whose last region ends at least min_space before
	 * them, else into a new row.
	 */
	public static Vector<Vector<Region1D>> getDenseLayout(int min_space, Iterator<Region1D> it) {
		Vector<Region1D> sorted = new Vector<Region1D>();
		while (it.hasNext())
			sorted.add(it.next());
		Collections.sort(sorted);
		Vector<Vector<Region1D>> rows = new Vector<Vector<Region1D>>();
		Vector<Integer> ends = new Vector<Integer>();
		for (Region1D r : sorted) {
			int i = 0;
			while (i < rows.size() && r.getX1() - ends.get(i) < min_space)
				i++;
			if (i == rows.size()) {
				rows.add(new Vector<Region1D>());
				ends.add(0);
			}
			rows.get(i).add(r);
			ends.set(i, r.getX2());
		}
		return rows;
	}
}
