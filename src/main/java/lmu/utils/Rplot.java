/*
 * Renders a plot through a running Rsession. getImage opens an R png device on a temporary file,
 * and draw sends the frame, the axes, one command per element and an optional legend. The device
 * is closed before the file is read back and deleted. Each element's R command, plot ranges and
 * legend entries come from the PlotElementRConfigurator registered for its exact class in
 * RPlotConfiguration, so both draw and getRange depend on that table.
 */
package lmu.utils;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

import lmu.utils.plotting.Abline;
import lmu.utils.plotting.Axis;
import lmu.utils.plotting.DensityHistogram;
import lmu.utils.plotting.DensityScatter;
import lmu.utils.plotting.DensityScatter2;
import lmu.utils.plotting.ExplicitHistogram;
import lmu.utils.plotting.Line;
import lmu.utils.plotting.PlotConfiguration;
import lmu.utils.plotting.PlotElement;
import lmu.utils.plotting.PlotElement.PlotElementRConfigurator;
import lmu.utils.plotting.Tree;

/**
 * Draws a plot configuration with R into a PNG and reads it back.
 */
public class Rplot {

	/**
	 * a configuration drawn by R: each element class has its R configurator
	 */
	public static class RPlotConfiguration extends PlotConfiguration {
		/**
		 * Keyed by exact runtime class: a subclass of a listed element class has no entry, and get
		 * returns null for it.
		 */
		static HashMap<Class, PlotElementRConfigurator> configurators = new HashMap<Class, PlotElementRConfigurator>();
		static {
			configurators.put(Line.class, new Line.RLineConfigurator());
			configurators.put(Abline.class, new Abline.RAblineConfigurator());
			configurators.put(Tree.class, new Tree.RTreeConfigurator());
			configurators.put(DensityHistogram.class, new DensityHistogram.RDensityHistogramConfigurator());
			configurators.put(DensityScatter.class, new DensityScatter.RDensityScatterConfigurator());
			configurators.put(DensityScatter2.class, new DensityScatter2.RDensityScatter2Configurator());
			configurators.put(ExplicitHistogram.class, new ExplicitHistogram.RExplicitHistConfigurator());
		}

		/**
		 * @return width of the longest label in R margin lines (one line is the height of a text line),
		 * plus the line between the axis and its labels (mgp)
		 */
		public static double getLabelWidthInMarginUnits(PlotConfiguration conf, Vector<String> labels) {
			// Example: labels 60 pixels wide, with "X" 15 pixels high, give 1 + 60/15 = 5 margin
			// lines.
			return 1 + ImageUtils.getDrawnTextDimension((Font)null, 12, labels).getFirst()
					/ (double)ImageUtils.getDrawnTextDimension((Font)null, 12, "X").getSecond();
		}
	}

	/**
	 * draw the configuration (frame, axes, elements, legend) in the session into a PNG
	 * @return the PNG as image
	 */
	public static BufferedImage getImage(Rsession session, RPlotConfiguration conf, int width, int height) {
		File f;
		try {
			// The temporary file gives R a path to write the PNG to; the outer finally deletes it
			// on success and on failure.
			f = File.createTempFile("rplot", ".png");
		} catch(IOException e) {
			throw new FRuntimeException("cannot create image file: %s", e, e.getMessage());
		}
		try {
			// par(mar) takes margins in R's bottom, left, top, right order, filled here from
			// conf.margins[0] to [3].
			session.invokeCommand(String.format("png(%s, width=%d, height=%d);par(mar=c(%s,%s,%s,%s))",
					Rsession.quote(f.getAbsolutePath()), width, height,
					conf.margins[0], conf.margins[1], conf.margins[2], conf.margins[3]));
			try {
				draw(session, conf);
			} finally {
				// Closing the device in finally stops later plots in the same session from drawing
				// into this file when draw throws; dev.off also finishes writing the PNG, so the
				// file is read only after it.
				session.invokeCommand("dev.off()");
			}
			// ImageIO.read returns null if the file holds no image format it can decode.
			return ImageIO.read(f);
		} catch(IOException e) {
			throw new FRuntimeException("cannot read image %s: %s", e, f, e.getMessage());
		} finally {
			f.delete();
		}
	}

