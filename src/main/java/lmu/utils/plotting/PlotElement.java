package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Shape;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import lmu.utils.ColorManager;
import lmu.utils.EnumGetter;
import lmu.utils.ExceptionManager;
import lmu.utils.LogConfig;
import lmu.utils.ObjectGetter;
import lmu.utils.Pair;
import lmu.utils.ReflectedObject;
import lmu.utils.Rsession;
import lmu.utils.SimpleTypeConverter;
import lmu.utils.Tuple;

import org.apache.logging.log4j.Logger;

/**
 * class that represents objects that could be plotted
 *
 */
public abstract class PlotElement {
	
	/**
	 * the {@link PlotOption} includes the setter and getter for a parameter as well as the values class (for gui and dialog specified options) 
	 */
	public static class PlotOption {
		String name; // user visible name
		String setter; // name of the setter
		ReflectedObject getter; // getter for the current value
		Class clazz; // class of the parameters value
		public PlotOption(String name, String setter, ReflectedObject getter, Class clazz) {
			super();
			this.name = name;
			setSetter(setter);
			this.getter = getter;
			this.clazz = clazz;
		}
		public String getSetter() {
			return setter;
		}
		public void setSetter(String setter) {
			this.setter = setter;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public ReflectedObject getGetter() {
			return getter;
		}
		public void setGetter(ReflectedObject getter) {
			this.getter = getter;
		}
		public Class getClazz() {
			return clazz;
		}
		public void setClazz(Class clazz) {
			this.clazz = clazz;
		}
	}
	
	/**
	 * class providing helper functions for data analysis gathered information to configure plot parameters
	 */
	public static abstract class PlotElementRConfigurator {

		/**
		 * create the r plotting command to draw the current plot element
		 * @param pe the plot element to draw
		 * @return the rcommand
		 */
		public abstract String getCommand(PlotElement pe, boolean save);
		
		/**
		 * calculate x euclidean length of the plot element to draw
		 * @param pe the plot element to draw
		 * @return pair of min and max value
		 */
		public abstract Pair<Double,Double> getXplotRange(PlotElement pe, boolean log);

		/**
		 * calculate y euclidean length of the plot element to draw
		 * @param pe the plot element to draw
		 * @return pair of min and max value
		 */
		public abstract Pair<Double,Double> getYplotRange(PlotElement pe, boolean log);
			
		/**
		 * add (and configure) a legend if necessary for a given {@link PlotElement}
		 * @param pe the {@link PlotElement} rendered 
		 * @param idx the index of the element within the legend
		 * @param settings the settings to be passed to the legend command
		 * @param numbElements the overall number of elements in the legend
		 */
		public abstract void configureLegend(PlotElement pe, int idx, HashMap<String,String[]> settings, int numbElements);

		/**
		 * number of (drawnable) elements found in the {@link PlotElement} for drawing the legend
		 * (this number is necessary to adjust the external legend size)
		 * @param pe
		 * @return
		 */
		public abstract int numberOfLegendElements(PlotElement pe);
		

		/**
		 * add a plot element name to the list of legend names
		 * @param pe plot element to add
		 * @param legendNames list of names collected so far 
		 */
		public void addLegendName(PlotElement pe, Collection<String> legendNames) {
			String name = pe.getName();
			if(name == null) return;
			legendNames.add(name);
		}
		
		/**
		 * consts that define which element is drawn with which color in R
		 *
		 */
		public static enum RCOLOR {
			
			BLACK(Color.black, Rsession.quote("black")),
			RED(Color.red, Rsession.quote("red")),
			GREEN(Color.green, Rsession.quote("green")),
			BLUE(Color.blue, Rsession.quote("blue")),
			CYAN(Color.cyan, Rsession.quote("cyan")),
			MAGENTA(Color.magenta, Rsession.quote("magenta")),
			;
			Color color;
			String rname;
			RCOLOR(Color col, String rname) {
				this.color = col;
				this.rname = rname;
				// Each constant registers itself under the toString text of its Color, which is
				// what getRname looks up. Any Color with the same text resolves to the constant,
				// not just the static instance.
				EnumGetter.add(col.toString(), this);
			}
			
			/**
			 * get the name of the color in R
			 * @return the name in R useable for direct call
			 */
			public String getName() {
				return rname;
			}
			
