package lmu.utils.plotting;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * An image that paints any part of itself on demand.
 */
public interface SliceImageDrawer {
	/**
	 * Paints the part between the corners (x1,y1) and (x2,y2) at its own place in image coordinates.
	 */
	public void paintSlice(Graphics g, int x1, int y1, int x2, int y2, ImageObserver obs);

	public int getImageWidth();

	public int getImageHeight();
}
