package lmu.utils.plotting;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.jdom2.Element;

/**
 * frame wrapping an AbstractZoomedMultiPicPlane
 * to be used as class member or base class, 
 * as it embeds a managing of the PicturePanes.
 *  
 * */

public class ZoomedMultiPicPlaneFrame extends JFrame implements ZoomedMultiPicPlane {
	/**
	 * Almost every interface method is passed through to this plane.
	 */
	AbstractZoomedMultiPicPlane zpp=null;
	
	public ZoomedMultiPicPlaneFrame(int width) {
		// The plane is created with this frame as its owner.
		zpp=new AbstractZoomedMultiPicPlane(null, this,  width);		
	}
	
	public ZoomedMultiPicPlaneFrame(AbstractZoomedMultiPicPlane ampp) {
		zpp=ampp;
		// An existing plane is rebound so that it refers to this frame.
		zpp._frame=this;
	}
	
	
	
	@Override
	public ZoomedCoordinateConverter getZoomedConverter() {
		return zpp.getZoomedConverter();
	}

	@Override
	public void reset(int nlength) {
	    zpp.reset(nlength);	
	}

	@Override
	public void addInfo(HeaderedPicturePane hpp) {
		zpp.addInfo(hpp);		
	}

	@Override
	public void update(boolean force) {
		zpp.update(force);
		
	}

	@Override
	public void update() {
		zpp.update();
	}

	@Override
	public BufferedImage getCombinedImage() {
		return zpp.getCombinedImage();
	}

	@Override
	public void setZoomedConverter(ZoomedCoordinateConverter zoom_converter) {
		zpp.setZoomedConverter(zoom_converter);		
	}

	@Override
	public RegionPicturePane createRegionPane(String name) {
		return zpp.createRegionPane(name);
	}

	@Override
	public RegionPicturePane createRegionPane(String name, Object userObject) {
		return zpp.createRegionPane(name,userObject);
	}

	@Override
	public DataPicturePane createDataPane(String name) {
		return zpp.createDataPane(name);
	}

	@Override
	public DataPicturePane createDataPane(String name, Object userObject) {
		return zpp.createDataPane(name,userObject);
	}

	@Override
	public RegionPicturePane addRegionPane(RegionPicturePane rpp) {
		return zpp.addRegionPane(rpp);
	}

	@Override
	public DataPicturePane addDataPane(DataPicturePane dpp) {
		return zpp.addDataPane(dpp);
	}
	
	@Override
	public void setPreferredSize(Dimension d) {
	  super.setPreferredSize(d);
	  System.out.println("\n\n\nset pref size to : "+d+"\n\n");
	  // The plane receives the same size, so its layout follows the frame; it caps the height at
	  // that of its panes.
	  zpp.setPreferredSize(d);
	}

	@Override
	public Element getSerializedXML() {
		return zpp.getSerializedXML();
	}

	@Override
	public void init(Element e) {
		zpp.init(e);
	}
	
	public void setAutoSize() {
		Dimension screend=Toolkit.getDefaultToolkit().getScreenSize();
		// This leaves a 50-pixel margin to the screen in each direction.
		setAutoSize((int)screend.getWidth()-50, (int)screend.getHeight()-50);
	}
	
	public void setAutoSize(int maxx,int maxy) {
		// The maximum size that update() sets is the content size; a frame without one fits its
		// preferred size.
		Dimension maxsize=isMaximumSizeSet() ? getMaximumSize() : getPreferredSize();
		// compute auto scale
		int prefmax_x=(int)maxsize.getWidth()+30,prefmax_y=(int)maxsize.getHeight()+50;
		setSize(Math.min(prefmax_x,maxx),Math.min(prefmax_y,maxy));
	}
	
	@Override
	public void removePane(String key) {
		zpp.removePane(key);
	}

	@Override
	public void setHidden(HeaderedPicturePane pane, boolean b) {
		zpp.setHidden(pane, b);
	}

}
