/*
 * Plots a histogram whose bar heights are given explicitly, one y value per x position, drawn as
 * vertical spikes in R. Each constructor hands data, x and y to the coordinate-element base class.
 * The variants that also take color, style and width then apply them through setParameter.
 * getDataAt selects items by the x range of a selection shape. The nested configurator turns the x
 * and y vectors into R commands and reports the axis ranges, and create builds an element from (x,
 * y) pairs with no attached data objects.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Shape;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import lmu.utils.ExceptionManager;
import lmu.utils.ObjectGetter;
import lmu.utils.Pair;
import lmu.utils.ReflectedObject;
import lmu.utils.Rsession;

public class ExplicitHistogram extends CoordinatePlotElement implements LineObject{
	
	/**
	 * Line settings returned by getStyle and getWidth; they start as a continuous line of width 1.
	 */
	Line.STYLE style = Line.STYLE.CONTINUOUS;
	int width = 1;

	public ExplicitHistogram(String name, PlotConfiguration config, Vector data, Vector x, Vector y){
		super(name, config, data, x,y);
	}
	public ExplicitHistogram(String name, PlotConfiguration config, Vector data, Vector x, Vector y, 
			Color color, Line.STYLE style, Integer width){
		this(name, config, data, x,y);
		setParameter(color, style, width);
	}
	public ExplicitHistogram(String name, PlotConfiguration config, Iterator data, Iterator x, Iterator y){
		super(name, config, data, x, y);
	}
	public ExplicitHistogram(String name, PlotConfiguration config, Iterator data, Iterator x, Iterator y, 
			Color color, Line.STYLE style, Integer width){
		this(name, config, data, x,y);
		setParameter(color, style, width);
	}
	public ExplicitHistogram(String name, PlotConfiguration config, Object[] data, double[] x, double[] y){
		super(name,config,data,x,y);
	}
	public ExplicitHistogram(String name, PlotConfiguration config, Object[] data, double[] x, double[] y, 
			Color color, Line.STYLE style, Integer width){
		this(name, config, data, x,y);
		setParameter(color, style, width);
	}
	public ExplicitHistogram(String name, PlotConfiguration config, Collection data, ReflectedObject x, ReflectedObject y){
		super(name,config,data,x,y);
	}
	public ExplicitHistogram(String name, PlotConfiguration config, Collection data, ReflectedObject x, ReflectedObject y, 
			Color color, Line.STYLE style, Integer width){
		this(name, config, data, x,y);
		setParameter(color, style, width);
	}
	public ExplicitHistogram(String name, PlotConfiguration config, String uniqueNameData, String uniqueNameX, String uniqueNameY){
		super(name, config, uniqueNameData, uniqueNameX, uniqueNameY);
	}	
	public ExplicitHistogram(String name, PlotConfiguration config, String uniqueNameData, String uniqueNameX, String uniqueNameY,
			Color color, Line.STYLE style, Integer width){
		super(name, config, uniqueNameData, uniqueNameX, uniqueNameY);
		setParameter(color, style, width);
	}
	
	/**
	 * Color goes straight to setColor, while style and width pass through setOptionalParameter
	 * together with their current values and the result is cast back to the field's type.
	 */
	private void setParameter(Color color, Line.STYLE style, Integer width){
		setColor(color);
		this.style = (Line.STYLE)setOptionalParameter(this.style, style);
		this.width = (Integer)setOptionalParameter(this.width, width);
	}
	
	@Override
	public Line.STYLE getStyle() {return style;}

	@Override
	public LineObject setStyle(lmu.utils.plotting.Line.STYLE style) {
		this.style = style;
		return this;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public LineObject setWidth(int width) {
		this.width = width;
		return this;
	}
	
	/**
	 * Keeps each data item whose x coordinate lies within the selection's horizontal bounds, ends
	 * included, and ignores y. The data iterator is advanced once per x value, so items and
	 * coordinates stay paired by position. Example: bounds 2 to 5 with x (1, 2, 5, 6) return the
	 * second and third items.
	 */
	@Override
	public Collection<Object> getDataAt(Shape selection) {
		Vector<Object> result = new Vector<Object>();
		double boundMin = selection.getBounds().getMinX();
		double boundMax = selection.getBounds().getMaxX();
		Vector<Double> coords = getX();
		Iterator data_it = getData().iterator();
		for(int i = 0; i < coords.size(); ++i){
			Object data = data_it.next();
			if(coords.get(i) >= boundMin && coords.get(i) <= boundMax)
				result.add(data);
		}
		return result;
	}
	
	/**
	 * Builds the R drawing command and the axis ranges for an ExplicitHistogram; every entry point
	 * first rejects other element types through checkPlotElement.
	 */
	public static class RExplicitHistConfigurator extends LineObject.RLineObjectConfigurator{
		public void checkPlotElement(PlotElement pe){
			if(!(pe instanceof ExplicitHistogram)){
				ExceptionManager.throwRuntimeException("wrong configurator for "+pe.getClass()+" can " +
						"only plot ExplicitHistogram");
			}
		}
		@Override 
		public String getCommand(PlotElement pe, boolean save){
			checkPlotElement(pe);
			ExplicitHistogram hist = (ExplicitHistogram)pe;
			// define the options for the histogram
			String options = super.getOptions((LineObject)pe);			
			
			String assignment = "";
			String x = hist.getXname();
			String y = hist.getYname();
			// The R vectors named after the element are assigned only once, and saved records that
			// they already exist in the session so that later commands reuse them.
			if(!hist.saved){
				assignment = x+ "<-"+Rsession.c(hist.getX())+";\n"+
							  y+ "<-"+Rsession.c(hist.getY())+";\n";
				hist.saved = true;
			}
			
			String cleaner = "";
			// Without save, the vectors are removed after drawing and saved is reset, so the next
			// call assigns them again.
			if(!save){
				cleaner = "rm("+x+");\n rm("+y+");\n";
				hist.saved = false;
			}
						
			// Each x is repeated three times and paired with 0.0001, y, 0.0001, so lines draws one
			// vertical spike per bar from near the axis up to its height and back down. Example: x
			// (1, 2) and y (5, 7) give the points (1,0.0001) (1,5) (1,0.0001) (2,0.0001) (2,7)
			// (2,0.0001). Because the base is a small positive value, every point stays finite on
			// a logarithmic y axis.
			String str = assignment +"lines(rep("+x+",each=3), c(rbind(" +
					"rep(0.0001,length("+y+")), "+y+", rep(0.0001,length("+y+"))))" + options+");\n"+
					cleaner;
			return str;
		}
		/**
		 * Both ranges come from getMinAndMax over the x or the y vector, with the log flag passed
		 * through.
		 */
		@Override
		public Pair<Double, Double> getXplotRange(PlotElement pe, boolean log){
			checkPlotElement(pe);
			ExplicitHistogram hist = (ExplicitHistogram)pe;
			return getMinAndMax(hist.getX(), log);
		}
		@Override
		public Pair<Double, Double> getYplotRange(PlotElement pe, boolean log){
			checkPlotElement(pe);
			ExplicitHistogram hist = (ExplicitHistogram)pe;
			return getMinAndMax(hist.getY(), log);
		}		
	}
	/**
	 * The first element of each pair becomes x and the second becomes y, in the collection's
	 * iteration order; data is null, so no items are attached.
	 */
	public static ExplicitHistogram create(String title, PlotConfiguration config, Collection<Pair<Double, Double>>data){
		return new ExplicitHistogram(title,config,null, ObjectGetter.map(data, p->p.getFirst()),
				ObjectGetter.map(data, p->p.getSecond()));
	}

}
