/*
 * Exercises PlotYAxisImage and RegionPlot through their results: y-axis images and the
 * value-to-pixel mapping on linear and log scales, curve data, region layout in rows, hit tests
 * against a y window, rendered pixels, XML round trips and zooming through
 * ZoomedCoordinateConverter. plot() builds the shared RegionPlot fixture, which has overlapping
 * regions, a region vector and decorators. Pixel checks go through rgb so that colours compare as
 * plain 0xRRGGBB values.
 */
package lmu.utils.plotting;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import lmu.utils.ImageUtils;
import lmu.utils.Pair;
import lmu.utils.Region1D;
import lmu.utils.RegionVector;

class PlotYAxisAndRegionPlotTest {
	static int rgb(BufferedImage b, int x, int y) {
		// Masking off the alpha byte makes black read as 0 and white as 0xffffff.
		return b.getRGB(x, y) & 0xffffff;
	}

	@Test
	void yAxisLinear() {
		PlotYAxisImage a = new PlotYAxisImage(300, 0, 100, false);
		BufferedImage im = a.getImage();
		// The image height and the reported height both differ from the requested 300, and both
		// are pinned here.
		assertEquals(320, im.getHeight());
		assertEquals(330, a.getHeight());
		assertEquals("0.00", a.labels.firstElement());
		assertEquals("100.00", a.labels.lastElement());
		int y0 = a.getY(0), y50 = a.getY(50), y100 = a.getY(100);
		// Larger values map to smaller y, so the axis grows upward, and every mapped y stays
		// inside the 320-pixel image.
		assertTrue(y100 < y50 && y50 < y0 && y0 < 320, y100 + " " + y50 + " " + y0);
		// On a linear axis the mapped y for 50 lies within one pixel of the midpoint between the
		// ends.
		assertTrue(Math.abs(2 * y50 - y0 - y100) <= 1);
		// Values outside 0..100 clamp to the axis ends, and getClicked clamps the same way for y
		// far beyond the image.
		assertEquals(y0, a.getY(-5));
		assertEquals(y100, a.getY(500));
		assertEquals(0, a.getClicked(y0));
		assertEquals(100, a.getClicked(y100));
		assertEquals(50, a.getClicked(y50), 1);
		assertEquals(100, a.getClicked(-1000));
		assertEquals(0, a.getClicked(1000));
		// curves: dense y per x, windowed segments, drawn pixels
		assertEquals(List.of(y0, y100, y50), a.getDenseLineData(List.of(0.0, 100.0, 50.0).iterator(), null, null));
		Vector<Pair<Integer, Double>> pts = new Vector<>(List.of(Pair.create(10, 0.0), Pair.create(20, 100.0), Pair.create(30, 50.0)));
		// Each point is joined to the next one and stored as an endpoint pair, so
		// (10,0),(20,100),(30,50) yields xs 10,20,20,30 and ys y0,y100,y100,y50.
		Pair<Vector<Integer>, Vector<Integer>> ld = a.getLineData(1, pts.iterator(), null, null);
		assertEquals(List.of(10, 20, 20, 30), ld.getFirst());
		assertEquals(List.of(y0, y100, y100, y50), ld.getSecond());
		// The window 25..30 keeps only the segment 20..30, because it is the one that overlaps the
		// window.
		assertEquals(List.of(20, 30), a.getLineData(1, pts.iterator(), 25, 30).getFirst());
		assertTrue(a.getLineData(1, pts.iterator(), 40, 50).getFirst().isEmpty());
		// With only values given, x starts at 0 and steps by 2, so three values sit at x 0, 2 and
		// 4.
		assertEquals(List.of(0, 2, 4), a.getLineData(0, 2, List.of(10.0, 50.0, 30.0).iterator(), null, null).getFirst());
		assertEquals(List.of(y0, y100, y50, y0), a.getDenseLineData(List.of(0.0, 100.0, 50.0, 0.0).iterator(), 2, 3));
		Vector<Pair<Integer, Double>> seq = new Vector<>(List.of(Pair.create(0, 0.0), Pair.create(1, 0.0), Pair.create(2, 0.0), Pair.create(3, 0.0)));
		// The first argument scales x: with 2, the x values 0..3 become the segments 0-2, 2-4 and
		// 4-6.
		assertEquals(List.of(0, 2, 2, 4, 4, 6), a.getLineData(2, seq.iterator(), null, null).getFirst());
		// The canvas is white; the curve is drawn in black from x 10 to 30, so x 20 is inked and x
		// 5 is not.
		ImageGraphics g = new ImageGraphics(40, 320);
		g.setColor(Color.BLACK);
		a.drawCurve(g, pts.iterator());
		assertEquals(0, rgb(g.getImage(), 20, y100));
		assertEquals(0xffffff, rgb(g.getImage(), 5, y100));
		// changes rebuild the labels
		a.setMaxValue(200);
		a.getImage();
		assertEquals("200.00", a.labels.lastElement());
		a.setFormat("%.1f");
		a.getImage();
		assertEquals("0.0", a.labels.firstElement());
	}

