/*
 * Contract for a stack of headered picture panes sharing one zoomable length: it creates, adds,
 * hides and removes region and data panes, holds the zoom converter, updates and combines their
 * images, and saves to or restores from an XML element.
 */
package lmu.utils.plotting;

import java.awt.image.BufferedImage;

import org.jdom2.Element;

public interface ZoomedMultiPicPlane {
	public ZoomedCoordinateConverter getZoomedConverter();

	public void setZoomedConverter(ZoomedCoordinateConverter zoom_converter);

	public void reset(int newlength);

	public void addInfo(HeaderedPicturePane hpp);

	public void update();

	public void update(boolean force);

	public BufferedImage getCombinedImage();

	public RegionPicturePane createRegionPane(String name);

	public RegionPicturePane createRegionPane(String name, Object userObject);

	public DataPicturePane createDataPane(String name);

	public DataPicturePane createDataPane(String name, Object userObject);

	public RegionPicturePane addRegionPane(RegionPicturePane rpp);

	public DataPicturePane addDataPane(DataPicturePane dpp);

	public Element getSerializedXML();

	public void init(Element e);

	public void removePane(String key);

	public void setHidden(HeaderedPicturePane pane, boolean b);
}
