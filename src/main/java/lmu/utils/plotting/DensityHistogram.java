/*
 * Draws a kernel density curve of a histogram's x values as an R lines() call, using the kernel,
 * bandwidth rule and adjust factor stored on the element. Chained setters fill these fields, and
 * the nested configurator reads them directly to build the R command, to work out the y range and
 * to fill the legend's color, width and line type slots. With frequency set, density values are
 * multiplied by the sample size times the computed bandwidth, and the y range then needs a
 * separate R session. Otherwise the y range is fixed at 0 to 1.
 */
package lmu.utils.plotting;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import lmu.utils.ExceptionManager;
import lmu.utils.Pair;
import lmu.utils.ReflectedObject;
import lmu.utils.Rsession;

public class DensityHistogram extends Histogram implements LineObject {

	/**
	 * Style and width are not used in the drawing command; configureLegend reports them as the
	 * legend's lty and lwd entries.
	 */
	Line.STYLE style = Line.STYLE.CONTINUOUS;
	int width = 1;	
	/**
	 * These defaults match R density()'s own defaults: gaussian kernel, nrd0 bandwidth and adjust
	 * 1. With frequency off, the plain density is drawn.
	 */
	KERNEL kernel = KERNEL.GAUSSIAN;
	BANDWIDTH bw = BANDWIDTH.NRD0;
	double bw_adjust = 1;
	boolean frequency = false;
	
	/**
	 * Each constant carries the exact string written into R's kernel= argument, so the strings
	 * must stay spelled as R expects.
	 */
	public static enum KERNEL{
		
		GAUSSIAN("gaussian"),
		EPANECHNIKOV("epanechnikov"),
		RECTANGULAR("rectangular"),
		TRIANGULAR("triangular"),
		BIWEIGHT("biweight"),
		COSINE("cosine"),
		OPTCOSINE("optcosine");
		
		String name;
		
		private KERNEL(String name){
			this.name = name;
		}
		
	}
	
	/**
	 * The name is used twice: as the bw= string for density(), and to build a bw.<name>() call in
	 * frequency mode. That is why SJ keeps its upper case, matching R's bw.SJ.
	 */
	public static enum BANDWIDTH{
		
		NRD0("nrd0"),
		NRD("nrd"),
		UCV("ucv"),
		BCV("bcv"),
		SJ("SJ");
		
		String name;
		
		private BANDWIDTH(String name){
			this.name = name;
		}
		
	}
	
	/**
	 * The constructors only forward to Histogram, so the density settings keep their field
	 * defaults until a setter changes them.
	 */
	public DensityHistogram(String name, PlotConfiguration config,
			Vector data, Vector x) {
		super(name, config, data, x);
	}

	public DensityHistogram(String name, PlotConfiguration config,
			Collection data, ReflectedObject ro) {
		super(name, config, data, ro);
	}

	public DensityHistogram(String name, PlotConfiguration config,
			Iterator data, Iterator x) {
		super(name, config, data, x);
	}

	public DensityHistogram(String name, PlotConfiguration config,
			String uniqueDataName, String uniqueXname) {
		super(name, config, uniqueDataName, uniqueXname);
	}

	/**
	 * Setters return this so that settings can be chained, e.g.
	 * setKernel(k).setBandwidth(b).setFrequency(true).
	 */
	public DensityHistogram setKernel(KERNEL k){
		this.kernel = k;
		return this;
	}
	
	public KERNEL getKernel() {
		return kernel;
	}

	public DensityHistogram setBandwidth(BANDWIDTH bw){
		this.bw = bw;
		return this;
	}
	
	public BANDWIDTH getBandwidth() {
		return bw;
	}

	public DensityHistogram setBandwidthAdjust(double adjust){
		this.bw_adjust = adjust;
		return this;
	}
	
	public double getBandwidthAdjust() {
		return bw_adjust;
	}

	public DensityHistogram setFrequency(boolean frequency){
		this.frequency = frequency;
		return this;
	}
	
	public Line.STYLE getStyle() {
		return style;
	}

	/**
	 * The declared return type is LineObject, so a chain continued after setStyle or setWidth can
	 * only reach LineObject methods.
	 */
	public LineObject setStyle(Line.STYLE style) {
		this.style = style;
		return this;
	}

	
	public int getWidth() {
		return width;
	}


	public LineObject setWidth(int width) {
		this.width = width;
		return this;
	}
	
	/**
	 * Copies the Histogram options into a new map and adds the adjust factor, exposed as a Double
	 * through setter and getter names for reflective access.
	 */
	public HashMap<String, PlotOption> getOptions() {
		HashMap<String, PlotOption> options = new HashMap<String, PlotOption>();
		options.putAll(super.getOptions());
		options.put("bandwidth_adjust", new PlotOption("bandwith_adjust","setBandwidthAdjust",new ReflectedObject(null,"getBandwidthAdjust"), Double.class));
		return options;	

	}

