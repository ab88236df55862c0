package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import lmu.utils.ImageUtils;
import lmu.utils.LogConfig;
import lmu.utils.NumUtils;
import lmu.utils.Pair;

import org.apache.logging.log4j.Logger;

/**
 * Helper class for the y axis plotting
 */
public class PlotYAxisImage {
	
	// CHANGE LISTENERS
	
	public interface PlotConfigChangeListener {
		public void configChanged();
	}
	
	void addListener(PlotConfigChangeListener l ) { listeners.add(l); };
	void removeListener(PlotConfigChangeListener l ) { listeners.remove(l); };

	Vector<PlotConfigChangeListener> listeners = new Vector<PlotConfigChangeListener>();
	
		

	Logger logger = LogConfig.getLogger();

	boolean log;
	double logbase = 2; 
	
	double minvalue =0,maxvalue;
	// image scale when drawing:
	int minvalue_y = -1;
	int maxvalue_y = -1;
	int value_range_y = -1;
	double range=0;
	double logrange = 0;
	public int height=300;
	int char_height=0;
	String format="%2.2f";

	Vector<String> labels = null;
	Font f;
	BufferedImage image;
	
	


	

	public PlotYAxisImage() {
		// Height 100, value range 0 to 100, linear scale.
		this(100,0,100,false);
	}

	public PlotYAxisImage(double minvalue, double maxvalue) {
		this(minvalue, maxvalue, false);
	}

	public PlotYAxisImage(double minvalue, double maxvalue, boolean log) {
		this(300,minvalue, maxvalue, log);
	}

