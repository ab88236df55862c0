package lmu.utils.plotting;

import java.awt.image.BufferedImage;

import lmu.utils.Rplot;
import lmu.utils.Rsession;

/**
 * A plot configuration with its own R session: elements are created with it, getImage draws them.
 */
public class PlotCreator extends Rplot.RPlotConfiguration {
	Rsession session = new Rsession();
	int width = 800;
	int height = 600;

	public BufferedImage getImage() {
		return Rplot.getImage(session, this, width, height);
	}

	public void destroy() {
		session.destroy();
	}
}
