/*
 * Shows two image scroll panes side by side in a horizontal split, with a header image on the left
 * and a data image on the right, and keeps their vertical scrolling in step. The pane registers
 * itself as change listener on both viewports, and stateChanged copies the moved viewport's y
 * position to the other one. Images and slicers are set in pairs, after which the divider is moved
 * to the header width. Registered ContentInfoListeners hear about content changes and mouse
 * clicks, and the pane can export the data image, the header image or both joined together.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lmu.utils.ImageUtils;

public class  HeaderedPicturePane extends JSplitPane implements  ChangeListener{
	Object userObject = null;
	String name;
	public ImageScrollPane header_pane;
	protected ImageScrollPane data_pane;
	/**
	 * Last highlight column in data-panel pixels, or null when none is set.
	 */
	Integer highlightX = null;
	/**
	 * Calls updateUI on the data panel, then stores x even when it is null, so null clears the
	 * stored position without drawing anything. For a non-null x, a dark gray vertical line is
	 * painted directly on the panel's current Graphics over the full slicer height.
	 */
	public void drawHighLight(Integer x) {
		data_pane.getPanel().updateUI();
		this.highlightX = x;
		if(null == x)
			return;
		Graphics2D g = (Graphics2D)data_pane.getPanel().getGraphics();
		g.setColor(Color.DARK_GRAY);
		g.drawLine(highlightX, 0, highlightX, data_pane.getSlicerHeight());
		g.dispose();
	}
	public interface ContentInfoListener{
		public void contentChanged(HeaderedPicturePane pane);
		public void mouseClickedOnPane(HeaderedPicturePane hpp, MouseEvent e);
	}
	
	Vector<ContentInfoListener> listeners = new Vector<ContentInfoListener>();
	public void addListener(ContentInfoListener ccl){
		listeners.add(ccl);
	}
	public void removeListener(ContentInfoListener ccl){
		listeners.remove(ccl);
	}
	/**
	 * Mouse clicks and content changes go to separate listener methods, each delivered to every
	 * listener in registration order.
	 */
	public void notifyListeners(MouseEvent e){
		for(ContentInfoListener ccl: listeners)
			ccl.mouseClickedOnPane(this, e);
	}
	public void notifyListeners(){
		for(ContentInfoListener ccl: listeners)
			ccl.contentChanged(this);
	}
	
	@Override
	public String toString(){
		return "hpp: "+name+" ::"+super.toString();
	}
	
	public void setObject(Object o){
		userObject = o;
	}
	public Object getUserObject(){
		return userObject;
	}
	
	@Override
	public String getName(){
		return name;
	}
	
	
	public void setMenuBar(JMenuBar jb){
		
	}
	/**
	 * Moving the divider to the header's slicer width shows the whole header next to the data.
	 */
	public void setSlicers(SliceImageDrawer sid1, SliceImageDrawer sid2){
		this.header_pane.setSlicer(sid1);
		this.data_pane.setSlicer(sid2);
		this.setDividerLocation(header_pane.getSlicerWidth());
	}
	
	public void setImages(BufferedImage h, BufferedImage data){
		this.header_pane.setImage(h);
		this.data_pane.setImage(data);
		this.setDividerLocation(header_pane.getSlicerWidth());
	}
	
	
	public Dimension getPictureDimension(){
		return new Dimension(this.getDataWidth(), this.getPictureHeight() );
	}
	
	public int getHeaderWidth(){
		return this.header_pane.getSlicerWidth();
	}
	public int getDataWidth(){
		return this.data_pane == null ? 0 : this.data_pane.getSlicerWidth();
	}
	
	public int getImageWidth(){return this.getDataWidth();}
	public int getImageHeight(){return this.getPictureHeight();}
	
	/**
	 * Adds a constant 40 to the header and data widths. Example: a header of 100 and data of 300
	 * give 440.
	 */
	public int getPictureWidth(){
		return 40+this.getHeaderWidth()+this.getDataWidth();
	}
	/**
	 * The height is taken from the header pane's maximum size alone and also serves as the data
	 * image height in getPictureDimension.
	 */
	public int getPictureHeight(){
		return (int) header_pane.getMaximumSize().getHeight();
	}
	
	public BufferedImage getDataImage(){
		this.getPictureHeight();
		this.getHeaderWidth();
		this.getDataWidth();
		return this.data_pane.getFullImage();
	}
	
	public BufferedImage getHeaderImage(){
		this.getPictureHeight();
		this.getDataWidth();
		return this.header_pane.getFullImage();
	}
	
	/**
	 * Fits the header's full image into an image header_width wide and as tall as the header
	 * slicer, then joins it with the data image through ImageUtils.concat.
	 */
	public BufferedImage getConcatImage(int header_width){
		BufferedImage bim = ImageUtils.getInsetImage(
				header_width, 
				this.header_pane.getSlicerHeight(), 
				header_pane.getFullImage());
		return ImageUtils.concat(bim, this.data_pane.getFullImage());
	}
	public HeaderedPicturePane(String name){
		this(name, null);
	}
	
	public HeaderedPicturePane(String name, Object o){
		super(JSplitPane.HORIZONTAL_SPLIT);
		this.setObject(o);
		this.name = name;
		header_pane = new ImageScrollPane();
		header_pane.getViewport().addChangeListener(this);
		data_pane = new ImageScrollPane();
		data_pane.getViewport().addChangeListener(this);
		this.setLeftComponent(header_pane);
		this.setRightComponent(data_pane);
	}
	
	/**
	 * The width is the sum of both panes' maximum widths, and the height is the header's maximum
	 * height less 10.
	 */
	public Dimension getMaxFrameDimension(){
		Dimension d1 = this.header_pane.getMaximumSize(), d2 = this.data_pane.getMaximumSize();
		return new Dimension((int)(d1.getWidth()+d2.getWidth()), (int)d1.getHeight()-10);
	}
	
	/**
	 * Only the vertical position is shared: the other viewport keeps its own x and takes the
	 * source's y, so horizontal scrolling in the data pane leaves the header in place.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		JViewport vp = (JViewport)e.getSource();
		JViewport target = this.header_pane.getViewport() == vp ? this.data_pane.getViewport() : this.header_pane.getViewport();
		double y = vp.getViewPosition().getY();
		double x = target.getViewPosition().getX();
		target.setViewPosition(new Point((int)x,(int)y));
	}
	
	/**
	 * Returns the data pane's horizontal scroll offset only when asked about that pane's viewport,
	 * and null for any other.
	 */
	public Integer getDataX(JViewport jv){
		if(jv != this.data_pane.getViewport())
			return null;
		return (int)this.data_pane.getViewport().getViewPosition().getX();
	}
	
	/**
	 * Changes only the horizontal position and keeps the current vertical offset.
	 */
	public void scrollDataToX(int x){
		this.data_pane.getViewport().setViewPosition(new Point(x,(int)this.data_pane.getViewport().getViewPosition().getY()));
	}
}
