/*
 * Splits one-dimensional regions into the segments on which the set of covering region objects
 * stays the same, and separately matches query regions against sorted target regions. getOverlaps
 * makes an OPEN tag at each region's start and a CLOSE tag at its end, sorts the tags, and feeds
 * them in order to an OpenRegionHandler. The handler keeps the currently open objects and emits a
 * segment each time that set changes. annotateOverlapping instead walks two position-sorted lists
 * with a cursor that only moves forward.
 */
package lmu.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

public class OverlapDetector {


	public enum RegTagType  { OPEN, CLOSE }
	public static class RegTag implements Comparable<RegTag> {
		RegTagType _type;
		int p;
		Object o;
		public RegTag(RegTagType _t, int x, Object o) {
			this.o=o;
			this._type=_t;
			this.p=x;
		}
		public String toString() {
			return String.format("%s:%d %s", ""+_type,p,o);
		}
		/**
		 * Orders by position, and at equal positions puts CLOSE before OPEN, so regions that only
		 * touch, such as [0,5) and [5,9), never share a segment.
		 */
		public int compareTo(RegTag rt) {
			int d = p-rt.p;
			if (d!=0) return d;
			if (_type==rt._type) return 0;
			return _type==RegTagType.CLOSE ? -1: 1;
		}
	}
	static class OpenRegionHandler  {
		int min_overlap_size = 1;
		Vector<Region1D<HashSet>> overlaps;
		HashSet open ;
		OverlapFilter filter = null;
		int start;
		public OpenRegionHandler() {
			overlaps = new Vector<Region1D<HashSet>>();
			open = new HashSet();
		}
		public void closeRegion(RegTag rt) {
			if (open.size()==0) return;
			addCurrentRegion(rt.p);
			open.remove(rt.o);
			start = rt.p;

		}
		/**
		 * Emits [start,end) with a copy of the open set, because the live set keeps changing;
		 * zero-length segments, sets smaller than min_overlap_size and sets the filter drops are
		 * skipped.
		 */
		void addCurrentRegion(int end) {
			if (start==end) return;
			if (open.size()<min_overlap_size) {
				return;
			}
			if (filter!=null && filter.filter(open)) {
				return;
			}
			HashSet oset = new HashSet();
			oset.addAll(open);
			overlaps.add(new Region1D(start,end,oset));
		}
		public void openRegion(RegTag rt) {
			if (open.size()!=0) {
				addCurrentRegion(rt.p);
			}
			start = rt.p;
			open.add(rt.o);

		}


		
	}
	public interface OverlapFilter {
		//returning true drops the overlap
		boolean filter(HashSet overlapping);
	}
	public interface AnnotOverlapFilter {
		//returning true keeps the target
		boolean filter(Region1D query, Region1D target);
	}

	public static Vector<Region1D<HashSet>> getOverlaps(Collection<Region1D> regions) {
		return getOverlaps(regions,1,null);
	}
	/**
	 * Example: A=[0,10) and B=[5,15) give segments [0,5){A}, [5,10){A,B} and [10,15){B}; with
	 * minoverlap 2 only [5,10){A,B} remains.
	 */
	public static Vector<Region1D<HashSet>> getOverlaps(Collection<Region1D> regions, int minoverlap, OverlapFilter filter) {
		
		OpenRegionHandler orh = new OpenRegionHandler();
		orh.min_overlap_size=minoverlap;
		orh.filter=filter;

		Vector<RegTag> regtags=new Vector<RegTag>();

		for (Region1D r:regions) {
			// A region with x1==x2 covers no position; its close would sort before its open.
			if (r.getX1()==r.getX2()) continue;
			regtags.add(new RegTag(RegTagType.OPEN,r.getX1(), r.getObject()));
			regtags.add(new RegTag(RegTagType.CLOSE,r.getX2(), r.getObject()));
		}
		Collections.sort(regtags);
		for (RegTag rt:regtags) {
			switch (rt._type) {
			case OPEN:
				orh.openRegion(rt);
				break;
			case CLOSE:
				orh.closeRegion(rt);
				break;
			}
		}
		return orh.overlaps;
	}
	
	public static Vector<Vector<Region1D>>
		 annotateOverlapping(Vector<Region1D> q_regions, Vector<Region1D> t_regions) {
		return annotateOverlapping(q_regions, t_regions, null);
	}
	/**
	 * Expects queries in ascending start order and targets sorted by start, since the skip cursor
	 * never moves back. A target counts when it starts before the query end and ends at or after
	 * the query start. The entry is null when every remaining target ends before the query starts,
	 * and an empty vector when targets remain but none match.
	 */
	public static Vector<Vector<Region1D>>
	 annotateOverlapping(Vector<Region1D> q_regions, Vector<Region1D> t_regions, AnnotOverlapFilter of) {
		Vector<Vector<Region1D>> rv = new Vector<Vector<Region1D>>();
		int last_start=0;
		for (int qi=0; qi<q_regions.size(); qi++) {
			Region1D r = q_regions.get(qi);
			int x1 = r.getX1();
			while(last_start<t_regions.size()) {
				Region1D testr = t_regions.get(last_start);
				if (testr.getX2()<x1) last_start++;
				else break;
			}
			if (last_start<t_regions.size()) {
				Region1D start_ov  = t_regions.get(last_start);
				Vector<Region1D> overlaps = new Vector<Region1D>();
				int x2 = r.getX2();
				int last_ov=last_start;
				while(last_ov<t_regions.size()) {
					Region1D testr = t_regions.get(last_ov);
					if (testr.getX1()<x2) {
						if (testr.getX2()>=x1 && (of==null || of.filter(r, testr))) overlaps.add(testr);
						last_ov++;
					} else break;
				}
				rv.add(overlaps);
			} else {
				rv.add(null);
			}
			
		}
		return rv;
	}
	
	
	
}
