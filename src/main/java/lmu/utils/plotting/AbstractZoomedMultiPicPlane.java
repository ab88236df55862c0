/*
 * Adds a zoom layer to the multi-pane plane. Region and data panes added by callers are kept as
 * originals, with their display order in order_save; while a converter is set, update builds
 * zoomed copies of them and the base plane shows those copies instead. A rebuild clears the base
 * plane, adds the copies in saved order and restores each hidden flag by position. Added panes
 * must match the current data width, which reset changes. getSerializedXML writes the visible
 * current panes, and init reads such XML back.
 */
package lmu.utils.plotting;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import lmu.utils.DataAggregator;
import lmu.utils.LogConfig;
import lmu.utils.XMLUtils;

import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

public class AbstractZoomedMultiPicPlane  extends AbstractMultiPicPlane implements ZoomedMultiPicPlane
{
	Logger log = LogConfig.getLogger(); 
	int data_width = 0;
	int zoomed_data_width = -1;
	ZoomedCoordinateConverter zoom_converter = null;

	Vector<RegionPicturePane> regions = new Vector<RegionPicturePane>();
	Vector<DataPicturePane> datas = new Vector<DataPicturePane>();

	Vector<HeaderedPicturePane> order_save = new Vector<HeaderedPicturePane>();

	DataAggregator.TYPE default_aggreg_type = DataAggregator.TYPE.MAX; 

	/**
	 * The base constructor takes the frame first, so the two window arguments are swapped on the
	 * way up. A converter of the given width is always installed.
	 */
	public AbstractZoomedMultiPicPlane(JInternalFrame jif, JFrame jframe,int data_width)
	{
		super(jframe, jif);
		this.data_width = data_width;
		setZoomedConverter( new ZoomedCoordinateConverter(data_width)); 
	}

	/**
	 * Empties the displayed and the original panes and resets the converter to the new length.
	 * Later add* calls accept only panes of the new width.
	 */
	@Override
	public void reset(int newlength)
	{
		super.clear(); 
		regions.clear();
		datas.clear();
		order_save.clear();
		if(zoom_converter!=null) zoom_converter.reset(newlength);
		this.data_width = newlength; 
	}
	@Override
	public void setZoomedConverter(ZoomedCoordinateConverter zoom_converter )
	{
		this.zoom_converter = zoom_converter;
	}
	/**
	 * Maps each original in order_save to the zoomed copy at the same index in zoomed_regions or
	 * zoomed_datas. Without a converter the originals are returned as they are.
	 */
	Vector<HeaderedPicturePane> getCurrentInfos()
	{
		if(zoom_converter == null) return order_save;
		else
		{
			Vector<HeaderedPicturePane> rv = new Vector<HeaderedPicturePane>();
			int idx = 0; 
			while(idx<order_save.size())
			{
				Object o = order_save.get(idx++);
				
				boolean got = false; 
				for(int i=0; !got && i<regions.size();i++)
				{
					if(o==regions.get(i))
					{
						rv.add( zoomed_regions.get(i));
						got= true;
						break;
					}
				}
				for(int i=0; !got && i<datas.size();i++)
				{
					if(o==datas.get(i))
					{
						rv.add( zoomed_datas.get(i));
						got= true;
						break;
					}
				}
			}
			return rv; 
		}
	}

