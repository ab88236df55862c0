/*
 * Checks the DGraphics implementations by drawing into in-memory images and reading pixels back.
 * ImageGraphics starts on a white image, and AwtGraphics measures fonts and can draw into an
 * outside Graphics2D.
 */
package lmu.utils.plotting;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GraphicsTest {
	static final int W = Color.white.getRGB(), B = Color.blue.getRGB();

	@Test
	void imageGraphicsDraws() {
		DGraphics g = new ImageGraphics(60, 40);
		BufferedImage im = ((ImageGraphics) g).getImage();
		assertEquals(W, im.getRGB(12, 12));
		g.setColor(Color.red);
		assertEquals(Color.red, g.getColor());
		g.fillRect(10, 10, 5, 5);
		g.setPaint(Color.blue);
		g.setStroke(new BasicStroke(3));
		g.drawLine(0, 30, 59, 30);
		g.drawRect(40, 2, 10, 10);
		g.dispose();
		assertEquals(Color.red.getRGB(), im.getRGB(12, 12));
		// The fill from x 10 with width 5 covers columns 10 to 14, so 16 stays white.
		assertEquals(W, im.getRGB(16, 12));
		// A 3-pixel stroke centered on row 30 also covers rows 29 and 31.
		assertEquals(B, im.getRGB(30, 29));
		assertEquals(B, im.getRGB(30, 31));
		assertEquals(B, im.getRGB(40, 7));
		// drawRect paints only the outline, so the inside stays white.
		assertEquals(W, im.getRGB(45, 7));
		// Resizing replaces the image with a new white one.
		g.setSize(5, 5);
		assertNotSame(im, ((ImageGraphics) g).getImage());
		assertEquals(W, ((ImageGraphics) g).getImage().getRGB(2, 2));
	}

	@Test
	void awtGraphicsFontsAndText() {
		AwtGraphics g = new AwtGraphics();
		g.setSize(200, 60);
		g.setFont(null, 10);
		int h = g.getFontHeight();
		g.setFont(null, 30);
		assertTrue(g.getFontHeight() > h);
		String s = "a long line of text";
		assertTrue(g.getTextWidth(s) > g.getTextWidth("ab"));
		assertTrue(g.getTextWidth(s) > g.getFontHeight());
		g.setFont("Serif", 20);
		// A null family keeps the current family, Serif, and changes only the size.
		g.setFont(null, 12);
		assertEquals("Serif", g.g2.getFont().getName());
		assertEquals(12, g.g2.getFont().getSize());
		g.setColor(Color.black);
		g.drawString("XX", 5, 40);
		int dark = 0;
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 60; y++)
				if (g.getImage().getRGB(x, y) == Color.black.getRGB()) dark++;
		assertTrue(dark > 5);

		BufferedImage ext = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		AwtGraphics w = new AwtGraphics(ext.createGraphics());
		w.setColor(Color.blue);
		w.fillRect(0, 0, 5, 5);
		assertEquals(B, ext.getRGB(2, 2));
		// When wrapping an outside Graphics2D, it has no image of its own.
		assertNull(w.getImage());
	}
}
