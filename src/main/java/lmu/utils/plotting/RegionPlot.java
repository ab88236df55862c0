/*
 * Lays out one-dimensional regions as horizontal boxes on a stack of rows and paints them into two
 * images: a label image holding the plot name and a data image holding the boxes. Regions, their
 * optional decorators and their last drawn rectangles live in three parallel vectors that
 * addRegion grows together, so an index means the same region in each. Drawing, either through
 * drawImages or a RegionImageDrawer, fills drawnPositions, which getRegion then hit-tests, so hit
 * tests find nothing until a draw has run. A zoomed copy converts every region through a
 * coordinate converter and remembers the originals, and a plot can be written to XML and rebuilt
 * from it.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

import lmu.utils.DenseRegionLayouter;
import lmu.utils.ExceptionManager;
import lmu.utils.ImageUtils;
import lmu.utils.LogConfig;
import lmu.utils.ObjectGetter;
import lmu.utils.Pair;
import lmu.utils.Region1D;
import lmu.utils.RegionVector;
import lmu.utils.SingleIterator;
import lmu.utils.XMLUtils;

import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

public class RegionPlot {
	/**
	 * Vertical gap in pixels left at the top of each row by RegionImageDrawer; drawImages uses a
	 * fixed 2 instead.
	 */
	public int Y_SPACER = 2;
	public static final String ELEM_NAME = "regionplot";
	public static final String DECORATOR_NAME = "decorator";
	public String name;
	// might store some own object
	public java.lang.Object userObject;
	public boolean visible = true;
	public int width = -1; // plot width
	Font f = null;
	int font_size = -1;
	/**
	 * Band of the surrounding plot that this plot occupies; getRegion rejects y outside it and
	 * subtracts y_start before hit-testing.
	 */
	public int y_start = 0;
	public int y_end = 0;

	public void setYRegion(int start, int end) {
		this.y_start = start;
		this.y_end = end;
	}

	/**
	 * Minimum horizontal gap passed to the dense layouter when it decides whether two regions may
	 * share a row.
	 */
	int min_space_between_regions = 2;

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public void setMinSeparatorSpace(int minsep_space) {
		this.min_space_between_regions = minsep_space;
	}

	/**
	 * Holds how a region is painted: filled or outlined, its color, and whether the parts of a
	 * multi-part region are joined by a line. A null decorator slot in the plot falls back to the
	 * plot's default decorator.
	 */
	public static class RegionDecorator {
		Logger log = LogConfig.getLogger();
		public boolean filled = true;
		public boolean connect = true;
		public Color color = Color.BLACK;
		public String label = "";
		// if not null: color different parts
		public Vector<Color> region2color = null;

		public RegionDecorator(Color c, boolean filled) {
			this(c, filled, true);
		}

		public RegionDecorator(Color c, boolean filled, boolean connect) {
			this.color = c;
			this.filled = filled;
			this.connect = connect;
		}

		public RegionDecorator(Color c, boolean filled, boolean connect,
				Vector<Color> colors) {
			this.color = c;
			this.filled = filled;
			this.connect = connect;
			this.region2color = colors;
		}

		public RegionDecorator() {
		}

		/**
		 * Reads back what getXML writes; connect and region2color are not stored in the XML, so
		 * they keep their defaults of true and null.
		 */
		public RegionDecorator(Element e) {
			label = XMLUtils.getAttrib(e, "label", "", false);
			color = XMLUtils.getColor(e, null, true);
			filled = XMLUtils.getBooleanAttrib(e, "filled", true);
		}

		public Element getXML(String name) {
			Element e = new Element(name);
			e.setAttribute("filled", "" + filled);
			XMLUtils.writeColorAttrib(e, this.color);
			e.setAttribute("label", label);
			return e;
		}

		// positions relative to shifted
		public Rectangle drawRegions(DGraphics g2, int y_shift,
				Vector<Rectangle> multi_regions) {
			if (multi_regions.size() == 0)
				return null;
			// The returned bounds span from the first box's left edge to the last box's right edge
			// and take y and height from the first box; e.g. boxes at x 10..20 and 40..50 give x
			// 10 and width 40.
			int N = multi_regions.size() - 1;
			int x = (int) multi_regions.get(0).getX();
			int y = y_shift + (int) multi_regions.get(0).getY();
			int height = (int) multi_regions.get(0).getHeight();

			int x2 = (int) multi_regions.get(N).getMaxX();
			int width = x2 - x;

			for (int i = 0; i < multi_regions.size(); i++) {
				Rectangle box = multi_regions.get(i);
				draw(g2, y_shift, box);
			}
			// connectors run at mid height
			int middle_h = (int) (y + 0.5 * height);
			// Each gap between consecutive boxes gets a line from the right edge of one to the
			// left edge of the next, e.g. 20 to 40 for the boxes above, in the decorator color
			// that the preceding draw calls set.
			for (int i = 1; i < multi_regions.size(); i++) {
				Rectangle prev = multi_regions.get(i - 1);
				Rectangle next = multi_regions.get(i);
				int start = (int) (prev.getX() + prev.getWidth());
				int end = (int) next.getX();
				if (connect) {
					g2.drawLine(start, middle_h, end, middle_h);
				}
			}
			return new Rectangle(x, y, width, height);
		}

		// returns position relative to shifted image-position
		public Rectangle draw(DGraphics g, int y_shift, Rectangle box) {
			int x = (int) box.getX();
			int y = y_shift + (int) box.getY();
			int height = (int) box.getHeight();
			int width = (int) box.getWidth();
			g.setColor(color);
			if (filled)
				g.fillRect(x, y, width, height);
			else
				g.drawRect(x, y, width, height);
			return box;
		}

	}

	public void setRegionYWidth(int yWidth) {
		this.region_ywidth = yWidth;
	}

	// default: black
	RegionDecorator default_decorator = new RegionDecorator();
	/**
	 * Parallel to decorators and drawnPositions; the three are appended together in addRegion.
	 */
	Vector<Region1D> regions = new Vector<Region1D>();
	Vector<RegionDecorator> decorators = new Vector<RegionDecorator>();

	/**
	 * Rectangle each region got in the latest layout, null until drawn; read by getRegion,
	 * getDrawn and paintSlice.
	 */
	Vector<Rectangle> drawnPositions = new Vector<Rectangle>();

	/**
	 * Writes the name, the default decorator, and one r element per region holding x1, x2 and,
	 * when the slot is set, that region's own decorator.
	 */
	public Element getSerializedXML() {
		Element e = new Element(ELEM_NAME);
		e.setAttribute("name", this.name);
		e.addContent(this.default_decorator.getXML(DECORATOR_NAME));
		for (int i = 0; i < regions.size(); i++) {
			Element rege = new Element("r");
			Region1D r = regions.get(i);
			rege.setAttribute("x1", "" + r.getX1());
			rege.setAttribute("x2", "" + r.getX2());
			RegionDecorator rd = decorators.get(i);
			if (rd != null) {
				rege.addContent(rd.getXML(DECORATOR_NAME));
			}
			e.addContent(rege);
		}
		return e;
	}

	/**
	 * Rebuilds a plot from getSerializedXML output; regions come back as plain Region1D with a
	 * null object, and a missing per-region decorator leaves the slot null so the default applies.
	 */
	public RegionPlot(int width, Element root) {
		this.width = width;
		name = XMLUtils.getAttrib(root, "name", null, true);
		default_decorator = new RegionDecorator(root.getChild(DECORATOR_NAME));
		for (Element e : XMLUtils.getChildren(root, "r")) {
			int x1 = XMLUtils.getIntAttrib(e, "x1", null);
			int x2 = XMLUtils.getIntAttrib(e, "x2", null);
			Element dece = e.getChild(DECORATOR_NAME);
			RegionDecorator dec = null;
			if (dece != null) {
				dec = new RegionDecorator(dece);
			}
			addRegion(new Region1D(x1, x2, null), dec);
		}
	}

	public RegionPlot() {
	}

	/**
	 * Maps each zoomed region to the parent region it was converted from; filled by the zooming
	 * constructor and read by getRegion(x, y, true).
	 */
	HashMap<Region1D, Region1D> converted_regions = new HashMap<>();

	/**
	 * Builds a zoomed copy whose width is the converter's zoomed length and whose regions are
	 * converted one by one. Decorator objects, the default included, are the parent's own
	 * instances, so editing one changes both plots.
	 */
	public RegionPlot(RegionPlot parent, ZoomedCoordinateConverter zcc) {
		this.name = parent.name;
		this.doDenseLayout = parent.doDenseLayout;
		this.userObject = parent.userObject;
		this.visible = parent.visible;
		this.f = parent.f;
		this.font_size = parent.font_size;
		this.min_space_between_regions = parent.min_space_between_regions;
		this.default_decorator = parent.default_decorator;
		this.width = zcc.getZoomedLength();
		for (int i = 0; i < parent.regions.size(); i++) {
			Region1D r = parent.regions.get(i);
			if (r == null) {
				this.addRegion(null, null);
			} else if (r instanceof RegionVector) {
				// A multi-part region has each part converted separately and its user object
				// carried over, so the parts stay together as one region.
				RegionVector zoomed = new RegionVector();
				zoomed.setObject(((RegionVector) r).getObject());
				RegionVector rv = (RegionVector) r;
				for (Region1D rv_r : rv.getRegions()) {
					zoomed.addRegion(zcc.getConvertedRegion(rv_r));
				}
				converted_regions.put(zoomed, rv);
				this.addRegion(zoomed, parent.decorators.get(i));
			} else {
				Region1D zoomed = zcc.getConvertedRegion(r);
				converted_regions.put(zoomed, r);
				this.addRegion(zoomed, parent.decorators.get(i));
			}
		}
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getDataWidth() {
		return width;
	}

	public RegionDecorator getDefaultDecorator() {
		return this.default_decorator;
	}

	public RegionPlot setDefaultDecorator(RegionDecorator rd) {
		this.default_decorator = rd;
		return this;
	}

	/**
	 * Returns the first index whose region has the same object, by identity, as object or as r's
	 * object, or else the same x1 and x2 as r. Throws when nothing matches, so lookups of unknown
	 * regions fail instead of returning null.
	 */
	int getRegionIndex(Region1D r, Object object) {
		for (int i = 0; i < regions.size(); i++) {
			Region1D totest = regions.get(i);
			if ((object != null && totest.getObject() == object)
					|| (r != null && r.getObject() != null && totest
							.getObject() == r.getObject())) {
				return i;
			}
			if (r != null && r.getX1() == totest.getX1()
					&& r.getX2() == totest.getX2())
				return i;
		}
		throw new RuntimeException("cannot find region : " + r + " to object: "
				+ object + " in " + this.name);
	}

	public RegionDecorator getDecorator(Region1D r, Object object) {
		return decorators.get(getRegionIndex(r, object));
	}

	/**
	 * Returns the region's decorator, first creating and storing a fresh one if the slot is empty,
	 * so the caller can edit it in place.
	 */
	public RegionDecorator addDecorator(Region1D r, Object o) {
		int idx = getRegionIndex(r, o);
		RegionDecorator rd = decorators.get(idx);
		if (rd == null) {
			decorators.set(idx, rd = new RegionDecorator());
		}
		return rd;
	}

	public RegionDecorator addDecorator(Region1D r) {
		return addDecorator(r, r.getObject());
	}

	public RegionDecorator addDecorator(int x, int y) {
		return addDecorator(new Region1D(x, y, null), null);
	}

	public RegionDecorator addDecorator(Object o) {
		return addDecorator(null, o);
	}

	public RegionDecorator getDecorator(Object o) {
		return getDecorator(null, o);
	}

	public RegionDecorator getDecorator(Region1D r) {
		return getDecorator(r, r.getObject());
	}

	public RegionDecorator getDecorator(int x, int y) {
		return getDecorator(new Region1D(x, y, null), null);
	}

	public void addRegion(Region1D r) {
		addRegion(r, null);
	}
	/**
	 * Appends to the three parallel vectors at once; a null region is rejected with the caller's
	 * stack in the message.
	 */
	public void addRegion(Region1D r, RegionDecorator rd) {		
		if (r==null)throw new RuntimeException("region should be not null for "+name+" invoker: "+ExceptionManager.logCallerStack());
		regions.add(r);
		decorators.add(rd);
		drawnPositions.add(null);
	}

	/**
	 * With original set, maps a hit on a zoomed region back to the parent region it came from;
	 * regions absent from the map are returned as found.
	 */
	public Region1D getRegion(int x, int y, boolean original) {
		Region1D r = getRegion(x, y);
		if (original && r != null) {
			Region1D p = converted_regions.get(r);
			return p == null ? r : p;
		}
		return r;
	}

	/**
	 * Example: with y_start 100 and region_ywidth 60, a click at y 165 becomes 65 and matches a
	 * box in row 1, which spans y 62 to 120 with Y_SPACER 2.
	 */
	public Region1D getRegion(int x, int y) {
		if (y > this.y_end || y < y_start)
			return null;
		y -= this.y_start;
		for (int i = 0; i < regions.size(); i++) {
			Rectangle r = this.drawnPositions.get(i);
			if (r != null && r.contains(x, y)) {
				return this.regions.get(i);
			}
		}
		return null;
	}

	/**
	 * Turns the rectangle's min and max corners into the width and height that fillRect and
	 * drawRect expect.
	 */
	void drawRect(Graphics2D g, Rectangle r, boolean filled) {
		int x1 = (int) r.getMinX();
		int x2 = (int) r.getMaxX();
		x2 -= x1;
		int y1 = (int) r.getMinY();
		int y2 = (int) r.getMaxY();
		y2 -= y1;
		if (filled)
			g.fillRect(x1, y1, x2, y2);
		else
			g.drawRect(x1, y1, x2, y2);
	}

	/**
	 * Read by RegionImageDrawer only; drawImages always uses the dense layout.
	 */
	boolean doDenseLayout = true;

	public void setDoDenseLayout(boolean b) {
		this.doDenseLayout = b;
	}

	public RegionImageDrawer getDrawer() {
		return new RegionImageDrawer();
	}

	/**
	 * Computes a layout once at construction and keeps the per-region boxes so slices of the plot
	 * can be repainted later through paintSlice. It also draws the label image and records each
	 * region's bounds in the outer plot's drawnPositions.
	 */
	public class RegionImageDrawer {
		BufferedImage label_im;

		public RegionPlot getPlot() {
			return RegionPlot.this;
		}

		/**
		 * Copies of the regions carrying their index as object, so the layouter's rows map back to
		 * regions, decorators and boxes.
		 */
		Vector<Region1D> indexed_regions = new Vector<Region1D>();
		public int y_start = 0;
		public int y_end = 0;
		int height = 0;

		public int getHeight() {
			return height;
		}

		public BufferedImage getLabelImage() {
			return this.label_im;
		}

		/**
		 * Repaints each region whose drawn bounds overlap the x range x1..x2, shifted down by this
		 * drawer's y_start.
		 */
		void paintSlice(DGraphics g, int x1, int x2) {
			for (int i = 0; i < regions.size(); i++) {
				Rectangle r = drawnPositions.get(i);
				if (r == null || r.getMaxX() < x1 || r.getX() > x2)
					continue;
				RegionDecorator rd = decorators.get(i);
				if (rd == null)
					rd = default_decorator;
				// One rectangle per part for a multi-part region, otherwise a single box.
				Vector<Rectangle> boxes = region2boxes.get(i);
				rd.drawRegions(g, y_start, boxes);
			}
		}

		Vector<Vector<Rectangle>> region2boxes = new Vector<Vector<Rectangle>>();

		public RegionImageDrawer() {
			for (int i = 0; i < regions.size(); i++) {
				region2boxes.add(new Vector());
				Region1D r = regions.get(i);
				indexed_regions.add(new Region1D(r.getX1(), r.getX2(), i));
			}
			Vector<Vector<Region1D>> rows = doDenseLayout ? DenseRegionLayouter
					.getDenseLayout(
							RegionPlot.this.min_space_between_regions,
							indexed_regions.iterator())
					: ObjectGetter.toSingleVector(indexed_regions);

			// An empty plot still gets one row, so the height is never zero: 3 rows give 180
			// pixels at the default row height, no rows give 60.
			int nrows = rows.size() > 0 ? rows.size() : 1;
			height = region_ywidth * nrows;

			Pair<Integer, Integer> label_dim = ImageUtils
					.getDrawnTextDimension(f, font_size,
							new SingleIterator(name), 1);

			label_im = ImageUtils.getWhiteImage(label_dim.getFirst() + 30,
					height);

			Graphics2D g2 = label_im.createGraphics();
			g2.setColor(Color.BLACK);
			// Centers the text vertically: height 60 and text height 14 give 23, putting the
			// drawString baseline at 23 + 14 = 37.
			int label_y_pos = (int) (((height - label_dim.getSecond()) * 0.5));

			if (font_size > 0) {
				Font font = g2.getFont();
				font = font.deriveFont((float) font_size);
				font = font.deriveFont(Font.BOLD);
				g2.setFont(font);
			}
			g2.drawString(name, 0, label_y_pos + label_dim.getSecond());
			g2.dispose();
			for (int r_i = 0; r_i < rows.size(); r_i++) {
				// Shadows the drawer's y_start field; this is the row's top within the plot.
				int y_start = r_i * region_ywidth;
				Vector<Region1D> v = rows.get(r_i);
				for (Region1D r : v) {
					int region_index = (Integer) r.getObject();
					Vector<Rectangle> boxes = region2boxes.get(region_index);
					Region1D orig = regions.get(region_index);
					// Full span of the region, stored for hit-testing even when the region is
					// painted as several boxes.
					Rectangle drawn = new Rectangle(orig.getX1(), y_start
							+ Y_SPACER, orig.getLength(), region_ywidth - Y_SPACER);
					if (orig instanceof RegionVector) {
						RegionVector rv = (RegionVector) orig;
						for (Region1D rr : rv.getRegions()) {
							boxes.add(new Rectangle(rr.getX1(), y_start
									+ Y_SPACER, rr.getLength(), region_ywidth
									- Y_SPACER));
						}
					} else {
						boxes.add(drawn);
					}
					drawnPositions.set(region_index, drawn);

				}
			}
		}
	}

	/**
	 * Matches by identity, not by coordinates, and returns null for unknown or undrawn regions.
	 */
	protected Rectangle getDrawn(Region1D r) {
		for (int i = 0; i < regions.size(); i++)
			if (r == regions.get(i))
				return drawnPositions.get(i);
		return null;
	}

	public void setFontSize(int fontsize) {
		this.font_size = fontsize;
	}

	int region_ywidth = 60;

	/**
	 * Lays out and paints straight into the two graphics, sizing the header to the label and the
	 * region graphics to the plot width by the total row height. Both graphics are disposed here,
	 * so callers read their results afterwards, as getImages does.
	 */
	public void drawImages(DGraphics header_g, DGraphics region_g) {
		Vector<Region1D> indexed_regions = new Vector<Region1D>();
		for (int i = 0; i < regions.size(); i++) {
			Region1D r = regions.get(i);
			indexed_regions.add(new Region1D(r.getX1(), r.getX2(), i));
		}
		// Unlike RegionImageDrawer, this ignores doDenseLayout.
		Vector<Vector<Region1D>> rows = DenseRegionLayouter.getDenseLayout(
				min_space_between_regions, indexed_regions.iterator());
		int nrows = rows.size() > 0 ? rows.size() : 1;
		int height = region_ywidth * nrows;
		Pair<Integer, Integer> label_dim = ImageUtils.getDrawnTextDimension(f,
				font_size, new SingleIterator(name), 1);
		int label_height = label_dim.getSecond();
		header_g.setSize(label_dim.getFirst() + 30, height);

		header_g.setColor(Color.BLACK);
		int label_y_pos = (int) (((height - label_height) * 0.5));

		if (font_size > 0) {
			header_g.setFont(null, font_size);
		}
		header_g.drawString(name, 0, label_y_pos + label_height);
		header_g.dispose();
		region_g.setSize(width, height);
		DGraphics g2 = region_g;
		for (int r_i = 0; r_i < rows.size(); r_i++) {
			int y_start = r_i * region_ywidth;
			Vector<Region1D> v = rows.get(r_i);
			for (Region1D r : v) {
				int region_index = (Integer) r.getObject();
				RegionDecorator rd = decorators.get(region_index);
				if (rd == null)
					rd = default_decorator;
				Region1D orig = regions.get(region_index);
				Rectangle drawn = null;
				if (orig instanceof RegionVector) {
					Vector<Rectangle> boxes = new Vector<Rectangle>();
					RegionVector rv = (RegionVector) orig;
					for (Region1D rr : rv.getRegions()) {
						boxes.add(new Rectangle(rr.getX1(), y_start + 2, rr
								.getLength(), region_ywidth - 2));
					}
					drawn = rd.drawRegions(g2, 0, boxes);
				} else {
					drawn = rd.draw(g2, 0, new Rectangle(orig.getX1(),
							y_start + 2, orig.getLength(), region_ywidth - 2));
				}
				// Stores the bounds the decorator returns: the span of all parts for a multi-part
				// region, the single box otherwise.
				drawnPositions.set(region_index, drawn);
			}
		}
		g2.dispose();
	}

	/**
	 * Label image first, region image second.
	 */
	public Pair<BufferedImage, BufferedImage> getImages() {
		ImageGraphics label_g = new ImageGraphics();
		ImageGraphics data_g = new ImageGraphics();
		drawImages(label_g, data_g);
		return new Pair<BufferedImage, BufferedImage>(label_g.getImage(),
				data_g.getImage());
	}
}