	@Override
	public void update()
	{
		update(false);
	}
	/**
	 * Rebuilds the zoomed copies only when forced, when the converter is out of date or when a pane
	 * has no zoomed copy yet. Otherwise this is a plain relayout.
	 */
	@Override
	public void update(boolean force)
	{
		if( ! force )
		{
			// && binds tighter than ||, so a plain relayout happens when there is no converter, or
			// when it is up to date and every original already has a copy.
			if( zoom_converter==null || zoom_converter.isUp2Date() && zoomed_regions.size()==regions.size() && zoomed_datas.size()==datas.size() )
			{
				super.update();
				return;
			}
		}
			if(zoom_converter!=null)
				zoom_converter.update();

			Vector<Boolean> hiddens = new Vector<Boolean>();
			// Hidden flags are copied before super.clear empties them, so they can be restored by
			// position after the rebuild.
			hiddens.addAll( hidden); 
			super.clear();
			zoomed_regions.clear();
			zoomed_datas.clear();
			zoomed_data_width = zoom_converter ==null ?data_width :  zoom_converter.getZoomedLength();
			log.debug("update zooming...in length: %d zoomed lenght: %d\n", data_width, zoomed_data_width); 
			if(zoom_converter!=null)
			for(RegionPicturePane rpp: regions)
			{
				zoomed_regions.add( new RegionPicturePane(rpp, zoom_converter));
			}
			if(zoom_converter!=null)
			for(DataPicturePane dpp: datas)
			{
				System.out.printf("add zoom conv to data: %s\n", zoom_converter.getZoomedLength()); 
				zoomed_datas.add( new DataPicturePane(dpp, zoom_converter, default_aggreg_type));
			}
				
			for(RegionPicturePane rpp : zoomed_regions)
			{
				rpp.update();
				log.debug("updated : "+rpp.name+ " dim: "  + rpp.getPictureDimension()); 
			}
			for(DataPicturePane dpp : zoomed_datas)
			{
				dpp.update();
			}

			// how much is missing?
			int missing = zoomed_regions.size() + zoomed_datas.size();

			Vector<HeaderedPicturePane> vhpp = getCurrentInfos();
			int idx =0;
			for(HeaderedPicturePane hpp : vhpp)
			{
				// Calls the base addInfo directly so the copies do not enter order_save, which
				// holds only originals.
				super.addInfo( hpp); 
				if( hiddens.get(idx++)) setHidden(hpp,true); 
			}
			super.update();
	}
	public RegionPicturePane addRegionPane(RegionPicturePane rp)
	{
		// A pane whose width differs from data_width is rejected with a RuntimeException.
		if(rp.getDataWidth()!=this.data_width)
		{
			throw new RuntimeException("invalid length of region plane, expected "+data_width+" got "+ rp.getDataWidth()); 
		}
		addInfo(rp);
		regions.add(rp); 
		return rp; 
	}
	@Override
	public RegionPicturePane createRegionPane(String name)
	{
		return createRegionPane( name, null);
	}
	@Override
	public RegionPicturePane createRegionPane(String name, Object userObject)
	{
		return addRegionPane( new RegionPicturePane(name, data_width, userObject));
	}
	@Override
	public DataPicturePane createDataPane(String name)
	{
		return createDataPane( name, null); 
	}
	@Override
	public DataPicturePane addDataPane(DataPicturePane dp)
	{
		if(dp.getDataWidth()!=this.data_width)
		{
			throw new RuntimeException("invalid length of data plane, expected "+data_width+" got "+ dp.getDataWidth()); 
		}
		addInfo(dp);
		datas.add(dp); 
		return dp; 
	}

	
	@Override
	public DataPicturePane createDataPane(String name, Object userObject)
	{
		DataPicturePane dp = new DataPicturePane( name, data_width);
		dp.setObject(userObject); 
		return addDataPane( dp);
	}
	/**
	 * Also drops the pane from the panes a rebuild shows.
	 */
	@Override
	public void removePane(String name)
	{
		super.removePane(name);
		order_save.removeIf(hpp->hpp.name.equals(name));
	}
	@Override
	public void addInfo(HeaderedPicturePane hpp)
	{
		order_save.add(hpp); 
		super.addInfo( hpp); 
	}
	public Element getSerializedXML()
	{
		Element root = new Element("frame"); 
		// The width written is the zoomed width while a converter exists, since the written panes
		// are the zoomed copies.
		root.setAttribute("width", ""+ (zoom_converter==null ? data_width : zoomed_data_width)); 


		int idx =0;
		for(HeaderedPicturePane hpp : getCurrentInfos())
		{
			// Hidden flags are matched by position, so the base plane's panes must follow
			// getCurrentInfos order, which a rebuild leaves them in.
			if( hidden.get(idx++)) continue; 
			if(hpp instanceof RegionPicturePane)
			{
				root.addContent( ((RegionPicturePane)hpp).getSerializedXML());
			}
			if(hpp instanceof DataPicturePane)
			{
				root.addContent( ((DataPicturePane)hpp).getSerializedXML());
			}
		}
		return root;
	}
	public void init(Element root)
	{
		// Panes read here are added as originals. The closing update rebuilds because the new
		// originals have no zoomed copies yet.
		this.data_width = XMLUtils.getIntAttrib( root, "width", null);

		for(Element e : XMLUtils.getChildren(root))
		{
			if(e.getName().equals("regionpane"))
			{
				RegionPicturePane rpp=new RegionPicturePane( e );
				addInfo( rpp);
				regions.add( rpp);
			}
			else if(e.getName().equals("datapane"))
			{
				DataPicturePane dpp= new DataPicturePane( e );
				addInfo( dpp);
				datas.add( dpp);
			}
			else log.warn("unknown elem: "+e.getName()); 
		}
		update();
	}

	/**
	 * Index-aligned with regions and datas, which getCurrentInfos depends on.
	 */
	Vector<RegionPicturePane> zoomed_regions = new Vector<RegionPicturePane>();
	Vector<DataPicturePane> zoomed_datas= new Vector<DataPicturePane>();

	public ZoomedCoordinateConverter getZoomedConverter()
	{
		return zoom_converter ;
	}
}
