/*
 * Pane stacking its visible RegionPlots top to bottom: update gives each a band of rows, draws all
 * label images into one white header at their bands, and supplies a drawer that paints plot slices
 * on demand instead of a pre-rendered body image. Panes come from a name and width, as zoomed
 * copies of another pane, or from the element getSerializedXML writes.
 */
package lmu.utils.plotting;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import lmu.utils.ImageUtils;
import lmu.utils.XMLUtils;

import org.jdom2.Element;

/**
 * Stacks its visible RegionPlots: their labels make the header, their regions the data image.
 */
public class RegionPicturePane extends HeaderedPicturePane {
	int width;
	Vector<RegionPlot> plots = new Vector<RegionPlot>();

	public RegionPicturePane(String name, int width) {
		this(name, width, null);
	}

	public RegionPicturePane(String name, int width, Object userObject) {
		super(name, userObject);
		this.width = width;
		update();
	}

	public RegionPicturePane(RegionPicturePane p, ZoomedCoordinateConverter zcc) {
		this(p.name, zcc.getZoomedLength(), p.userObject);
		for (RegionPlot rp : p.plots)
			plots.add(new RegionPlot(rp, zcc));
	}

	public RegionPicturePane(Element e) {
		this(XMLUtils.getAttrib(e, "name", null, true), XMLUtils.getIntAttrib(e, "width", null));
		for (Element pe : XMLUtils.getChildren(e, RegionPlot.ELEM_NAME))
			plots.add(new RegionPlot(width, pe));
		update();
	}

	public void addRegionPlot(RegionPlot rp) {
		plots.add(rp);
	}

	public Element getSerializedXML() {
		Element e = new Element("regionpane");
		e.setAttribute("name", name);
		e.setAttribute("width", "" + width);
		for (RegionPlot rp : plots)
			e.addContent(rp.getSerializedXML());
		return e;
	}

	public void update() {
		Vector<RegionPlot.RegionImageDrawer> drawers = new Vector<RegionPlot.RegionImageDrawer>();
		// header_width starts at 1 and height is kept at least 1, so a pane with no visible plot
		// still gets a 1-by-1 header.
		int y = 0, header_width = 1;
		for (RegionPlot rp : plots) {
			if (!rp.isVisible())
				continue;
			RegionPlot.RegionImageDrawer d = rp.getDrawer();
			// E.g. heights 10 and 5 give bands 0 to 9 and 10 to 14, and a total height of 15.
			d.y_start = y;
			y += d.getHeight();
			d.y_end = y - 1;
			rp.setYRegion(d.y_start, d.y_end);
			header_width = Math.max(header_width, d.getLabelImage().getWidth());
			drawers.add(d);
		}
		int height = Math.max(1, y);
		BufferedImage header = ImageUtils.getWhiteImage(header_width, height);
		Graphics2D g2 = header.createGraphics();
		for (RegionPlot.RegionImageDrawer d : drawers)
			g2.drawImage(d.getLabelImage(), 0, d.y_start, null);
		g2.dispose();
		// The drawer keeps this drawers list, so later plot changes show only after the next
		// update; it ignores y1 and y2 and lets each drawer paint its whole band between x1 and
		// x2.
		setSlicers(ImageScrollPane.getSlicer(header), new SliceImageDrawer() {
			public void paintSlice(Graphics g, int x1, int y1, int x2, int y2, ImageObserver obs) {
				// Requires the Graphics passed in to be a Graphics2D.
				AwtGraphics ag = new AwtGraphics((Graphics2D) g);
				for (RegionPlot.RegionImageDrawer d : drawers)
					d.paintSlice(ag, x1, x2);
			}

			public int getImageWidth() {
				return width;
			}

			public int getImageHeight() {
				return height;
			}
		});
	}
}
