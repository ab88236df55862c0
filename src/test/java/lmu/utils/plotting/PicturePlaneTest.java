/*
 * Exercises the zoomable multi-pane frame. frame() builds a 1000-unit frame with region pane
 * "genes" at index 0 and data pane "cov" at index 1. The tests then check scrolling, hiding
 * through frame close and menu items, zoom rebuilds, XML save and restore, removal, reset, wheel
 * zoom, sizing and the combined image.
 */
package lmu.utils.plotting;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import static lmu.utils.DataAggregator.TYPE.MAX;

import lmu.utils.ImageUtils;
import lmu.utils.MixedDataIterator;
import lmu.utils.Region1D;

class PicturePlaneTest {
	/**
	 * Panes and data are added first, and update then builds the visible panes from them.
	 */
	static ZoomedMultiPicPlaneFrame frame() {
		ZoomedMultiPicPlaneFrame f = new ZoomedMultiPicPlaneFrame(1000);
		RegionPlot rp = new RegionPlot();
		rp.name = "g1";
		rp.width = 1000;
		rp.addRegion(new Region1D(100, 200, "a"));
		f.createRegionPane("genes").addRegionPlot(rp);
		DataPicturePane dp = f.createDataPane("cov");
		MixedDataIterator m = new MixedDataIterator(1000);
		m.addDataPoint(150, 5.0);
		m.addDataPoint(151, 7.0);
		m.addDataPoint(900, 1.0);
		dp.setData(m);
		f.update();
		return f;
	}

	/**
	 * Round-trips the XML through text, so the tests see what a parser would read back.
	 */
	static Element reparse(Element e) throws Exception {
		return new SAXBuilder().build(new StringReader(new XMLOutputter().outputString(e))).getRootElement();
	}

	@Test
	void scrollHideZoomXml() throws Exception {
		ZoomedMultiPicPlaneFrame f = frame();
		AbstractZoomedMultiPicPlane z = f.zpp;
		assertEquals(2, z.getNumPanes());
		HeaderedPicturePane g = z.getPane("genes"), c = z.getPane("cov");
		// With a zoom converter the data width is the frame width plus one.
		assertEquals(1001, c.getDataWidth());
		g.data_pane.getViewport().setViewPosition(new Point(10, 0));
		assertEquals(10, c.getDataX(c.data_pane.getViewport()));
		// Scrolling one pane moves the others too; a viewport from another pane gives null.
		assertNull(c.getDataX(g.data_pane.getViewport()));
		// close the frame of "cov": hidden, its show item appears; the item shows it again
		z.frames.get(1).doDefaultCloseAction();
		assertEquals(1, z.panel.getComponentCount());
		JMenuItem show = z.visible_items.get(1);
		assertTrue(show.isVisible());
		z.actionPerformed(new ActionEvent(show, 0, ""));
		assertEquals(2, z.panel.getComponentCount());
		assertFalse(show.isVisible());
		assertThrows(RuntimeException.class, () -> f.addRegionPane(new RegionPicturePane("x", 5)));
		// zoom 100-200 to 500 px wide; hidden state survives the rebuild
		f.setHidden(c, true);
		ZoomedCoordinateConverter zcc = f.getZoomedConverter();
		// 500 px for the 100 units from 100 to 200 adds 400 px, so the width becomes 1401, the
		// region becomes 100 to 600, and points after 200 shift by 400.
		zcc.addRegion(new Region1D(100, 200), zcc.addZoomSettings(500, null));
		f.update();
		RegionPicturePane zg = (RegionPicturePane) z.getPane("genes");
		DataPicturePane zc = (DataPicturePane) z.getPane("cov");
		// update rebuilds the panes as new objects.
		assertNotSame(g, zg);
		assertEquals(1401, zg.getDataWidth());
		assertEquals(1401, zc.getDataWidth());
		assertEquals(new Region1D(100, 600), zg.plots.get(0).regions.get(0));
		assertTrue(z.hidden.get(1));
		assertEquals(1, z.panel.getComponentCount());
		Element x = reparse(f.getSerializedXML());
		assertEquals("1401", x.getAttributeValue("width"));
		// Hidden panes are left out of the saved XML.
		assertEquals(1, x.getChildren().size());
		f.setHidden(zc, false);
		x = reparse(f.getSerializedXML());
		assertEquals(2, x.getChildren().size());
		// With 5 px per unit inside the zoom, 150 maps to 100 + 50*5 = 350 and 151 to 355, while
		// 900 shifts to 1300.
		assertEquals("[(350,5.0), (355,7.0), (1300,1.0)]", DataPicturePane.fold(zc.data, null, MAX).toString());
		// restore into a new frame
		ZoomedMultiPicPlaneFrame r = new ZoomedMultiPicPlaneFrame(1401);
		// A new frame rebuilt from the XML gets the same names, regions and data.
		r.init(x);
		assertEquals(2, r.zpp.getNumPanes());
		RegionPicturePane rg = (RegionPicturePane) r.zpp.getPane("genes");
		assertEquals("g1", rg.plots.get(0).getName());
		assertEquals(new Region1D(100, 600), rg.plots.get(0).regions.get(0));
		DataPicturePane rc = (DataPicturePane) r.zpp.getPane(1);
		assertEquals("cov", rc.getName());
		assertEquals(DataPicturePane.fold(zc.data, null, MAX).toString(), DataPicturePane.fold(rc.data, null, MAX).toString());
	}