	@Test
	void yAxisLog() {
		// One text line is taken as the default font's height plus 2, and the axis is made 11
		// lines tall so that 11 labels fit.
		int ch = ImageUtils.getDrawnTextDimension(new BufferedImage(1, 1, 1).createGraphics().getFont(), -1, "test").getSecond() + 2;
		PlotYAxisImage a = new PlotYAxisImage(11 * ch, 0, 1024, true);
		a.setFormat("%.0f");
		a.getImage();
		// On a log axis the labels are 0 followed by powers of two up to the maximum.
		assertEquals(List.of("0", "2", "4", "8", "16", "32", "64", "128", "256", "512", "1024"), a.labels);
		int y0 = a.getY(0), y32 = a.getY(32), ymax = a.getY(1024);
		// 32 is the sixth of the 11 labels, so on this axis it sits halfway between the y of 0 and
		// the y of 1024.
		assertTrue(Math.abs(2 * y32 - y0 - ymax) <= 1);
		assertEquals(32, a.getClicked(y32), 2);
		assertEquals(y0, a.getY(-1));
		assertEquals(1024, a.getClicked(ymax));
		// Base 4 gives the same label list, and getClicked still inverts getY to within 2.
		a.setLogbase(4);
		a.getImage();
		assertEquals(List.of("0", "2", "4", "8", "16", "32", "64", "128", "256", "512", "1024"), a.labels);
		assertEquals(32, a.getClicked(a.getY(32)), 2);
		a.setLogScale(false);
		a.getImage();
		// On a linear axis the ticks are evenly spaced: 1024 / 10 = 102.4, which the format prints
		// as "102".
		assertEquals("102", a.labels.get(1));
	}

	/**
	 * Regions a and b overlap in x, c stands apart, and the vector v has parts 320-340 and
	 * 360-380; b gets a red decorator with a label, and the decorator at 200-300 is unfilled.
	 */
	static RegionPlot plot() {
		RegionPlot rp = new RegionPlot();
		rp.name = "genes";
		rp.width = 400;
		rp.addRegion(new Region1D(0, 100, "a"));
		rp.addRegion(new Region1D(50, 150, "b"));
		rp.addRegion(new Region1D(200, 300, "c"));
		RegionVector rv = new RegionVector("v");
		rv.addRegion(new Region1D(320, 340));
		rv.addRegion(new Region1D(360, 380));
		rp.addRegion(rv);
		rp.addDecorator("b").color = Color.RED;
		rp.getDecorator("b").label = "lb";
		rp.addDecorator(200, 300).filled = false;
		return rp;
	}

