package lmu.utils.plotting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import lmu.utils.Pair;
import lmu.utils.Rsession;

/**
 * The elements of one plot, the data they share (by index and unique name) and the plot's labels,
 * limits, log flags and margins.
 */
public class PlotConfiguration {

	/**
	 * R's las: 0 labels parallel to the axis, 2 perpendicular to it
	 */
	public static enum LABEL_ROTATION {
		PARALLEL_TO_AXIS(0), PERPENDICULAR_TO_AXIS(2);
		int id;
		LABEL_ROTATION(int id) {
			this.id = id;
		}
	}

	/**
	 * data of all elements; loaded marks the indexes already assigned in R
	 */
	public static class PlotData {
		public HashSet<String> uniqueNames = new HashSet<String>();
		Vector<Object> values = new Vector<Object>();
		HashMap<String, Integer> name2index = new HashMap<String, Integer>();
		HashSet<Integer> loaded = new HashSet<Integer>();

		public boolean isLoaded(int index) {
			return loaded.contains(index);
		}
		public void setLoaded(int index) {
			loaded.add(index);
		}
	}

	public PlotData data = new PlotData();
	public Vector<PlotElement> elements = new Vector<PlotElement>();
	/** axes drawn instead of R's default ones */
	public Vector<Axis> axes = new Vector<Axis>();
	public String xlabel = "", ylabel = "", legendPosition = null;
	/** null: taken from the elements */
	public Pair<Double, Double> xlimits = null, ylimits = null;
	public boolean logX = false, logY = false;
	/** R's mar: bottom, left, top, right in lines */
	public double[] margins = {5.1, 4.1, 4.1, 2.1};

	public void addPlotElement(PlotElement pe) {
		elements.add(pe);
	}

	/**
	 * @return whether no element got the unique name built from name ("un"+name) yet
	 */
	public boolean isNameUnique(String name) {
		return !data.uniqueNames.contains("un" + name);
	}

	/**
	 * store data under a name
	 * @return its index
	 */
	public int addData(Object d, String name) {
		data.values.add(d);
		data.name2index.put(name, data.values.size() - 1);
		return data.values.size() - 1;
	}

	public Object getData(int index) {
		return data.values.get(index);
	}

	/**
	 * replace the data at index; R has to get it anew
	 */
	public void setData(Object d, int index) {
		data.values.set(index, d);
		data.loaded.remove(index);
	}

	public int getDataIndex(String name) {
		return data.name2index.get(name);
	}

	public void setLabels(String xlabel, String ylabel, String legendPosition) {
		this.xlabel = xlabel;
		this.ylabel = ylabel;
		this.legendPosition = legendPosition;
	}
	public String getXlabel() { return xlabel; }
	public String getYlabel() { return ylabel; }

	/**
	 * @return the labels as R plot options, e.g. xlab="x", ylab="y"
	 */
	public String getLabelOptionString() {
		return "xlab=" + Rsession.quote(xlabel) + ", ylab=" + Rsession.quote(ylabel);
	}

	public Pair<Double, Double> getXlimits() { return xlimits; }
	public Pair<Double, Double> getYlimits() { return ylimits; }
	public boolean isLogX() { return logX; }
	public boolean isLogY() { return logY; }

	public void setBottomMargin(double lines) { margins[0] = lines; }
	public void setLeftMargin(double lines) { margins[1] = lines; }
}
