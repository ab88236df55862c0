/*
 * Builds an R script that bins x–y pairs into hexagons with the hexbin package and plots the
 * counts, optionally with a straight line drawn over the plot. Construction loads the data through
 * CoordinatePlotElement and records the x and y limits from its minimum and maximum; the longer
 * constructors then apply optional overrides through setParameter. The nested configurator reads
 * xbins, shape and abline to assemble the hexbin and plot calls. getCommand names the R x and y
 * variables on first use and stores those names on the element. The configurator reports the
 * data's min and max as plot ranges and adds no legend entries.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import lmu.utils.BufferPrintWriter;
import lmu.utils.ExceptionManager;
import lmu.utils.Pair;
import lmu.utils.ReflectedObject;
import lmu.utils.Rsession;
import lmu.utils.StringUtils;
import lmu.utils.UPair;

public class DensityScatter extends CoordinatePlotElement {
	
	/**
	 * Null means no xbins argument is written, so hexbin uses its own default. A set value is
	 * capped in getCommand.
	 */
	Integer xbins = null;
	
	/**
	 * The limits are filled from the data by setLimits and can be replaced through setParameter or
	 * the setters.
	 */
	double xstart;
	double xend;
	double ystart;
	double yend;
	/**
	 * Written as hexbin's shape= argument; 1 unless overridden.
	 */
	double shape = 1;
	boolean savegrid = false;
	
	/**
	 * When set, getCommand draws a grid.abline with the first value as intercept and the second as
	 * slope.
	 */
	UPair<Double> abline = null; 
	
	public static class RDensityScatterConfigurator extends PlotElementRConfigurator{


		public void checkPEtype(PlotElement pe){
			if(!(pe instanceof DensityScatter)){
				ExceptionManager.throwRuntimeException("wrong configurator for "+pe.getClass()+" can only plot DensityScatter");
			}
		}
		
		public String getCommand(PlotElement pe, boolean save) {
			checkPEtype(pe);
			DensityScatter ds = (DensityScatter)pe;
			// Each call draws new random names for the hexbin object and the plot result, so
			// repeated calls produce distinct R variables.
			String binvar = StringUtils.generateRandomString(5);
			String plotvar = StringUtils.generateRandomString(5);
			
			
			BufferPrintWriter bpw = new BufferPrintWriter();
			bpw.printf("library(hexbin);\n");
			// A missing R name is generated once and stored on the element, so later calls reuse
			// the same name.
			if(ds.unique_x_name==null){
				ds.unique_x_name=StringUtils.generateRandomString(5)+".x";
			}

			if(ds.unique_y_name==null){
				ds.unique_y_name=StringUtils.generateRandomString(5)+".y";
			}
			
			//write data if not already written
			if(save && !ds.saved){
				// The data assignments are written when saving and the element is not yet marked
				// saved, and on every unsaved call. This method leaves saved as it is.
				bpw.printf("%s<-%s;\n%s<-%s;\n",
						ds.getXname(),Rsession.c(ds.getX()),ds.getYname(),Rsession.c(ds.getY()));
			}
			
			//if no saving than write it
			if(!save){
				bpw.printf("%s<-%s;\n%s<-%s;\n",
						ds.getXname(),Rsession.c(ds.getX()),ds.getYname(),Rsession.c(ds.getY()));
			}
			
			// maxbins is computed only when xbins is set, which keeps Math.min below from unboxing
			// a null. The cap is half the shorter vector: with 300 x and 200 y values maxbins is
			// 100, so xbins 150 is written as xbins=100, while xbins 40 stays 40.
			Integer maxbins = ds.getXbins()==null?null:
				(int)(Math.min(ds.getX().size(), ds.getY().size())*0.5);
			
			String xbinstr = (ds.getXbins()==null)?"":
				String.format("xbins=%d,",Math.min(maxbins, ds.getXbins()));
			
			//write hexbin
			bpw.printf("%s<-hexbin(%s,%s, %s shape=%s);\n",
					binvar,ds.getXname(),ds.getYname(),xbinstr,
					ds.getShape());

			
			// With an abline, the plot result is kept in plotvar so that its plot.vp viewport can
			// be pushed. grid.abline then draws in the hexbin plot's data coordinates, with
			// intercept and slope printed to three decimals.
			if(ds.abline != null){
				bpw.printf("%s<-",plotvar);
			}
			// The label options come from the plot configuration and are passed to plot after the
			// hexbin object.
			bpw.printf("plot(%s,%s);\n",binvar,pe.config.getLabelOptionString());
			
			if(ds.abline!=null){
				bpw.printf("pushHexport(%s$plot.vp);\n",plotvar);
				bpw.printf("grid.abline(%.3f,%.3f);\n",ds.abline.getFirst(),ds.abline.getSecond());
			}
			
			return bpw.getBuffer();
			
		}

		/**
		 * Each range is the raw min and max of the matching vector, with the log flag passed on.
		 */
		public Pair<Double, Double> getXplotRange(PlotElement pe, boolean log) {
			checkPEtype(pe);
			DensityScatter ds = (DensityScatter)pe;
			return getMinAndMax(ds.getX(), log);
		}

		public Pair<Double, Double> getYplotRange(PlotElement pe, boolean log) {
			checkPEtype(pe);
			DensityScatter ds = (DensityScatter)pe;
			return getMinAndMax(ds.getY(), log);
		}

		/**
		 * Hexbin plots add nothing to the legend: this method leaves the settings untouched, and
		 * numberOfLegendElements reports zero.
		 */
		public void configureLegend(PlotElement pe, int index,
				HashMap<String, String[]> parameter2settings, int numbElements) {
		}

		public int numberOfLegendElements(PlotElement pe) {
			return 0;
		}
	}
	

	/**
	 * Each basic constructor loads the data through the superclass and then derives the limits
	 * from it. The longer forms chain to a basic one first, so setParameter starts from those data
	 * limits and passes a null color.
	 */
	public DensityScatter(String name, PlotConfiguration config, Vector x,
			Vector y, Vector data) {
		super(name, config, data, x, y);
		setLimits();
	}

	public DensityScatter(String uniqueName, PlotConfiguration config, Vector
			x, Vector y,Vector data, Integer xbins, Double shape,
			Double xstart, Double xend, Double ystart,
			Double yend) {
		this(uniqueName,config,x,y,data);
		setParameter(null,xbins,shape,xstart,xend,ystart,yend);
	}


	public DensityScatter(String name, PlotConfiguration config, Iterator data, Iterator x,
			Iterator y) {
		super(name, config, data, x, y);		
		setLimits();
	}

	public DensityScatter(String uniqueName, PlotConfiguration config, Iterator data, Iterator
			x, Iterator y,Integer xbins, Double shape,
			Double xstart, Double xend, Double ystart,
			Double yend) {
		this(uniqueName,config,data,x,y);
		setParameter(null,xbins,shape,xstart,xend,ystart,yend);
	}


	public DensityScatter(String name, PlotConfiguration config, Collection data,
			ReflectedObject x, ReflectedObject y) {
		super(name, config, data,x,y);
		setLimits();
	}

	public DensityScatter(String uniqueName, PlotConfiguration config, Collection data,
			ReflectedObject x, ReflectedObject y,
			Integer xbins, Double shape,
			Double xstart, Double xend, Double ystart,
			Double yend) {
		this(uniqueName,config,data,x,y);
		setParameter(null,xbins,shape,xstart,xend,ystart,yend);
	}
	

	public DensityScatter(String name, PlotConfiguration config, String uniqueDataName,
			String uniqueXName, String uniqueYName) {
		super(name, config, uniqueDataName, uniqueXName, uniqueYName);
		setLimits();
	}

	public DensityScatter(String uniqueName, PlotConfiguration config,
			String uniqueDataName, String uniqueXName, String uniqueYName,
			Integer xbins, Integer ybins,
			Double shape, Double xstart, Double xend, Double ystart, Double yend) {
		this(uniqueName, config, uniqueDataName, uniqueXName, uniqueYName);
		setParameter(null,xbins,shape,xstart,xend,ystart,yend);

	}

	
	/**
	 * Takes the min and max of x and of y through getMinAndMax, so the data must already be set by
	 * the superclass constructor.
	 */
	private void setLimits(){	
		Pair<Double,Double> xlimits = PlotElementRConfigurator.getMinAndMax(getX());
		Pair<Double,Double> ylimits = PlotElementRConfigurator.getMinAndMax(getY());
		xstart = xlimits.getFirst(); xend = xlimits.getSecond(); ystart = ylimits.getFirst(); yend = ylimits.getSecond();
	}

	/**
	 * Each field is passed with its current value and the new argument through
	 * setOptionalParameter, and the result is cast back to the field's type.
	 */
	public void setParameter(Color color,Integer xbins, Double shape,
			Double xstart, Double xend, Double ystart,
			Double yend) {
		setColor(color);
		this.xbins = (Integer) setOptionalParameter(this.xbins, xbins);
		this.shape = (Double) setOptionalParameter(this.shape,shape);
		this.xstart = (Double) setOptionalParameter(this.xstart,xstart);
		this.xend = (Double) setOptionalParameter(this.xend,xend);
		this.ystart = (Double) setOptionalParameter(this.ystart,ystart);
		this.yend = (Double) setOptionalParameter(this.yend,yend);
	}

	public Integer getXbins() {
		return xbins;
	}

	/**
	 * Returns this for chaining, unlike the other setters in this class, which return void.
	 */
	public DensityScatter setXbins(int xbins) {
		this.xbins = xbins;
		return this;
	}

	public double getShape() {
		return shape;
	}

	public void setShape(double shape) {
		this.shape = shape;
	}

	public double getXstart() {
		return xstart;
	}

	public void setXstart(double xstart) {
		this.xstart = xstart;
	}

	public double getXend() {
		return xend;
	}

	public void setXend(double xend) {
		this.xend = xend;
	}

	public double getYstart() {
		return ystart;
	}

	public void setYstart(double ystart) {
		this.ystart = ystart;
	}

	public double getYend() {
		return yend;
	}

	public void setYend(double yend) {
		this.yend = yend;
	}
	
	
	/**
	 * Registers xbins, ybins and shape as options named by setter and getter for reflective
	 * access, typed as Integer or Double.
	 */
	public HashMap<String, PlotOption> getOptions() {
		HashMap<String, PlotOption> options = super.getOptions();
		options.put("xbins", new PlotOption("xbins","setXbins",new ReflectedObject(null,"getXbins"), Integer.class));
		options.put("ybins", new PlotOption("ybins","setYbins",new ReflectedObject(null,"getYbins"), Integer.class));
		options.put("shape", new PlotOption("shape","setShape",new ReflectedObject(null,"getShape"), Double.class));

		return options;	

	}
}