	public static class RDensityHistogramConfigurator extends PlotElementRConfigurator{
		
		public void checkPlotElement(PlotElement pe){
			if(!(pe instanceof Histogram)){
				ExceptionManager.throwRuntimeException("wrong configurator for "+pe.getClass()+" can only plot Histogram");
			}
		}
		
		public String getCommand(PlotElement pe, boolean save) {
			checkPlotElement(pe);
			DensityHistogram hist = (DensityHistogram)pe;
			
			// getYplotRange builds the same option string. With the defaults it reads bw="nrd0",
			// kernel="gaussian", adjust=1.0.
			String options = "bw=\""+hist.bw.name+"\", kernel=\""+hist.kernel.name+"\", adjust="+hist.bw_adjust;
			
			String command;
			
			// Keeps the density in a temporary R variable named from the hash code, draws y times
			// n times the bandwidth, then removes the variable. For example, with 200 values and a
			// bw.nrd0 of 0.25, each density value is multiplied by 50.
			if(hist.frequency){
				String tmpVar = "density"+hist.hashCode();
				command = String.format("%s<-density(%s,%s);", tmpVar, Rsession.c(hist.getX()), options) +
						String.format("lines(%s$x, %s$y * %d * bw.%s(%s), col=%s)", 
								tmpVar, tmpVar, hist.getX().size(), hist.bw.name, Rsession.c(hist.getX()),hist.getColorString())+";rm("+tmpVar+")";
			}else{
				// Without frequency, density() is evaluated inline and drawn on its own scale.
				command = "lines(density("+Rsession.c(hist.getX())+", " +
						options+"), col="+hist.getColorString()+")";
			}
			
			// When saving, the x vector is assigned to its R name only on the first call; setting
			// saved makes later calls skip the assignment.
			if(save){
				String assignment = "";
				if(!hist.saved){
					assignment = hist.getXname()+"<-"+Rsession.c(hist.getX())+";\n";
					hist.saved=true;
				}
				return assignment+command;
			}else{
				return command;
			}
			
		}

		
		/**
		 * The x range is the data's minimum and maximum, with the log flag passed through.
		 */
		public Pair<Double, Double> getXplotRange(PlotElement pe, boolean log) {
			checkPlotElement(pe);
			Histogram hist = (Histogram)pe;
			return getMinAndMax(hist.getX(), log);
		}

		
		public Pair<Double, Double> getYplotRange(PlotElement pe, boolean log) {
			checkPlotElement(pe);
			DensityHistogram hist = (DensityHistogram)pe;
			
			// With frequency, a fresh R session evaluates the same scaled density and returns its
			// maximum. An empty result falls back to 1, and the session is destroyed after the
			// temporary variable is removed.
			if(!hist.frequency){
				return new Pair<Double, Double>(0d, 1d);
			}else{
				Rsession sess = new Rsession();
				
				String tmpVar = "density"+hist.hashCode();
				String options = "bw=\""+hist.bw.name+"\", kernel=\""+hist.kernel.name+"\", adjust="+hist.bw_adjust;
				
				String command = String.format("%s<-density(%s,%s);", tmpVar, Rsession.c(hist.getX()),options)+
						String.format("max(%s$y * %d * bw.%s(%s)", 
								tmpVar, hist.getX().size(), hist.bw.name, Rsession.c(hist.getX()))+");";
				
				Vector<Double> d = sess.getDoubleResult(command);
				sess.invokeCommand("rm("+tmpVar+")");
				sess.destroy();
				return Pair.create(0d, d.size()==0?1d:d.get(0));
			}
			
		}

		
		/**
		 * Fills this element's slot at index in the shared col, lwd and lty arrays; getSetting
		 * receives the default text for the arrays. Only the element's first color is used.
		 */
		public void configureLegend(PlotElement pe, int index,
				HashMap<String, String[]> parameter2settings,
				int numbElements) {
			checkPlotElement(pe);
			DensityHistogram hist = (DensityHistogram)pe;
			
			String[] colorSetting = getSetting("col", "0", parameter2settings,numbElements);
			colorSetting[index] = RCOLOR.getRname(pe.color.firstElement());
			
			String[] lwSetting = getSetting("lwd", "-1", parameter2settings,numbElements);
			lwSetting[index] = ""+hist.width;
			
			String[] ltySetting = getSetting("lty", "0", parameter2settings,numbElements);
			ltySetting[index] = ""+Line.RLineConfigurator.style2lty.get(hist.style);
			
		}
		
		/**
		 * Each density curve takes exactly one legend entry.
		 */
		public int numberOfLegendElements(PlotElement pe) {
			return 1;
		}
		
	}
}