			/**
			 * get the name of the color in R
			 * @return the name in R as String
			 */
			public static String getRname(Color col) {
				RCOLOR rcol  = (RCOLOR)EnumGetter.get(col.toString());
				if(rcol != null) {
					return rcol.getName();
				} else {
					// Colors without a constant become an R rgb call on the 0..255 scale. For
					// example, Color(255,128,0) gives rgb(255, 128, 0, maxColorValue=255). Alpha
					// is dropped.
					return "rgb("+col.getRed()+", "+col.getGreen()+", "+col.getBlue()+", "
							+ "maxColorValue=255)";
				}
			}
		}
			
		/**
		 * retrieve a setting from a given hash map or create a new vector of settings with a default value
		 * @param parameter the parameter for which a setting is 
		 * @param defaultValue setting to use if no setting exist
		 * @param parameter2settings the hash map to know about already set settings
		 * @param numbElements the number of elements a setting has to contain
		 * @return a settings vector with a setting for each element
		 */
		public static String[] getSetting(String parameter, String defaultValue, HashMap<String, String[]> parameter2settings,
				int numbElements) {
			// The created array is stored in the map and returned, so callers fill their element's
			// slot in place and later calls see the same array. An existing array is returned
			// without checking its length against numbElements.
			String[] setting = parameter2settings.get(parameter);
			if(setting == null) {
				setting = new String[numbElements];
				parameter2settings.put(parameter, setting);
				Arrays.fill(setting, defaultValue);
			}
			return setting;
		}
		
		public static Pair<Double, Double> getMinAndMax(Collection<Double> values) {
			return getMinAndMax(values, false);
		}

		/**
		 * get the minimal and maximal value of a vector
		 * @param values a vector of values
		 * @return a pair with # fist min and second max #
		 */
		public static Pair<Double, Double> getMinAndMax(Collection<Double> values, boolean omitZero) {
			// With no usable values the result is (+Infinity, -Infinity), so min is greater than
			// max. A NaN fails both comparisons and is ignored.
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			for(Double d : values) {
				if(d == null) continue;
				// Double.compare treats -0.0 as different from 0, so only positive zero is
				// skipped.
				if(omitZero && Double.compare(d, 0) == 0) continue;
				if(d < min) min = d;
				if(d > max) max = d;
			}
			return new Pair<Double, Double>(min, max);
		}
		
		/** 
		 * get the minimal and maximal value of a data frame as vector of vectors
		 * @param values the data frame as vectors in a vector 
		 * @return a pair with #first min & second max#
		 */
		public static Pair<Double, Double> getMinAndMaxDataFrame(Collection<Vector<Double>> values) {
			// Empty or all-null input gives the same result as getMinAndMax: (+Infinity,
			// -Infinity).
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			for(Vector<Double> column : values) {
				for(Double d : column) {
					if(d == null) continue;
					if(d < min) min = d;
					if(d > max) max = d;
				}
			}
			return new Pair<Double, Double>(min, max);
		}
		
		/**
		 * get the maximum of a given part of a matrix
		 * @param matrix the matrix to search in for max
		 * @param rowIndex all rows to search in, if null all
		 * @param colIndex all columns to search in, if null all
		 * @return the maximum of the given sub matrix
		 */
		public static Double getMax(Object[][] matrix, int[] rowIndex, int[] colIndex) {
			// The matrix is column-major, matrix[column][row], and indexes are 1-based. A null
			// index array means all, so 3 columns give {1,2,3}. The row count is taken from the
			// first column.
			if(matrix.length < 1) ExceptionManager.throwRuntimeException("matrix with 0 columns");
			if(matrix[0].length < 1) ExceptionManager.throwRuntimeException("matrix with 0 rows");
			Double max = Double.NEGATIVE_INFINITY;
			if(colIndex == null) {
				colIndex = new int[matrix.length];
				for (int i = 0; i < matrix.length; i++) colIndex[i] = i+1;
			}
			if(rowIndex == null) {
				rowIndex = new int[matrix[0].length];
				for (int i = 0; i < matrix[0].length; i++) rowIndex[i] = i+1;
			}
			for (int i : colIndex) {
				Object[] col = matrix[i-1];
				for(int c : rowIndex) {
					Double d = SimpleTypeConverter.doubleValue(col[c-1]);
					if(d == null) continue;
					if(!(d <= max)) max = d;
				}
			}
			// If every selected cell is null, -Infinity is returned.
			return (max == null) ? 0 : max;
		}
		

