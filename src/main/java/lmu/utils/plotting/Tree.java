/*
 * Wraps a tree given as a Newick string as a plot element and turns it into R commands that parse
 * it with the ape package and plot it. The first getCommand call for a tree emits the library load
 * and a read.tree assignment to the element's unique name, then marks the tree saved. Later calls
 * emit only the plot call and rely on that variable still existing in the R session. No data, plot
 * ranges or legend entries are offered.
 */
package lmu.utils.plotting;

import java.awt.Shape;
import java.util.Collection;
import java.util.HashMap;

import lmu.utils.ExceptionManager;
import lmu.utils.Pair;
import lmu.utils.Rplot;
import lmu.utils.Rsession;
import lmu.utils.Tuple;

public class Tree extends PlotElement {
	String newick;
	/**
	 * Passed verbatim as the dir argument of the R plot call.
	 */
	String dir = "u";

	public Tree(String name, Rplot.RPlotConfiguration config, String newick) {
		this.setName(name);
		super.setConfig(config);
		this.newick = newick;
	}

	@Override
	public Collection<Object> getDataAt(Shape selection) {
		return null;
	}

	@Override
	public Collection<Object> getData() {
		return null;
	}

	@Override
	public Collection<Tuple<Object>> getDataWithCoordinates() {
		return null;
	}

	public static class RTreeConfigurator extends PlotElement.PlotElementRConfigurator {

		@Override
		public String getCommand(PlotElement pe, boolean save) {
			checkPlotElement(pe);
			Tree tree = (Tree) pe;
			String assignment = "";
			// saved flips on the first call, so only that command carries the parse; the save
			// parameter is not consulted.
			if (!tree.saved) {
				assignment = "library(ape);\n" + tree.unique_name
						+ "<-read.tree(text=" + Rsession.quote(tree.newick)
						+ ");\n";
				tree.saved = true;
			}

			return assignment + "plot(" + tree.unique_name + ", dir="
					+ Rsession.quote(tree.dir) + ");\n";
		}

		@Override
		public Pair<Double, Double> getXplotRange(PlotElement pe, boolean log) {
			return null;
		}

		@Override
		public Pair<Double, Double> getYplotRange(PlotElement pe, boolean log) {
			return null;
		}

		@Override
		public void configureLegend(PlotElement pe, int index,
				HashMap<String, String[]> parameter2settings, int numb_elements) {
		}

		/**
		 * Guards the cast in getCommand, failing with the element's class in the message.
		 */
		public void checkPlotElement(PlotElement pe) {
			if (!(pe instanceof Tree)) {
				ExceptionManager.throwRuntimeException("wrong configurator for "
						+ pe.getClass() + " can only plot Tree");
			}
		}

		@Override
		public int numberOfLegendElements(PlotElement pe) {
			return 0;
		}
	}

}