	@Test
	void regionPlotLayoutImagesHit() {
		RegionPlot rp = plot();
		// Before any y window is set, no position hits a region.
		assertNull(rp.getRegion(20, 5));
		RegionPlot.RegionImageDrawer d = rp.getDrawer();
		// Overlap forces b into a second row, so there are two rows of 60 pixels; each region is
		// drawn 58 pixels high starting 2 pixels into its row.
		assertEquals(120, d.getHeight());
		assertEquals(120, d.getLabelImage().getHeight());
		assertEquals(new Rectangle(0, 2, 100, 58), rp.getDrawn(rp.regions.get(0)));
		assertEquals(new Rectangle(50, 62, 100, 58), rp.getDrawn(rp.regions.get(1)));
		assertEquals(new Rectangle(200, 2, 100, 58), rp.getDrawn(rp.regions.get(2)));
		// The 120-pixel plot is placed at screen y 10..129, so screen y 15 is drawn y 5, which
		// falls inside a's first row (2..60).
		rp.setYRegion(10, 129);
		assertEquals("a", rp.getRegion(20, 15).getObject());
		assertEquals("b", rp.getRegion(60, 80).getObject());
		assertEquals("v", rp.getRegion(370, 40).getObject());
		// Screen y 11 is drawn y 1, which lies above the region top at 2, so nothing is hit.
		assertNull(rp.getRegion(60, 11));
		assertNull(rp.getRegion(20, 5));
		assertNull(rp.getRegion(20, 130));
		// x 170 lies in the gap between b's end at 150 and c's start at 200.
		assertNull(rp.getRegion(170, 40));
		rp.setFontSize(30);
		Pair<BufferedImage, BufferedImage> ims = rp.getImages();
		assertEquals("v", rp.getRegion(370, 40).getObject());
		BufferedImage im = ims.getSecond();
		assertEquals(400, im.getWidth());
		assertEquals(120, im.getHeight());
		assertEquals(120, ims.getFirst().getHeight());
		// Row 1 at x 75 is the default black fill of a, and row 2 below it is b's red decorator.
		assertEquals(0, rgb(im, 75, 30));
		assertEquals(0xff0000, rgb(im, 75, 90));
		assertEquals(0xffffff, rgb(im, 175, 30));
		// c is unfilled, so only its outline at x 200 is inked and its inside at x 250 stays
		// white.
		assertEquals(0, rgb(im, 200, 30));
		assertEquals(0xffffff, rgb(im, 250, 30));
		// Between its parts, v is drawn as a thin line at the row's middle (y 31), and the pixels
		// above it stay white.
		assertEquals(0, rgb(im, 350, 31));
		assertEquals(0xffffff, rgb(im, 350, 20));
		assertEquals(0xffffff, rgb(im, 75, 1));
		// A decorator is requested for coordinates that no region has, and the call throws rather
		// than returning null.
		assertThrows(RuntimeException.class, () -> rp.getDecorator(1, 2));
		assertThrows(RuntimeException.class, () -> rp.addRegion(null));
		assertEquals(rp.getDrawer().getLabelImage().getWidth(), ims.getFirst().getWidth());
	}

	@Test
	void regionPlotXmlAndZoom() throws Exception {
		RegionPlot rp = plot();
		rp.getDefaultDecorator().color = Color.BLUE;
		// The plot is written to XML text and parsed back, so the test covers the string form and
		// not only the element tree.
		String s = new XMLOutputter().outputString(rp.getSerializedXML());
		Element e = new SAXBuilder().build(new StringReader(s)).getRootElement();
		RegionPlot r2 = new RegionPlot(400, e);
		assertEquals("genes", r2.getName());
		assertEquals(rp.regions, r2.regions);
		assertEquals(Color.BLUE, r2.getDefaultDecorator().color);
		// a never had its own decorator, so none comes back after the round trip.
		assertNull(r2.getDecorator(0, 100));
		assertEquals(Color.RED, r2.getDecorator(50, 150).color);
		assertEquals("lb", r2.getDecorator(50, 150).label);
		assertFalse(r2.getDecorator(200, 300).filled);
		assertTrue(r2.getDecorator(50, 150).filled);
		e.removeAttribute("name");
		// A serialized plot without its name attribute is rejected.
		assertThrows(RuntimeException.class, () -> new RegionPlot(400, e));

		ZoomedCoordinateConverter zcc = new ZoomedCoordinateConverter(400);
		// Original 0..100 is zoomed to a fixed width of 200 on a 400-wide axis, so the length
		// becomes 400 + 100 + 1 = 501 and later positions shift by 100.
		zcc.addRegion(new Region1D(0, 100), zcc.addZoomSettings(200, null));
		zcc.update();
		RegionPlot z = new RegionPlot(rp, zcc);
		assertEquals(501, z.getDataWidth());
		assertEquals(new Region1D(0, 200), z.regions.get(0));
		assertEquals(new Region1D(100, 250), z.regions.get(1));
		// Index 3 is the vector v, which becomes one region from 320+100 to 380+100.
		assertEquals(new Region1D(420, 480), z.regions.get(3));
		// The zoomed plot reuses the original decorator objects rather than copies, keyed by the
		// new coordinates.
		assertSame(rp.getDecorator("b"), z.getDecorator(100, 250));
		z.getImages();
		z.setYRegion(0, 119);
		// With true the hit returns the original region object; with false it returns the zoomed
		// region.
		assertSame(rp.regions.get(0), z.getRegion(150, 30, true));
		assertEquals(new Region1D(0, 200), z.getRegion(150, 30, false));
	}
}