		/**
		 * get the minimum of a given part of a matrix
		 * @param matrix the matrix to search in for min
		 * @param rowIndex all rows to search in, if null all
		 * @param colIndex all columns to search in, if null all
		 * @return the minimum of the given sub matrix
		 */
		public static Double getMin(Object[][] matrix, int[] rowIndex, int[] colIndex) {
			return getMin(matrix, rowIndex, colIndex, false);
		}
		
		/**
		 * get the minimum of a given part of a matrix
		 * @param matrix the matrix to search in for min
		 * @param rowIndex all rows to search in, if null all
		 * @param colIndex all columns to search in, if null all
		 * @param omitNegNull to ignore negative values and zero
		 * @return the minimum of the given sub matrix
		 */
		public static Double getMin(Object[][] matrix, int[] rowIndex, int[] colIndex, boolean omitNegNull) {
			if(matrix.length < 1) ExceptionManager.throwRuntimeException("matrix with 0 columns");
			if(matrix[0].length < 1) ExceptionManager.throwRuntimeException("matrix with 0 rows");
			Double min = Double.POSITIVE_INFINITY;
			if(colIndex == null) {
				colIndex = new int[matrix.length];
				for (int i = 0; i< matrix.length; i++) colIndex[i] = i+1;
			}
			if(rowIndex == null) {
				rowIndex = new int[matrix[0].length];
				for (int i = 0; i < matrix[0].length; i++) rowIndex[i] = i+1;
			}
			for (int i : colIndex) {
				Object[] col = matrix[i-1];
				for(int c : rowIndex) {
					Double d = SimpleTypeConverter.doubleValue(col[c-1]);
					if(d == null) continue;
					// Larger values are skipped first. With omitNegNull, values at or below zero
					// are also skipped, and if everything is excluded the result is +Infinity.
					if(d > min) continue;
					if(omitNegNull && d<=0) continue;
					min = d;
				}
			}
			return (min == null) ? 0 : min;
		}
		
		
		/**
		 * method to calculate the sum of all columns that are stored in a matrix
		 * @param matrix the matrix
		 * @param index the column indexes as 1...
		 * @return an vector of doubles with one sum per column (in the order of the indexes)
		 */
		public static double[] getColSums(Object[][] matrix, int[] index) {
			// There is one slot per matrix column, filled in index order, and slots beyond
			// index.length stay 0. Null cells count as 0.
			double[] sums = new double[matrix.length];
			int i = 0;
			for (int ind : index) {
				Object[] col = matrix[ind-1];
				double sum = 0;
				for(Object e : col) {
					Double d = SimpleTypeConverter.doubleValue(e);
					sum = sum + ((d==null) ? 0 : d);
				}
				sums[i] = sum;
				i++;
			}
			return sums;
		}
		
		/**
		 * method to calculate the sum of all rows that are stored in a matrix
		 * @param matrix the matrix
		 * @param index the row indexes as 1...
		 * @return an vector of doubles with one sum per row (in the order of the indexes)
		 */
		public static double[] getRowSums(Object[][] matrix, int[] index) {
			// sums[i] gathers the 1-based row index[i] across all columns. Null cells count as 0.
			double[] sums = new double[index.length];	
			Arrays.fill(sums, 0);
			for(Object[] col : matrix) {
				int i = 0;
				for(int ind : index) {
					Double d = SimpleTypeConverter.doubleValue(col[ind-1]);
					sums[i]+= (d==null) ? 0 : d;
					i++;
				}
			}
			return sums;
		}
	}
	
	/*
	 * localize the element on the canvas
	 */
	
	/**
	 * get all the data objects that where set for this plot element
	 * @return  the enclosed data as collection
	 */
	public abstract Collection<Object> getData();
	
	/**
	 * get all data elements together with their coordinates on the plot canvas
	 * @return pairs of data objects and coordinates
	 */
	public abstract Collection<Tuple<Object>> getDataWithCoordinates();

	/**
	 * get all data objects that are located on a given position
	 * @param location the location in question
	 * @return all data objects at the location
	 */
	public abstract Collection<Object> getDataAt(Shape location);

	
	/*
	 * properties from here on
	 */
	
	/**
	 * the plot config this element draws on
	 */
	PlotConfiguration config;
	
	/**
	 * unique name of this element within its plot config
	 */
	String unique_name;


	/**
	 * color vector for this plot element (can be used for classification) 
	 */
	Vector<Color> color = new Vector<Color>();
	
