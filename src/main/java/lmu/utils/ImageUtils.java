package lmu.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImageUtils {

	public static BufferedImage getImage(int width, int height, Color c) {
		BufferedImage bim = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bim.createGraphics();
		g2.setColor(c);
		g2.fillRect(0, 0, width, height);
		g2.dispose();
		return bim;
	}

	public static BufferedImage getWhiteImage(int width, int height) {
		return getImage(width, height, Color.WHITE);
	}

	/**
	 * (width, height) of the text's bounds in the current font of g (g null: the default font).
	 */
	public static Pair<Integer, Integer> getDrawnTextDimension(Graphics2D g, String text) {
		if (g == null)
			return getDrawnTextDimension((Font) null, -1, text);
		Rectangle2D r = g.getFontMetrics().getStringBounds(text, g);
		return Pair.create((int) r.getWidth(), (int) r.getHeight());
	}

	public static Pair<Integer, Integer> getDrawnTextDimension(Font f, int size, String text) {
		return getDrawnTextDimension(f, size, Collections.singleton(text).iterator(), 0);
	}

	public static Pair<Integer, Integer> getDrawnTextDimension(Font f, int size, Collection<String> labels) {
		return getDrawnTextDimension(f, size, labels.iterator(), 0);
	}

	/**
	 * Width of the widest text and height of all texts stacked with space pixels between them. A null
	 * font is the default font, a size &lt;= 0 keeps the font's size.
	 */
	public static Pair<Integer, Integer> getDrawnTextDimension(Font f, int size, Iterator<String> texts, int space) {
		Graphics2D g2 = getWhiteImage(1, 1).createGraphics();
		if (f != null)
			g2.setFont(f);
		if (size > 0)
			g2.setFont(g2.getFont().deriveFont((float) size));
		int width = 0, height = -space;
		while (texts.hasNext()) {
			Pair<Integer, Integer> d = getDrawnTextDimension(g2, texts.next());
			width = Math.max(width, d.getFirst());
			height += d.getSecond() + space;
		}
		g2.dispose();
		return Pair.create(width, Math.max(0, height));
	}

	/**
	 * White image of width x height with im drawn at its top left corner (cut if larger).
	 */
	public static BufferedImage getInsetImage(int width, int height, BufferedImage im) {
		BufferedImage bim = getWhiteImage(width, height);
		Graphics2D g2 = bim.createGraphics();
		g2.drawImage(im, 0, 0, null);
		g2.dispose();
		return bim;
	}

	/**
	 * left and right side by side, top aligned, on white.
	 */
	public static BufferedImage concat(BufferedImage left, BufferedImage right) {
		BufferedImage bim = getWhiteImage(left.getWidth() + right.getWidth(), Math.max(left.getHeight(), right.getHeight()));
		Graphics2D g2 = bim.createGraphics();
		g2.drawImage(left, 0, 0, null);
		g2.drawImage(right, left.getWidth(), 0, null);
		g2.dispose();
		return bim;
	}

	/**
	 * Writes the image as PNG.
	 */
	public static void saveImage(BufferedImage bim, File f) {
		try {
			ImageIO.write(bim, "png", f);
		} catch (IOException e) {
			throw new RuntimeException("cannot save image to " + f + ": " + e.getMessage(), e);
		}
	}

	public static class ImagePanel extends JPanel {
		BufferedImage bim;

		public ImagePanel(BufferedImage bim) {
			this.bim = bim;
			setPreferredSize(new Dimension(bim.getWidth(), bim.getHeight()));
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.drawImage(bim, 0, 0, this);
		}
	}
}