	public PlotYAxisImage(int height, double minvalue, double maxvalue, boolean log) {
		this.height=height;
		this.log=log;
		this.minvalue=minvalue;
		this.maxvalue=maxvalue;
		// just need a Graphics instance 
		BufferedImage bim = new BufferedImage(10,10,BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2 = bim.createGraphics();
		this.f=g2.getFont();

	}
	
	public int getWidth() {
		return getImage().getWidth();
	}

	public void setHeight(int height) {
		this.height=height;
		image = null;
		notifyListeners();
	}

	public int getHeight() {
		return height+30;
	}
	
	void notifyListeners() {
		for(PlotConfigChangeListener l : listeners) l.configChanged();
	}

	public double getMinValue() {
		return minvalue;
	}

	public double getMaxValue() {
		return maxvalue;
	}

	public void setMaxValue(double maxv) {
		maxvalue=maxv;
		image = null;
		notifyListeners();
	}

	public void setMinValue(double minv) {
		minvalue=minv;
		image = null;
		notifyListeners();
	}

	public boolean isLogScale() {
		return log;
	}

	public void setLogScale(boolean b) {
		if(log==b) return;
		log=b;
		image = null;
		notifyListeners();
	}

	public void setLogbase(double logbase) {
		this.logbase = logbase;
		// Resetting labels is enough, since getImage rebuilds whenever labels is null.
		labels = null;
		notifyListeners();
	}

	public void setFormat(String format) {
		this.format = format;
		labels = null;
	}

	public void setFont(Font f) {
		this.f = f;
		image = null;
	}

	public BufferedImage getImage() {
		return getImage(false);
	}

	public BufferedImage getImage(boolean force) {
		if(force || image==null || labels==null) {
			calcImage();
		}
		return image;
	}


	void calcImage() {
		int char_h = ImageUtils.getDrawnTextDimension(f, -1, "test").getSecond();
		char_height=2+char_h;
		// The label count is how many rows of char height plus 2 fit. For example, height 300 with
		// char height 13 gives 300/15 = 20 labels and a step of (max-min)/19. At least two labels
		// are needed for a finite step.
		int n_labels = (int)(height/((double)char_height));
		logger.debug("plotyaxis image charh: %d nlabels: %d val range: %2.3f-%2.3f", char_h,n_labels,minvalue, maxvalue);
		range = maxvalue-minvalue;
		labels = new Vector<String>();
		double logstep=0;
		double step=range/(n_labels-1);
		if(log) {
			// In log mode labels are min + base^(k*logstep), with logrange = log_base(max-min).
			// For min 0, max 1024, base 2 and 11 labels, logrange is 10 and the labels are 0, 2,
			// 4, 8, ..., 1024.
			logrange = Math.log(maxvalue-minvalue);
			logrange/= Math.log(logbase);
			logstep = logrange/(n_labels-1);
		}
		double v = minvalue;
		int baseline_y = 0;

		double h = height;
		int char_half=(int)(0.5*char_h);

		for(int i=0;i<n_labels;i++) {
			// Locale.UK keeps a dot as decimal separator whatever the default locale.
			String l = String.format(Locale.UK,format, v );
			labels.add(l);
			if(log) {
				v =minvalue+ Math.pow(logbase, (i+1)*logstep);
			} else {
				v+=step;
			}
			baseline_y+=char_height;
		}
		// longest label length
		int longest_label = ImageUtils.getDrawnTextDimension(f, -1, labels).getFirst();
		BufferedImage bim = ImageUtils.getWhiteImage(longest_label,height+20);
		Graphics2D g2 = bim.createGraphics();
		g2.setColor(Color.BLACK);
		baseline_y=char_height;
		int corr=-char_half; //calibrate
		// Labels run from the largest at the top down to minvalue
		// at the bottom. The stored y positions are raised by half a char height to sit at the
		// label center.
		for(int i=labels.size()-1;i>=0;i--) {
			if(i==labels.size()-1) maxvalue_y = baseline_y+corr;
			if(i==0) minvalue_y = baseline_y+corr;
			String l = labels.get(i);
			int label_x = 0;
			g2.drawString(l, label_x, baseline_y);
			baseline_y+=char_height;
		}
		g2.dispose();
		value_range_y = minvalue_y-maxvalue_y;

		image = bim;
	}


	/**
	 * get the y coordinate on the image for a certayn value
	 * @param value
	 * @return value in 0 based pixel coords
	 */
	public int getY(double value) {
		// This relies on calcImage having run, since the pixel fields are -1 before that. Values
		// at or below minvalue return early, which also keeps log mode from taking the log of
		// zero. Pixel y grows downward, hence the subtraction.
		if(value > maxvalue) return maxvalue_y;
		if(value <= minvalue) return minvalue_y;
		double d = value-minvalue;
		if(!log)
			return minvalue_y - (int)(value_range_y*(d/range));
		d = NumUtils.logN(d, logbase);
		return minvalue_y - (int)(value_range_y*(d/logrange));
	}

	public void drawCurve(DGraphics g2, Iterator<Pair<Integer, Double>> values, Integer x_start, Integer x_end) {
		drawCurve(g2, 1, values, x_start, x_end);
	}

	public void drawCurve(DGraphics g2, Iterator<Pair<Integer, Double>> values) {
		drawCurve(g2, values, null, null);
	}

	public void drawCurve(DGraphics g2, int xstep, Iterator<Pair<Integer, Double>> values) {
		drawCurve(g2, xstep, values,null,null);
	}

	public void drawCurve(DGraphics g2, int xstep, Iterator<Pair<Integer, Double>> values, Integer x_start, Integer x_end) {
		calcCurve(xstep, values, x_start, x_end, (lastx,lasty,nextx,nexty)->{
			g2.drawLine(lastx,lasty,nextx,nexty);
		});
	}

	/**
	 * receives every line segment of a calculated curve
	 */
	interface CurveUpdater {
		public void update(int lastx,int lasty,int nextx,int nexty);
	}
	/**
	 * collects the curve data without drawing anything 
	 */
	static class LineHolder implements CurveUpdater {
		Vector<Integer> x = new Vector<Integer>();
		Vector<Integer> y = new Vector<Integer>();
		boolean dense;
		public LineHolder(boolean dense) {
			this.dense = dense;
		}
		@Override
		public void update(int lastx, int lasty, int nextx, int nexty) {
			// Dense mode records the start point only for the first segment, because each next
			// segment starts where the last one ended. Otherwise every segment adds both
			// endpoints.
			if(!dense || x.size()==0) {
				x.add(lastx);
				y.add(lasty);
			}
			x.add(nextx);
			y.add(nexty);
		}
		public Pair<Vector<Integer>, Vector<Integer>> getData() {
			return Pair.create(x, y);
		}
	}
	/**
	 * does the calculation of the dense cureve data withiout drawing anything (just the pixel lines)
	 * @param values
	 * @param x_start
	 * @param x_end
	 * @return y coords for step of one starting at 0
	 */
	public Vector<Integer> getDenseLineData(Iterator<Double> values, Integer x_start, Integer x_end) {
		LineHolder lh = new LineHolder(true);
		// Starting at 0 with step 1 makes the list index equal to the x pixel, so a window keeps
		// the pixels before x_start too and ends at x_end.
		calcCurve(0, 1, values, x_start==null ? null : 0, x_end, lh);
		return lh.getData().getSecond();
	}

	/**
	 * does the calculation of the curve withiout drawing anything
	 * @param xstep step widht on x scale (between two values)
	 * @param values the iterator with x,y pairs
	 * @param x_start
	 * @param x_end
	 * @return x and y coords
	 */
	public Pair<Vector<Integer>, Vector<Integer>> getLineData(int xstep, Iterator<Pair<Integer, Double>> values,
			Integer x_start, Integer x_end) {
		LineHolder lh = new LineHolder(false);
		calcCurve(xstep, values, x_start, x_end, lh);
		return lh.getData();
	}

	public void calcCurve(int xstep, Iterator<Pair<Integer, Double>> values, Integer x_start, Integer x_end, CurveUpdater cu) {
		Integer lastY = null;
		Integer lastX = null;
		Integer lastInX = null;
		while(values.hasNext()) {
			Pair<Integer, Double> v = values.next();
			// The step scales the distance from the previous input x, added to the previous output
			// x. With xstep 1 the input x passes through unchanged.
			int x = lastX==null ?  v.getFirst() : lastX + (v.getFirst()-lastInX) * xstep;
			int nY = getY(v.getSecond());
			// A segment is kept if either end lies within [x_start, x_end]. x_end must be non-null
			// whenever x_start is.
			if(lastY!=null && (x_start==null || (lastX>=x_start && lastX<=x_end) || (x>=x_start && x<=x_end))) {
				cu.update(lastX, lastY, x, nY);
			}
			lastX=x;
			lastInX = v.getFirst();
			lastY = nY;
		}
	}
	
	public void drawCurve(DGraphics g2, int startx, int xstep, Iterator<Double> values) {
		drawCurve(g2, startx, xstep, values, null, null);
	}

	void calcCurve(int startx, int xstep, Iterator<Double> values, Integer x_start, Integer x_end, CurveUpdater cu) {
		int x = startx - xstep;
		Integer lastY = null;
		while(values.hasNext()) {
			double n = values.next();
			int nY = getY(n);
			if(lastY!=null && (x_start==null || (x>=x_start && x<=x_end) || (x+xstep>=x_start && x+xstep<=x_end))) {
				cu.update(x, lastY, x+xstep, nY);
			}
			x = x+xstep;
			lastY = nY;
		}
	}

	public Pair<Vector<Integer>, Vector<Integer>> getLineData(int startx, int xstep, Iterator<Double> values, Integer x_start, Integer x_end) {
		LineHolder lh = new LineHolder(true);
		calcCurve(startx, xstep, values, x_start, x_end, lh);
		return lh.getData();
	}

	public void drawCurve(DGraphics g2, int startx, int xstep, Iterator<Double> values, Integer x_start, Integer x_end) {
		calcCurve(startx, xstep, values, x_start, x_end, (lastx,lasty,nextx,nexty)->{
			g2.drawLine(lastx,lasty,nextx,nexty);
		});
	}

	/**
	 * This is the inverse of getY. With the log example above, a click halfway up gives 2^5 = 32.
	 * Positions beyond either end clamp to minvalue or maxvalue.
	 */
	public double getClicked(int y) {
		if(y>=minvalue_y) return minvalue;
		if(y<=maxvalue_y) return maxvalue;
		int cy = minvalue_y-y;
		// get proportional
		double diff = cy/(double)value_range_y;
		if(!log) return minvalue+range*diff;
		return minvalue+Math.pow(logbase, logrange*diff);
	}
}