	/**
	 * R color string set directly for this element
	 */
	String color_string = null;
	
	/**
	 * whether this element is left out of the legend
	 */
	boolean ignore_for_legend = false;
	
	
	/**
	 * name of the element shown in the Legend
	 */
	String name = null;
	
	/**
	 * is this element already saved to a plot config
	 */
	boolean saved = false;
	
	
	/*
	 * getter & setter part
	 */

	/**
	 * set the name of this element
	 * @param name the name
	 */
	public void setName(String name) {
		// A null name falls back to the runtime class name.
		if(name == null) this.name = getClass().getName();
		else this.name = name;
	}
	
	/**
	 * get the name of this element
	 * @return the name set
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * set the color string of this element without any consideration and checks
	 * @param color a R color string
	 */
	public void setColorString(String color) {
		this.color_string = color;
	}
	
	/**
	 * tells whether this element will be shown in the legend of the canvas it will be drawn on
	 * @return weather an element is part of a canvas legend or not
	 */
	
	public boolean showInLegend() {
		return !ignore_for_legend;
	}

	public void setIgnoreForLegend(boolean b) {
		ignore_for_legend = b;
	}

	/**
	 * set the plot configuration this element should fill
	 * @param config the plot config 
	 */
	public void setConfig(PlotConfiguration config) {
		this.config = config;
		//register for config
		config.addPlotElement(this);
		//create unique name
		String name = this.name.replace(" ", "_");
		// The name has to be set before this call. Spaces become underscores and "un" is prefixed,
		// so "my curve" gives "unmy_curve". If the config reports the name as taken, the hash code
		// is used after "un" instead.
		if(config.isNameUnique(name)) unique_name = "un"+name;
		else unique_name = "un"+hashCode();
		//register unique name
		config.data.uniqueNames.add(unique_name);
		// Black is the color of an element that has none yet; a color set before this call stays.
		if(color.isEmpty()) color.add(Color.black);
	}

	/**
	 * set the color of this element
	 * @param color color to use
	 * @return the element itself is returned
	 */
	public PlotElement setColor(Color color) {
		if(color == null) color = Color.black;
		this.color.clear();
		this.color.add(color);
		return this;
	}
	

	/**
	 * set the color vector of this element (can be used for classifications)
	 * @param color color to use
	 */
	public void setColor(Vector<Color> color) {
		if(color == null) {
			setColor(Color.black);
			return;
		}
		// The caller's vector is kept as is, not copied. A later setColor(Color) clears and
		// refills that same vector.
		this.color = color;
	}
	

	
	/**
	 * set the color by name of this element
	 * @param name the name of the color to use
	 */
	public void setColorByName(String name) {
		Color col = ColorManager.getColor(name, false);
		// If the lookup yields null, the current colors stay unchanged.
		if(col != null) setColor(col);
	}
	
	/**
	 * get the name of the color of this element
	 * @return the color name of the color to use
	 */
	public String getColorName() {
		// An empty vector also reports multicolor.
		if(color.size()==1) return ColorManager.getColorName(color.firstElement());
		else return "multicolor";
	}
	
	/**
	 * get the colors of this element
	 * @return the colors as vector 
	 */
	public Vector<Color> getColor() {
		return color;
	}
	

	/**
	 * generate classification collored vector from data, currently maximum of 2^numbclassif colors (+1 baseline color) can be given
	 * constraint is that the number of colors defined in {@link ColorManager.PREDEFINED_COLOR} is greated than for the given classifiers
	 * @param data data to generate classif color for
	 * @param classifs classifiers as reflected objects that will return true or false
	 * @return colors for every point in data
	 */
	public static Vector<Color> generateClassifColor(Collection data, ReflectedObject... classifs) {
		Vector<Color> colors = new Vector<Color>();
		Vector<Color> predefColors = ColorManager.PREDEFINED_COLOR.getColors();
		if((1+Math.pow(2, classifs.length)) > predefColors.size())
			ExceptionManager.throwRuntimeException("not enough colors predefinied, would need "
					+(1+Math.pow(2, classifs.length))+" but there are only "+predefColors.size());
		for (Object d : data) {
			int i = 0;
			// The color index is 1 plus a bit mask, with bit i set when classifier i returns true,
			// so index 0 is never picked here. With two classifiers: none true gives 1, first only
			// 2, second only 3, both 4. This is why 1+2^n colors are required.
			int colorCode = 1; // 0 is baseColor // no of classifs powered 2 is number of possible classifications 
			for (ReflectedObject ro : classifs) {
				Object evaled = ro.get(d);
				if(!(evaled instanceof Boolean)) ExceptionManager.throwRuntimeException("classifs have to return a boolean "+ro);
				boolean fulfilled = (Boolean) evaled;
				// The compound assignment narrows the double back to int.
				if(fulfilled) colorCode += Math.pow(2, i);
				i++;
			}
			colors.add(predefColors.get(colorCode));
		}
		return colors;
	}
	