	@Test
	void removePaneKeepsHiddenAndMenuInStep() {
		ZoomedMultiPicPlaneFrame f = frame();
		AbstractZoomedMultiPicPlane z = f.zpp;
		f.removePane("genes");
		assertEquals(1, z.getNumPanes());
		// Removing a pane also removes its menu item.
		assertEquals(1, z.jm.getItemCount());
		HeaderedPicturePane c = z.getPane("cov");
		f.setHidden(c, true);
		f.update();
		assertEquals(0, z.panel.getComponentCount());
		JMenuItem show = (JMenuItem) z.jm.getMenuComponent(0);
		assertEquals("show cov", show.getText());
		assertTrue(show.isVisible());
		z.actionPerformed(new ActionEvent(show, 0, ""));
		assertEquals(1, z.panel.getComponentCount());
		// Showing it again puts the pane back as its internal frame's content.
		assertSame(c, z.frames.get(0).getContentPane());
		ZoomedCoordinateConverter zcc = f.getZoomedConverter();
		zcc.addRegion(new Region1D(100, 200), zcc.addZoomSettings(200, null));
		f.update();
		assertEquals(1, z.getNumPanes());
		assertEquals("cov", f.getSerializedXML().getChild("datapane").getAttributeValue("name"));
		assertEquals(1, f.getSerializedXML().getChildren().size());
	}

	@Test
	void addResetAndRebuildWithoutConverter() {
		ZoomedMultiPicPlaneFrame f = frame();
		AbstractZoomedMultiPicPlane z = f.zpp;
		f.createDataPane("more");
		f.update();
		assertEquals(3, f.getSerializedXML().getChildren().size());
		f.update(true);
		f.update(true);
		// Repeated forced updates keep order_save at one entry per pane.
		assertEquals(3, z.order_save.size());
		// reset drops all panes and takes a new width, here 500, which is saved as 501.
		f.reset(500);
		f.createDataPane("new");
		f.update();
		assertEquals(1, z.getNumPanes());
		assertEquals("501", f.getSerializedXML().getAttributeValue("width"));
		f.setZoomedConverter(null);
		f.update(true);
		assertEquals(1, z.getNumPanes());
		// Without a zoom converter the data width is exactly the frame width.
		assertEquals(500, z.getPane("new").getDataWidth());
	}

	@Test
	void wheelZoomDrawsScaled() {
		BufferedImage src = ImageUtils.getWhiteImage(100, 100);
		src.setRGB(40, 40, Color.BLACK.getRGB());
		ImageScrollPane sp = new ImageScrollPane();
		sp.setImage(src);
		sp.supportScaling(true);
		JPanel p = sp.getPanel();
		// Wheel rotation 10 with one unit per step zooms the picture.
		p.getMouseWheelListeners()[0].mouseWheelMoved(new MouseWheelEvent(p, 0, 0, 0, 0, 0, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 10));
		sp.setSize(300, 300);
		sp.doLayout();
		BufferedImage out = ImageUtils.getWhiteImage(300, 300);
		p.paint(out.createGraphics());
		assertEquals(Color.BLACK.getRGB(), out.getRGB(81, 81));
		// The black pixel drawn at (40,40) shows up at (81,81) and the original spot is white, so
		// the image is drawn enlarged.
		assertEquals(Color.WHITE.getRGB(), out.getRGB(40, 40));
	}

	@Test
	void preferredAndAutoSize() {
		ZoomedMultiPicPlaneFrame f = frame();
		f.update();
		int cap = f.zpp.maxheight;
		assertTrue(cap > 0);
		f.setPreferredSize(new Dimension(500, cap + 1000));
		// The preferred height is capped at maxheight, while the width passes through.
		assertEquals(new Dimension(500, cap), f.getPreferredSize());
		ZoomedMultiPicPlaneFrame g = new ZoomedMultiPicPlaneFrame(10);
		Dimension pref = g.getPreferredSize();
		g.setAutoSize(800, 600);
		// For this small frame, setAutoSize uses the preferred size plus 30 by 50.
		assertEquals(new Dimension(pref.width + 30, pref.height + 50), g.getSize());
	}

	@Test
	void combinedImage() {
		// A frame without panes gives no image.
		assertNull(new ZoomedMultiPicPlaneFrame(10).getCombinedImage());
		ZoomedMultiPicPlaneFrame f = frame();
		AbstractZoomedMultiPicPlane z = f.zpp;
		HeaderedPicturePane g = z.getPane(0), c = z.getPane(1);
		BufferedImage im = f.getCombinedImage();
		int hw = Math.max(g.getHeaderWidth(), c.getHeaderWidth()), h1 = g.getPictureHeight();
		assertEquals(hw + 1001, im.getWidth());
		// Each pane gets a 20-pixel gray title bar above it: rows 0 to 19, then 20+h1 to 39+h1.
		assertEquals(h1 + c.getPictureHeight() + 40, im.getHeight());
		int grey = Color.GRAY.getRGB(), w = im.getWidth() - 1;
		assertEquals(grey, im.getRGB(w, 0));
		assertEquals(grey, im.getRGB(w, 19));
		assertEquals(grey, im.getRGB(w, 20 + h1));
		assertEquals(grey, im.getRGB(w, 39 + h1));
		for (int y = 40 + h1; y < im.getHeight(); y++)
			assertNotEquals(grey, im.getRGB(w, y), "y=" + y);
		// Data x 150 lies inside the region from 100 to 200, on the first picture row of "genes",
		// which is drawn black.
		assertEquals(Color.BLACK.getRGB(), im.getRGB(hw + 150, 40));
		// With false, the gray title bars are left out.
		assertNotEquals(grey, z.getCombinedImage(false).getRGB(w, 0));
	}
}