	/**
	 * frame from the configuration's limits or the elements' ranges, axes, elements, legend
	 */
	static void draw(Rsession session, RPlotConfiguration conf) {
		// Limits set in the configuration win; otherwise the union of the elements' ranges is
		// used, or (0,1) when no element reports one.
		Pair<Double, Double> xlim = conf.getXlimits() != null ? conf.getXlimits() : getRange(conf, true);
		Pair<Double, Double> ylim = conf.getYlimits() != null ? conf.getYlimits() : getRange(conf, false);
		// plot(NA, ...) draws an empty frame at these limits. The log argument is "", "x", "y" or
		// "xy". R's default axes are drawn only when the configuration has no Axis objects of its
		// own; otherwise box() and each axis command draw them below.
		session.invokeCommand(String.format("plot(NA, xlim=c(%s,%s), ylim=c(%s,%s), log=%s, %s, axes=%s)",
				Rsession.getRdouble(xlim.getFirst()), Rsession.getRdouble(xlim.getSecond()),
				Rsession.getRdouble(ylim.getFirst()), Rsession.getRdouble(ylim.getSecond()),
				Rsession.quote((conf.isLogX() ? "x" : "") + (conf.isLogY() ? "y" : "")),
				conf.getLabelOptionString(), Rsession.getRbool(conf.axes.size() == 0)));
		if(conf.axes.size() > 0) session.invokeCommand("box()");
		for(Axis a : conf.axes) session.invokeCommand(a.getRPlotCommand());
		Vector<PlotElement> legendElements = new Vector<PlotElement>();
		int n = 0;
		for(PlotElement pe : conf.elements) {
			PlotElementRConfigurator c = RPlotConfiguration.configurators.get(pe.getClass());
			// Each element's class must be registered in configurators; otherwise c is null and
			// this line throws NullPointerException.
			session.invokeCommand(c.getCommand(pe, true));
			// Only elements that add at least one legend entry are kept, and n totals their
			// entries so every configurator knows the full legend size.
			if(pe.showInLegend() && c.numberOfLegendElements(pe) > 0) {
				legendElements.add(pe);
				n += c.numberOfLegendElements(pe);
			}
		}
		if(conf.legendPosition != null && n > 0) {
			HashMap<String, String[]> settings = new HashMap<String, String[]>();
			Vector<String> names = new Vector<String>();
			int index = 0;
			for(PlotElement pe : legendElements) {
				PlotElementRConfigurator c = RPlotConfiguration.configurators.get(pe.getClass());
				// index is the element's first slot among the n legend entries. Example: elements
				// with 2 and 1 entries get index 0 and 2, with n = 3.
				c.configureLegend(pe, index, settings, n);
				c.addLegendName(pe, names);
				index += c.numberOfLegendElements(pe);
			}
			StringBuilder sb = new StringBuilder("legend(" + Rsession.quote(conf.legendPosition) + ", legend=" + Rsession.cString(names));
			// Each settings key becomes a named argument of R's legend call, with its array joined
			// into a c(...) vector; since the arguments are named, HashMap iteration order does
			// not matter.
			for(String key : settings.keySet()) sb.append(", " + key + "=c(" + String.join(",", settings.get(key)) + ")");
			session.invokeCommand(sb + ")");
		}
	}

	/**
	 * @return the range spanning the elements' x (or y) ranges, (0,1) if they have none
	 */
	static Pair<Double, Double> getRange(RPlotConfiguration conf, boolean x) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for(PlotElement pe : conf.elements) {
			PlotElementRConfigurator c = RPlotConfiguration.configurators.get(pe.getClass());
			Pair<Double, Double> r = x ? c.getXplotRange(pe, conf.isLogX()) : c.getYplotRange(pe, conf.isLogY());
			if(r == null) continue;
			min = Math.min(min, r.getFirst());
			max = Math.max(max, r.getSecond());
		}
		// When no element reported a range, min is still +Infinity and max -Infinity, so the
		// fallback (0,1) is returned.
		if(min > max) return new Pair<Double, Double>(0d, 1d);
		return new Pair<Double, Double>(min, max);
	}
}