	Logger log = LogConfig.getLogger();
		
	/**
	 * generate a collapsed color string out of the color Vector
	 * @return
	 */
	public String getCollapsedColorString() {
		log.debug("colors: "+ObjectGetter.map(color,c->PlotElementRConfigurator.RCOLOR.getRname(c)));
		StringBuffer bf = new StringBuffer();
		bf.append("c(");
		Color prev = null;
		Color curr = null;
		int count_prev = 1;
		for (int i = 0; i < color.size(); i++) {
			curr = color.get(i);
			// Runs are compared with ==, so only the same Color instance extends a run, and an
			// equal but separate Color object starts a new entry. For [black, black, red] the
			// output is c(rep(B,2),R), where B and R are the names from RCOLOR.getRname.
			if(curr == prev) { // increase count
				count_prev++;
			} else if(prev == null) { // first 
				prev = curr;
				count_prev = 1;
			} else { // new
				appendCollapsedColor(bf, prev, count_prev);
				// reset vars
				count_prev = 1;
				prev = curr;
			}
		}
		// Every branch of the loop leaves prev equal to curr, so this writes out the last run.
		if(curr == prev) { // last was identical
			appendCollapsedColor(bf, prev, count_prev);
		} else { // only last will be written
			appendCollapsedColor(bf, curr, 1);
		}
		bf.append(")");
		log.debug(bf.toString());
		return bf.toString();
	}
	

	private void appendCollapsedColor(StringBuffer bf, Color prev, int count_prev) {
		if(count_prev == 1) {
			cAppend(bf,PlotElementRConfigurator.RCOLOR.getRname(prev));
		} else {
			cAppend(bf,String.format("rep(%s,%d)", 
					PlotElementRConfigurator.RCOLOR.getRname(prev),
					count_prev));
		}
	}

	private void cAppend(StringBuffer bf, String append) {
		// The prefix "c(" is two characters long, so a comma goes only before the second and later
		// entries.
		if(bf.length()>2) bf.append(",");
		bf.append(append);
	}

	/**
	 * get the color string of this element
	 * @return the R color string to use
	 */
	public String getColorString() {
		return getCollapsedColorString();
	}
	
	/**
	 * extract coordinates out of data, do not use for PlotTypes that have to log that data as well (use specialized code there!)
	 * @param data
	 * @param coord
	 * @return
	 */
	public static Vector<Double> getCoordinates(Iterator data, ReflectedObject coord) {
		Vector<Double> coords = new Vector<Double>();
		while(data.hasNext()) {
			Object o = data.next();
			// Null elements and null coordinates are skipped, so the result can be shorter than
			// the data and its positions need not line up with it.
			if(o != null && coord.get(o)!=null) coords.add(SimpleTypeConverter.toDouble(coord.get(o)));
		}
		return coords;
	}
	
	/**
	 * returns the second option if it not equals null, else first 
	 * @param variable default value
	 * @param value new value
	 * @return new or old not null value
	 */
	public Object setOptionalParameter(Object variable, Object value) {
		if(value != null) return value;
		else return variable;
	}
	
	/**
	 * add as data to config
	 * @param data 
	 * @param config
	 * @param varName 
	 * @return the result of adding the data to the config
	 */
	public int setData(Iterator data, PlotConfiguration config, String varName) {
		Vector d = new Vector();
		while(data.hasNext()) d.add(data.next()); // quick and dirty
		return config.addData(d, varName);
	}

	/**
	 * get the changeable properties of this element, by default only the color
	 * @return all properties of the element
	 */
	public HashMap<String,PlotOption> getOptions() {
		HashMap<String, PlotOption> name2option = new HashMap<>();
		name2option.put("color", new PlotOption("color", "setColor", new ReflectedObject(null, "getColorName"), Color.class));
		return name2option;
	}
}
