/*
 * Pane whose body is a curve of (position, value) points held in a MixedDataIterator and whose
 * header is a y-axis image ranging from the smallest to the largest point. update folds the points
 * per position by maximum, sets the axis range, draws the curve onto an image as wide as width and
 * as tall as the header, and hands both to setImages. Panes come from a name and width, as zoomed
 * copies of another pane, or from the element getSerializedXML writes.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import lmu.utils.DataAggregator;
import lmu.utils.MixedDataIterator;
import lmu.utils.Pair;
import lmu.utils.XMLUtils;

import org.jdom2.Element;

/**
 * Draws its values as a curve under a PlotYAxisImage header that spans the smallest to the largest
 * value.
 */
public class DataPicturePane extends HeaderedPicturePane {
	int width;
	MixedDataIterator data = null;
	PlotYAxisImage axis = new PlotYAxisImage();

	public DataPicturePane(String name, int width) {
		this(name, width, null);
	}

	public DataPicturePane(String name, int width, Object userObject) {
		super(name, userObject);
		this.width = width;
		// Runs while data is still null, so fold is empty and the pane starts with an empty curve.
		update();
	}

	public DataPicturePane(DataPicturePane p, ZoomedCoordinateConverter zcc, DataAggregator.TYPE type) {
		this(p.name, zcc.getZoomedLength(), p.userObject);
		// These points arrive after the delegated constructor already drew, so update must run
		// again before they show.
		data = new MixedDataIterator(width);
		for (Pair<Integer, Double> v : fold(p.data, zcc, type))
			data.addDataPoint(v.getFirst(), v.getSecond());
	}

	public DataPicturePane(Element e) {
		// Name and width are required here; a missing one throws.
		this(XMLUtils.getAttrib(e, "name", null, true), XMLUtils.getIntAttrib(e, "width", null));
		data = new MixedDataIterator(width);
		for (Element pe : XMLUtils.getChildren(e, "p"))
			data.addDataPoint(XMLUtils.getIntAttrib(pe, "x", null), Double.parseDouble(XMLUtils.getAttrib(pe, "v", null, true)));
		update();
	}

	public void setData(MixedDataIterator data) {
		this.data = data;
	}

	/**
	 * The values sorted by position (converted by zcc if not null); values landing on one position
	 * are folded by type.
	 */
	static Vector<Pair<Integer, Double>> fold(MixedDataIterator data, ZoomedCoordinateConverter zcc, DataAggregator.TYPE type) {
		// TreeMap keeps positions ascending, so the result is sorted by position.
		TreeMap<Integer, DataAggregator> folded = new TreeMap<Integer, DataAggregator>();
		Iterator<Pair<Integer, Double>> it = data == null ? null : data.getIterator();
		while (it != null && it.hasNext()) {
			Pair<Integer, Double> p = it.next();
			// E.g. if zcc maps positions 10 and 11 both to 5, their values share one aggregator
			// and give one point at 5.
			int x = zcc == null ? p.getFirst() : zcc.getConvertedCoordinate(p.getFirst());
			DataAggregator da = folded.get(x);
			if (da == null)
				folded.put(x, da = new DataAggregator(type));
			da.add(p.getSecond());
		}
		Vector<Pair<Integer, Double>> rv = new Vector<Pair<Integer, Double>>();
		for (Map.Entry<Integer, DataAggregator> en : folded.entrySet())
			rv.add(Pair.create(en.getKey(), en.getValue().get()));
		return rv;
	}

	public Element getSerializedXML() {
		Element e = new Element("datapane");
		e.setAttribute("name", name);
		e.setAttribute("width", "" + width);
		// Saved folded by MAX, so several values at one position are written as their maximum
		// only.
		for (Pair<Integer, Double> v : fold(data, null, DataAggregator.TYPE.MAX)) {
			Element pe = new Element("p");
			pe.setAttribute("x", "" + v.getFirst());
			pe.setAttribute("v", "" + v.getSecond());
			e.addContent(pe);
		}
		return e;
	}

	public void update() {
		Vector<Pair<Integer, Double>> values = fold(data, null, DataAggregator.TYPE.MAX);
		// With no points the axis keeps its previous range.
		if (values.size() > 0) {
			// E.g. values 3, -1, 5 give min -1 and max 5.
			double min = values.get(0).getSecond(), max = min;
			for (Pair<Integer, Double> v : values) {
				min = Math.min(min, v.getSecond());
				max = Math.max(max, v.getSecond());
			}
			axis.setMinValue(min);
			axis.setMaxValue(max);
		}
		BufferedImage header = axis.getImage();
		ImageGraphics g = new ImageGraphics(width, header.getHeight());
		g.setColor(Color.BLACK);
		axis.drawCurve(g, values.iterator());
		g.dispose();
		setImages(header, g.getImage());
	}
}
