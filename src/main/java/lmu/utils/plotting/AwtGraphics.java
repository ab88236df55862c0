/*
 * Adapts the DGraphics drawing interface to a standard Graphics2D, either one passed in or one
 * created over a fresh white BufferedImage by setSize. Every drawing, color, stroke and paint call
 * is forwarded to g2, so g2 must be set (by the constructor or setSize) before any other method.
 * Text sizes are measured through ImageUtils against g2's current font.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import lmu.utils.ImageUtils;

/**
 * A drawing system instance using the standard {@link Graphics2D}.
 *
 */
public class AwtGraphics implements DGraphics {

	public Graphics2D g2;
	Font font;
	
	/**
	 * Stays null unless setSize was called, so getImage returns null for an instance wrapping an
	 * external Graphics2D.
	 */
	BufferedImage bim=null;
	
	/**
	 * Create an empty instance (a setSize call is necessary).
	 */
	public AwtGraphics() {	}
	
	/**
	 * Store the g2 for later references
	 * @param g
	 */
	public AwtGraphics(Graphics2D g) {
		g2=g;
	}

	/**
	 * Create a default image ready for drawing.
	 */
	@Override
	public void setSize(int width, int height) {
		// Each call replaces the image and graphics, discarding earlier drawing; the old g2 is not
		// disposed here.
		bim=ImageUtils.getWhiteImage(width, height);
		g2=bim.createGraphics();
	}

	@Override
	public Color getColor() {
		return g2.getColor();
	}
	
	public BufferedImage getImage() {
		return bim;
	}

	@Override
	public void setFont(String name, int height) {
		// Starts from the font set by an earlier call, or from g2's font on the first call.
		Font f = font!=null?font:g2.getFont();
		// Font.getFont(String) looks the name up as a system property, so an ordinary family name
		// usually yields null and the next line builds a plain font of that name and size instead.
		f=name==null?f:Font.getFont(name);
		if(f==null) font=new Font(name,Font.PLAIN, height);
		else		font=f.deriveFont((float)height);
		g2.setFont(font);
	}

	@Override
	public void setColor(Color c) {
		g2.setColor(c);		
	}
	
	@Override
	public void drawString(String s, int x, int y) {
		g2.drawString(s, x, y);
	}
	
	@Override
	public int getFontHeight() {
		// Takes the second component of the measured size of "a" as the line height.
		return ImageUtils.getDrawnTextDimension(g2, "a").getSecond();
	}

	@Override
	public void drawLine(int startx, int starty, int endx, int endy) {
		g2.drawLine(startx, starty, endx, endy);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		g2.fillRect(x, y, width, height);
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		g2.drawRect(x, y, width, height);
	}

	@Override
	public void dispose() {
		g2.dispose();
	}

	@Override
	public int getTextWidth(String text) {
		return ImageUtils.getDrawnTextDimension(g2, text).getFirst();
	}

	@Override
	public void setStroke(Stroke stroke) {
		g2.setStroke(stroke);
	}

	@Override
	public void setPaint(Paint paint) {
		g2.setPaint(paint);
	}

}
