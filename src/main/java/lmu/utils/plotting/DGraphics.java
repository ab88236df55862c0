/*
 * Drawing surface used by the plotting code: it is sized and given font, colour, stroke and paint,
 * then draws text, lines and rectangles in integer pixel coordinates, measures text and is
 * disposed when done.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * The drawing calls the plots use, whatever draws them.
 */
public interface DGraphics {
	public void setSize(int width, int height);

	public Color getColor();

	public void setFont(String name, int height);

	public void setColor(Color c);

	public void drawString(String s, int x, int y);

	public int getFontHeight();

	public void drawLine(int startx, int starty, int endx, int endy);

	public void fillRect(int x, int y, int width, int height);

	public void drawRect(int x, int y, int width, int height);

	public void dispose();

	public int getTextWidth(String text);

	public void setStroke(Stroke stroke);

	public void setPaint(Paint paint);
}
