package lmu.utils;

import java.util.Vector;

/**
 * A region made of several parts; its bounds span all parts ((0,0) while it has none).
 */
public class RegionVector extends Region1D<Object> {
	Vector<Region1D> regions = new Vector<Region1D>();

	public RegionVector() {
		this(null);
	}

	public RegionVector(Object o) {
		super(0, 0, o);
	}

	public void addRegion(Region1D r) {
		regions.add(r);
		if (regions.size() == 1)
			reset(r.getX1(), r.getX2());
		else
			reset(Math.min(getX1(), r.getX1()), Math.max(getX2(), r.getX2()));
	}

	public Vector<Region1D> getRegions() {
		return regions;
	}
}
