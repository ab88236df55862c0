/*
 * Writes an R smoothScatter call that adds a smoothed density image of x–y pairs onto an existing
 * plot. The nested configurator takes the axis limits from the plot configuration when they are
 * set and otherwise from the data's min and max. It writes the x and y vectors into R before every
 * call and adds no legend entries. The main method runs the whole path from a tab-separated file
 * to a saved image.
 */
package lmu.utils.plotting;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import lmu.utils.BufferPrintWriter;
import lmu.utils.ExceptionManager;
import lmu.utils.FileUtils;
import lmu.utils.ImageUtils;
import lmu.utils.Pair;
import lmu.utils.Rsession;

public class DensityScatter2 extends CoordinatePlotElement{

	/**
	 * These limits are the fallback values written when neither the configuration nor the data
	 * gives a range.
	 */
	double xstart;
	double xend;
	double ystart;
	double yend;
	
	boolean log;
	
	public static class RDensityScatter2Configurator extends PlotElementRConfigurator{

		

		public void checkPEtype(PlotElement pe){
			if(!(pe instanceof DensityScatter2)){
				ExceptionManager.throwRuntimeException("wrong configurator for "+pe.getClass()+" can only plot DensityScatter");
			}
		}
		
		public String getCommand(PlotElement pe,boolean save) {
			checkPEtype(pe);
			// Configured limits take priority; otherwise the data range is computed with the
			// axis's log flag.
			Pair<Double,Double> xlim = pe.config.getXlimits()!=null?pe.config.getXlimits():getXplotRange(pe,pe.config.isLogX());
			Pair<Double,Double> ylim = pe.config.getYlimits()!=null?pe.config.getYlimits():getYplotRange(pe,pe.config.isLogY());
			DensityScatter2 ds = (DensityScatter2)pe;
			BufferPrintWriter bpw = new BufferPrintWriter();
			// The data are assigned on every call, whatever the save argument or saved flag.
			bpw.printf("%s<-%s;\n%s<-%s;\n",ds.getXname(),Rsession.c(ds.getX()),
					ds.getYname(),Rsession.c(ds.getY()));
			// nrpoints=0 stops smoothScatter from plotting individual points in sparse areas, and
			// add=T draws over the current plot, so a plot must already be open. The limits are
			// printed with three decimals.
			bpw.printf("smoothScatter(%s,%s, xlab=\"%s\", ylab=\"%s\", xlim=c(%.3f, %.3f), ylim=c(%.3f,%.3f), nrpoints=0, add=T);",
					ds.getXname(),ds.getYname(), ds.config.getXlabel(),ds.config.getYlabel(),
					xlim!=null?xlim.getFirst():ds.xstart,
					xlim!=null?xlim.getSecond():ds.xend,
					ylim!=null?ylim.getFirst():ds.ystart,
					ylim!=null?ylim.getSecond():ds.yend
					);
			
			return bpw.getBuffer();
		}

		/**
		 * These ranges are the data's min and max, and getCommand uses them when no limits are
		 * configured.
		 */
		public Pair<Double, Double> getXplotRange(PlotElement pe, boolean log) {
			checkPEtype(pe);
			DensityScatter2 ds = (DensityScatter2)pe;
			return getMinAndMax(ds.getX(),log);
		}

		public Pair<Double, Double> getYplotRange(PlotElement pe, boolean log) {
			checkPEtype(pe);
			DensityScatter2 ds = (DensityScatter2)pe;
			return getMinAndMax(ds.getY(),log);
		}

		
		/**
		 * No legend entries: nothing is configured here, and numberOfLegendElements reports zero.
		 */
		public void configureLegend(PlotElement pe, int index,
				HashMap<String, String[]> parameter2settings, int numbElements) {
			
			
		}

		
		public int numberOfLegendElements(PlotElement pe) {
			return 0;
		}

	}

	public DensityScatter2(String name, PlotConfiguration config, Vector x,
			Vector y, Vector data) {
		super(name, config, data, x, y);
	}
	
	
	
	/**
	 * Reads the first two columns of a tab-separated file, prints their sizes and saves their
	 * density scatter drawn by R.
	 */
	public static void main(String[] args) {
	
		
		File infile = new File("/home/users/exampleuser/Desktop/Rdata.tsv");
		
		PlotCreator pc = new PlotCreator();
		// Column 0 becomes x and column 1 becomes y; the printed sizes show whether the two
		// columns pair up.
		Vector<Double> x = FileUtils.readDoubleCol(infile, "\t", 0);
		Vector<Double> y = FileUtils.readDoubleCol(infile, "\t", 1);
		System.out.println(x.size());
		System.out.println(y.size());
		// The element takes the creator as its configuration and is not kept in a variable; the
		// saved image comes from pc.
		new DensityScatter2("density", pc, x, y, null);
		pc.setLabels("my xlab", "my ylab","bottomright");
		ImageUtils.saveImage(pc.getImage(), new File("/home/users/exampleuser/Desktop/dens_scatter.png"));
		pc.destroy();
		
		
		
	}



}
