/*
 * Renders plots through R using one PlotCreator that is started before all tests and destroyed
 * after them, and checks the results by counting matching pixels in fractional parts of the image.
 * The tests cover legends and axes, trees and density scatters, rotated axis labels, R error
 * messages and value parsing, the matrix sum helpers, colour keeping across configurations, and
 * DensityScatter2's main entry with file input and output. Tests that build their own
 * RPlotConfiguration still render through pc.session, so the shared session must stay alive for
 * the whole class.
 */
package lmu.utils.plotting;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.*;

import lmu.utils.Rplot;

class RPlotTest {
	static PlotCreator pc;

	@BeforeAll
	static void start() {
		pc = new PlotCreator();
	}

	@AfterAll
	static void stop() {
		pc.destroy();
	}

	/**
	 * Turns varargs into the Vector<Double> form that the plot element constructors take.
	 */
	static Vector<Double> v(double... a) {
		Vector<Double> r = new Vector<>();
		for (double d : a) r.add(d);
		return r;
	}

	static IntPredicate is(Color c) {
		// Each channel may differ by less than 60, so antialiased or blended pixels near the
		// colour still match; for example, (230,150,20) counts as orange.
		return p -> Math.abs((p >> 16 & 255) - c.getRed()) < 60 && Math.abs((p >> 8 & 255) - c.getGreen()) < 60 && Math.abs((p & 255) - c.getBlue()) < 60;
	}

	// pixels matching in the part x0..x1, y0..y1 (fractions of the image); maxX: rightmost one
	static int count(BufferedImage im, IntPredicate c, double x0, double y0, double x1, double y1, boolean maxX) {
		// In maxX mode n is overwritten with the x of each match, and because x ascends in the
		// outer loop, the last value kept is the rightmost; with no match the result is 0.
		int n = 0;
		for (int x = (int) (x0 * im.getWidth()); x < x1 * im.getWidth(); x++)
			for (int y = (int) (y0 * im.getHeight()); y < y1 * im.getHeight(); y++)
				if (c.test(im.getRGB(x, y))) n = maxX ? x : n + 1;
		return n;
	}

	@Test
	void elementsWithAxisAndLegend() {
		Color orange = new Color(255, 128, 0);
		pc.setLabels("x", "y", "topleft");
		new Line("up", pc, null, v(5, 9), v(0, .5), Color.red, null, 3);
		new ExplicitHistogram("bars", pc, null, v(6, 10), v(.3, .4), Color.blue, null, 3);
		new DensityHistogram("dens", pc, null, v(7, 8, 9)).setWidth(3).setColor(Color.green);
		new Abline("h", pc, (Double) null, .2, null, null, orange, null, 3, true);
		pc.axes.add(new Axis(Axis.SIDE.LEFT, v(0, .5, 1), new Vector<>(List.of("lo", "mid", "hi")), null, null, 3., null, Color.cyan, null, null));
		BufferedImage im = pc.getImage();
		assertEquals(800, im.getWidth());
		assertEquals(600, im.getHeight());
		for (Color c : new Color[] {Color.red, Color.blue, Color.green, orange}) {
			// The legend sits in the top-left part of the image and the drawn elements in the
			// lower-right quarter, and each colour must appear in both places.
			assertTrue(count(im, is(c), .07, 0, .45, .35, false) > 10, "legend " + c);
			assertTrue(count(im, is(c), .5, .5, 1, 1, false) > 10, "drawn " + c);
		}
		// x range 5..10 from all elements, widened by R by 4%; plot region from 4.1 to 2.1 lines of 14.4 px
		assertEquals(59.04 + 710.72 * 4.2 / 5.4, count(im, is(Color.red), .5, .3, 1, 1, true), 4);
		// The cyan axis is drawn only in the left 8% of the image, where the left axis sits.
		assertTrue(count(im, is(Color.cyan), 0, 0, .08, 1, false) > 10);
		assertEquals(0, count(im, is(Color.cyan), .1, 0, 1, 1, false));
	}

	@Test
	void treeHexbinAndSmoothScatter() {
		Vector<Double> x = new Vector<>(), y = new Vector<>();
		// A fixed seed makes the 300 Gaussian points the same on every run, centred where the
		// middle of the image is counted.
		Random r = new Random(1);
		for (int i = 0; i < 300; i++) {
			x.add(r.nextGaussian());
			y.add(r.nextGaussian());
		}
		Rplot.RPlotConfiguration t = new Rplot.RPlotConfiguration(), h = new Rplot.RPlotConfiguration(), s = new Rplot.RPlotConfiguration();
		new Tree("t", t, "((a:1,b:1):1,c:2);");
		new DensityScatter("d", h, x, y, null);
		new DensityScatter2("s", s, x, y, null);
		// dark reads only the blue channel, grey requires equal channels below 240, and blue
		// requires blue to exceed red by more than 20.
		IntPredicate dark = p -> (p & 255) < 160, grey = p -> (p & 255) < 240 && (p & 255) == (p >> 8 & 255) && (p & 255) == (p >> 16 & 255), blue = p -> (p & 255) > (p >> 16 & 255) + 20;
		assertTrue(count(Rplot.getImage(pc.session, t, 300, 300), dark, .3, .3, .7, .7, false) > 20);
		assertTrue(count(Rplot.getImage(pc.session, h, 300, 300), grey, .3, .3, .7, .7, false) > 500);
		assertTrue(count(Rplot.getImage(pc.session, s, 300, 300), blue, .3, .3, .7, .7, false) > 500);
	}

