/*
 * Abstract plot element storing three parallel entries in its PlotConfiguration: data objects, x
 * coordinates and y coordinates, each appended under a name and afterwards reached only by index.
 * The constructors accept vectors, iterators, arrays, a collection with reflected getters, or
 * names of data already registered, and each calls init before deriving any name from unique_name.
 * Getters cast the stored entries back, and the two coordinate queries walk all three in step by
 * position.
 */
package lmu.utils.plotting;

import java.awt.Shape;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import lmu.utils.NumUtils;
import lmu.utils.ReflectedObject;
import lmu.utils.Tuple;

/**
 * Element with data objects and x/y coordinates, kept in the configuration's data by index and
 * registered under names derived from unique_name.
 */
public abstract class CoordinatePlotElement extends PlotElement {
	/**
	 * Indexes into the configuration's data, set once by a constructor and read by every getter.
	 */
	int ind_data;
	int ind_x;
	int ind_y;
	/** names of data given by name; null: derived from unique_name */
	String unique_x_name = null;
	String unique_y_name = null;

	public CoordinatePlotElement(String name, PlotConfiguration config, Vector data, Vector x, Vector y) {
		init(name, config);
		// addData appends and returns the new index, so a constructor adds data, x and y in that
		// order.
		ind_data = config.addData(data, getDataName());
		ind_x = config.addData(NumUtils.toDoubles(x), getXname());
		ind_y = config.addData(NumUtils.toDoubles(y), getYname());
	}

	public CoordinatePlotElement(String name, PlotConfiguration config, Iterator data, Iterator x, Iterator y) {
		init(name, config);
		ind_data = setData(data, config, getDataName());
		ind_x = setData(x, config, getXname());
		ind_y = setData(y, config, getYname());
	}

	public CoordinatePlotElement(String name, PlotConfiguration config, Object[] data, double[] x, double[] y) {
		init(name, config);
		// A null array is stored as a null data entry; x and y must be non-null since toVector
		// iterates them.
		ind_data = config.addData(data == null ? null : new Vector<Object>(Arrays.asList(data)), getDataName());
		ind_x = config.addData(toVector(x), getXname());
		ind_y = config.addData(toVector(y), getYname());
	}

	public CoordinatePlotElement(String name, PlotConfiguration config, Collection data, ReflectedObject x, ReflectedObject y) {
		init(name, config);
		ind_data = config.addData(data, getDataName());
		// Each axis walks the data collection afresh, so x and y follow the collection's iteration
		// order.
		ind_x = config.addData(getCoordinates(data.iterator(), x), getXname());
		ind_y = config.addData(getCoordinates(data.iterator(), y), getYname());
	}

	/**
	 * reuse data already registered under these names; a null data name stores no data
	 */
	public CoordinatePlotElement(String name, PlotConfiguration config, String uniqueNameData, String uniqueNameX, String uniqueNameY) {
		init(name, config);
		// Without a data name a null entry is still appended so ind_data stays valid; an
		// unregistered name makes getDataIndex unbox a missing value and throw
		// NullPointerException.
		ind_data = uniqueNameData == null ? config.addData(null, getDataName()) : config.getDataIndex(uniqueNameData);
		// Kept so getXname and getYname report the shared names instead of deriving their own.
		unique_x_name = uniqueNameX;
		unique_y_name = uniqueNameY;
		ind_x = config.getDataIndex(uniqueNameX);
		ind_y = config.getDataIndex(uniqueNameY);
	}

	private void init(String name, PlotConfiguration config) {
		super.setName(name);
		super.setConfig(config);
	}

	static Vector<Double> toVector(double[] a) {
		Vector<Double> v = new Vector<Double>();
		for(double d : a) v.add(d);
		return v;
	}

	public Vector<Double> getX() {
		return (Vector<Double>)config.getData(ind_x);
	}
	public Vector<Double> getY() {
		return (Vector<Double>)config.getData(ind_y);
	}
	public String getDataName() {
		return unique_name + ".data";
	}
	public String getXname() {
		// E.g. unique_name p1 gives p1.x unless a shared x name was passed.
		if(unique_x_name != null) return unique_x_name;
		return unique_name + ".x";
	}
	public String getYname() {
		if(unique_y_name != null) return unique_y_name;
		return unique_name + ".y";
	}

	@Override
	public Collection<Object> getData() {
		return (Collection<Object>)config.getData(ind_data);
	}

	/**
	 * data paired by position with x and y
	 */
	@Override
	public Collection<Tuple<Object>> getDataWithCoordinates() {
		Vector<Tuple<Object>> tuples = new Vector<Tuple<Object>>();
		Iterator data_it = getData().iterator();
		Vector<Double> x = getX();
		Vector<Double> y = getY();
		// Length comes from x; data and y need at least as many entries, or next or get throws.
		for(int i = 0; i < x.size(); ++i)
			tuples.add(new Tuple(data_it.next(), x.get(i), y.get(i)));
		return tuples;
	}

	/**
	 * the data whose point (x, y) lies within the selection
	 */
	@Override
	public Collection<Object> getDataAt(Shape selection) {
		Vector<Object> result = new Vector<Object>();
		Iterator data_it = getData().iterator();
		Vector<Double> x = getX();
		Vector<Double> y = getY();
		for(int i = 0; i < x.size(); ++i) {
			Object data = data_it.next();
			// next runs before the null check so that skipped points keep data aligned with x and
			// y.
			if(x.get(i) != null && y.get(i) != null && selection.contains(x.get(i), y.get(i)))
				result.add(data);
		}
		return result;
	}
}
