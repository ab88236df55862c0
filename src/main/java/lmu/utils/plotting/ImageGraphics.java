/*
 * Graphics target that draws into an in-memory white image created by setSize.
 */
package lmu.utils.plotting;

import java.awt.image.BufferedImage;

import lmu.utils.ImageUtils;

public class ImageGraphics extends AwtGraphics{
	BufferedImage bim;
	
	public ImageGraphics(){
		super(null);
	}
	
	public ImageGraphics(int width, int height){
		this();
		this.setSize(width,height);
	}

	/**
	 * Each call replaces the image and its Graphics2D, dropping earlier drawing.
	 */
	@Override
	public void setSize(int width, int height){
		bim = ImageUtils.getWhiteImage(width, height);
		g2 = bim.createGraphics();
	}
	
	/**
	 * Stays null until setSize has run.
	 */
	@Override
	public BufferedImage getImage(){
		return bim;
	}
}