	@Test
	void rotatedAxisLabelsFitTheMargin() {
		Rplot.RPlotConfiguration c = new Rplot.RPlotConfiguration();
		new Line("l", c, null, v(0, 16), v(0, 16));
		c.axes.add(new Axis(Axis.SIDE.LEFT, v(0, 8, 16), new Vector<>(List.of("zero", "eight", "sixteen")), null, null, null, null, null, null,
				PlotConfiguration.LABEL_ROTATION.PERPENDICULAR_TO_AXIS).autoAdjustMargin(c));
		// After autoAdjustMargin, the perpendicular labels must not reach the leftmost 1% of the
		// image.
		assertEquals(0, count(Rplot.getImage(pc.session, c, 300, 300), p -> (p & 255) < 128, 0, 0, .01, 1, false));
	}

	@Test
	void rErrorsAndResults() {
		Rplot.RPlotConfiguration c = new Rplot.RPlotConfiguration();
		new Line("l", c, null, v(1, 2), v(1, 2));
		c.axes.add(new Axis(Axis.SIDE.BELOW, v(1, 2), new Vector<>(List.of("a")), null, null, null, null, null, null, null));
		// Two tick positions with one label make R fail, and R's message is carried in the
		// RuntimeException.
		RuntimeException e = assertThrows(RuntimeException.class, () -> Rplot.getImage(pc.session, c, 300, 300));
		assertTrue(e.getMessage().contains("lengths differ"), e.getMessage());
		c.axes.clear();
		assertEquals(300, Rplot.getImage(pc.session, c, 300, 300).getWidth());
		// NA comes back as null and -Inf as negative infinity, in their original order.
		assertEquals(Arrays.asList(1.5, null, Double.NEGATIVE_INFINITY), pc.session.getDoubleResult("c(1.5, NA, -Inf)"));
		DensityHistogram d = new DensityHistogram("f", c, null, v(5, 5, 5, 5)).setFrequency(true);
		// With frequency on and four equal values, the top of the y range checked is 4 / sqrt(2π)
		// ≈ 1.596.
		assertEquals(4 / Math.sqrt(2 * Math.PI), new DensityHistogram.RDensityHistogramConfigurator().getYplotRange(d, false).getSecond(), .01);
	}

	@Test
	void matrixSums() {
		// The rows mix Integer and Double entries, so the helpers must read both as numbers.
		Object[][] m = {{1, 2, 3}, {10., 20., 30.}};
		// The index arrays are 1-based; here columns 1..3 are summed down the rows: 1+10, 2+20,
		// 3+30.
		assertArrayEquals(new double[] {11, 22, 33}, PlotElement.PlotElementRConfigurator.getRowSums(m, new int[] {1, 2, 3}));
		// Index 2 selects the second row, which sums to 60; the unselected first row stays 0.
		assertArrayEquals(new double[] {60, 0}, PlotElement.PlotElementRConfigurator.getColSums(m, new int[] {2}));
		// The maximum over columns 1 and 2 is 20, so the 30 in column 3 is ignored.
		assertEquals(20., PlotElement.PlotElementRConfigurator.getMax(m, new int[] {1, 2}, null));
		Object[][] n = {{1, null}, {2, 3}};
		// The null entry counts as nothing, so column 2 sums to 3.
		assertArrayEquals(new double[] {3, 3}, PlotElement.PlotElementRConfigurator.getRowSums(n, new int[] {1, 2}));
	}

	@Test
	void colorKeptOnAnotherPlot() {
		Line l = new Line("l", new Rplot.RPlotConfiguration(), null, v(1, 2), v(1, 2));
		l.setColor(Color.red);
		// Moving a line to another configuration keeps the colour that was set on it.
		l.setConfig(new Rplot.RPlotConfiguration());
		assertEquals(List.of(Color.red), l.getColor());
	}

	@Test
	void densityScatter2Main() throws Exception {
		File dir = new File("/home/users/exampleuser/Desktop"), in = new File(dir, "Rdata.tsv"), out = new File(dir, "dens_scatter.png"), top = null;
		// top ends as the highest ancestor that did not exist yet, or stays null if dir already
		// existed, so the cleanup removes only directories this test created.
		for (File f = dir; !f.exists(); f = f.getParentFile()) top = f;
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			dir.mkdirs();
			Files.writeString(in.toPath(), "1\t2\n3\t4\n5\t6.5\n");
			System.setOut(new PrintStream(b, true));
			DensityScatter2.main(new String[0]);
			// Stdout is restored before the assertions so that failures report normally; the
			// finally block restores it again in case main throws.
			System.setOut(old);
			// The printed output, with whitespace collapsed, must read "3 3".
			assertEquals("3 3", b.toString().trim().replaceAll("\\s+", " "));
			BufferedImage im = ImageIO.read(out);
			assertEquals(600, im.getHeight());
			assertTrue(count(im, p -> (p & 255) < 60, .4, .9, .6, 1, false) > 0);
			assertTrue(count(im, p -> (p & 255) > (p >> 16 & 255) + 20, .2, .2, .8, .8, false) > 500);
		} finally {
			System.setOut(old);
			in.delete();
			out.delete();
			// Deletes dir and then its parents up to and including top; when top is null nothing
			// is deleted.
			for (File f = dir; top != null && !f.equals(top.getParentFile()); f = f.getParentFile()) f.delete();
		}
	}
}
