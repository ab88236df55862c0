package lmu.utils.plotting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import lmu.utils.ExceptionManager;
import lmu.utils.FRuntimeException;
import lmu.utils.LogConfig;
import lmu.utils.Pair;
import lmu.utils.Region1D;
import lmu.utils.RegionMapper;
import lmu.utils.RegionVector;

import org.apache.logging.log4j.Logger;

/**
 * class to build a mapping between original coordinates and normalized (zoomed) coordinates
 * 
 * you register "Region1D" for different normalization settings (either defaults or specific ones for specific regions)
 * 
 * there are default zoom settings available, as well as zoomsettings for categories (paths) and specific regions (objects)
 * 
 * Softfacts: if you remove a region or change a regions parameters or change the settings for a category (associated to the region), this only triggers an invalidation. 
 * The whole stuff is only updated if you call update() manually  
 * 
 * if you create a ZoomedCoordinateConverter with a fixed_width or a factor, this will behave exactly as a traditional coordinate converter, 
 * i.e. this might be used whenever you want to use such a converter (with this aproach you may change parameters later though)
 * 
 *  easy example: 
 *  ZoomedCoordinateConverter zcc = new ZoomedCoordinateConverter(1000,null,800); // default setting will be fixed size 800
 *  zcc.addRegion(new Region1D(533, 645, "top"), zcc.addZoomSettings(1000, null));
 *  zcc.addRegion(new Region1D(333, 445, "middle")); // <- use defaults, i.e. fixed size 800
 *  zcc.addRegion(new Region1D(133, 245, "bottom"), zcc.addZoomSettings(null, .5)); // half the size
 *  zcc.update();
 *
 *  // now draw it, to get back (converted) coords, use 
 *  Pair<int[],int[]> zoom_mappings = zcc.getZoomMappings();
 *  zcc.getZoomedLength(); // get length after conversion
 **/


public class ZoomedCoordinateConverter {
	Logger log=LogConfig.getLogger();
	Vector<ZoomChangeListener> listeners=new Vector<ZoomChangeListener>();
	/**
	 * Mapping from each zoomed position to the smallest original position that maps onto it;
	 * update() sizes it to zoomed_length. Slots that no original position reaches keep length.
	 */
	int length=-1; // original length
	int zoomed_length=-1;    
	int zoomed2_start[]=null; // length will be zoomed length    
	int zoomed2_end[]=null;   // end of feature on input scale that is "condensed" to that point (starting at 0)
	


	/**
	 * This initializer calls invalidate(), which iterates listeners, so listeners must stay
	 * declared above it.
	 */
	ZoomSettings default_zoom=new ZoomSettings(this);
	HashMap<Object,ZoomSettings> category2zoom=new HashMap<Object,ZoomSettings>();
	Vector<Region1D> registered_regions=new Vector<Region1D>(),indexed_regions=new Vector<Region1D>();
	Vector<Object[]> region2_categories=new Vector<Object[]>();
	// parallel arrays for savety lookup
	Vector<ZoomSettings> region2_zoom=new Vector<ZoomSettings>();         // null -> no specific settings for this region => use default or category
	
	/**
	 * saves information about one region in the zoomed image
	 * 
	 */
	
	
	Vector<ZoomRegionSet> zoomed_regions=new Vector<ZoomRegionSet>();
	Vector<Region1D<ZoomRegionSet>> original2zoomed_regions=new Vector<Region1D<ZoomRegionSet>>();
	

	public String getCategoryInfo() {
		return ""+category2zoom;
	}
	
	
	public int getZoomedLength() {
		if (!up2date) throw new RuntimeException("not up2date, update() first!");
		return zoomed_length;
	}
	
	
	

	public ZoomedCoordinateConverter(int original_length) {
		length=original_length;
		log.debug("length set to %d",length);
	}
	
	public int getOriginalLength() {
		return length;
	}
	
	public ZoomedCoordinateConverter(int original_length,Double default_factor,Integer default_fixed_width) {
		this(original_length);
		setDefaults(default_factor,default_fixed_width);
		
	}
	
	
	public void setDefaults(Double default_factor,Integer default_fixed_width) {
		default_zoom.set(default_fixed_width, default_factor);		
		invalidate();
	}
	
	
	public void reset(int length) {
		up2date=false;
		this.length=length;
		log.debug("length set ot : %d",length);
		registered_regions.clear();
		indexed_regions.clear();
		region2_categories.clear();
		region2_zoom.clear();
		num_removed=0;
		invalidate();
	}
	
    /**
     * Every change notifies all listeners right away, but nothing is recomputed until update() is
     * called.
     */
    void invalidate() {
	  up2date=false;
	  for (ZoomChangeListener zcl:listeners) zcl.zoomSettingsChanged();
    }
    
    public boolean isUp2Date() {
    	return up2date;
    }
	
	boolean up2date=false;
	
	
	
	/**
	 * The returned settings are not stored here; they only take effect once passed to addRegion.
	 */
	public ZoomSettings addZoomSettings(Integer width,Double factor) { return new ZoomSettings(this,width,factor);}
	
	
	public void addListener(ZoomChangeListener zcl) {
		listeners.add(zcl);
	}
	  
	public void removeListener(ZoomChangeListener zcl) {
		listeners.remove(zcl);
	}
	
	public interface ZoomChangeListener {
		public void zoomSettingsChanged();
	}
	
	
	
	public static class ZoomSettings {

		ZoomedCoordinateConverter parent=null;
		/**
		 * A fixed width is a target length for the whole region. For example, 800 over a region of
		 * length 112 gives a factor of about 7.14.
		 */
		Integer fixed_width=null;  // fixed width has priority	
		Double factor=null;        // zoomed length per unit of original length
		
		protected ZoomSettings(ZoomedCoordinateConverter parent) {
			this(parent,null,1.0);
		}
		
		protected ZoomSettings(ZoomedCoordinateConverter parent,Integer fixed_width,Double factor) {
			this.parent=parent;
			set(fixed_width, factor);
		}
		double getConversionFactor(int length) {
			if (fixed_width!=null) return (double)fixed_width/(double)length;
			return factor;
		}
		
		
		public void set(Integer fixed_width,Double factor) {
			this.fixed_width=fixed_width;
			// Giving a fixed width clears the factor, so at most one of the two is set.
			this.factor=(fixed_width==null) ? factor : null;
			parent.invalidate();
		}
		
		public void setFixedWidth(int w) {
			set(w,null);
		}
		
		public void setFactor(double d) {
			set(null,d);
		}
		
		
		public String toString() {
			return String.format("fixed: %s factor: %s",fixed_width,factor);
		}
	}
	
	
	public ZoomSettings addCategory(Object category,Double factor,Integer fixed_width) {
		ZoomSettings rv=category2zoom.get(category);
		if (rv==null) category2zoom.put(category,rv=new ZoomSettings(this,fixed_width,factor));
		// An existing category keeps its settings object, so holders of the returned reference see
		// the new values.
		rv.set(fixed_width, factor); // update
		invalidate();
		return rv;
	}
	
	
	public void addRegion(Region1D region,Object... categories) {
		addRegion(region,null,categories);
	}
	
	int num_removed=0;
	public void removeRegion(Region1D region) {
		int idx=Region1D.getIndex(region, null, registered_regions, true);
		// Entries are nulled instead of removed because every vector here is indexed by the
		// position stored in indexed_regions.
		registered_regions.set(idx,null); // <- to keep the indexing of all the other vectors !!!
		num_removed++;
		invalidate();
		if (num_removed>=100) {
			System.err.printf("TOBIAS wanted to make the lists shorter here: %s!!!\n",ExceptionManager.getCallerInfo(1));
		}
	}
	
	
	public void addRegion(Region1D region,ZoomSettings zoomsetting,Object... categories) {
		// The copy carries its position in the parallel vectors as its object. All four vectors
		// must always grow together.
		indexed_regions.add(new Region1D(region.getX1(),region.getX2(),indexed_regions.size()));
		registered_regions.add(region);
		region2_zoom.add(zoomsetting);
		region2_categories.add(categories);
		invalidate();
	}
	
	
	void check_zoomed_coordinate(int zoomed_coordinate) {
		if (!up2date) throw new RuntimeException("not up2date, update first!");
		if (zoomed_coordinate<0 || zoomed_coordinate>=this.zoomed_length) throw new RuntimeException("invalid zoomed coordinate requested: "+zoomed_coordinate+" zoomed length is : "+zoomed_length);
		
	}
	
	
	public Pair<Integer,Integer> getOriginalCoordinates(int zoomed_coordinate) {
		check_zoomed_coordinate(zoomed_coordinate);
		return Pair.create(zoomed2_start[zoomed_coordinate], zoomed2_end[zoomed_coordinate]);
	}
	
	
	public HashSet<Region1D> getRegionsAtZoomedPosition(int zoomed_coordinate) {
		check_zoomed_coordinate(zoomed_coordinate);
		int idx=RegionMapper.getFirstNotSmallerV(zoomed_coordinate,zoomed_regions,false);
		return (HashSet<Region1D>)zoomed_regions.get(idx).getObject();
	}
	
	// adds the gap before hr (if any) and hr itself, or the rest up to length if hr is null; returns the new last position
	int addZoomRegionSet(int lastpos,Region1D<HashSet> hr) {
		if (hr==null) {
			// add remaining non-zoomed
			addZoomRegionSet(new ZoomRegionSet(zoomed_length, lastpos, length, null));
			return length;
		} else {
			HashSet<Region1D> annots=hr.getObject();
			if (hr.getX1()>lastpos) addZoomRegionSet(new ZoomRegionSet(zoomed_length,lastpos,hr.getX1(),null));
			addZoomRegionSet(new ZoomRegionSet(zoomed_length,hr.getX1(),hr.getX2(),annots));
			return hr.getX2();
		}
	}
	
	
	
	void addZoomRegionSet(ZoomRegionSet zrs) {
		log.debug("will add zoom region set: "+zrs);
		// Each set starts at the previous set's zoomed end, so sets must be added in ascending
		// original order.
		zoomed_length=zrs.getZoomedEnd();
		zoomed_regions.add(zrs);
		original2zoomed_regions.add(new Region1D(zrs.in_x1,zrs.in_x2,zrs));
	}

	
	public RegionVector getConvertedRegVec(RegionVector irv) {
		RegionVector rv=new RegionVector(irv.getObject());
		for (Region1D r:irv.getRegions()) {
			rv.addRegion(getConvertedRegion(r));
		}
		return rv; 
	}
	
	public Region1D getConvertedRegion(Region1D r) {
		return new Region1D(getConvertedCoordinate(r.getX1()),getConvertedCoordinate(r.getX2()),r.getObject());
	}
	
	/**
	 * return mappings for new coordinates to old coodinates (start/end)
	 * */
	public Pair<int[],int[]> getZoomMappings() {
		return Pair.create(zoomed2_start, zoomed2_end);
	}
	
	
	public int getConvertedCoordinate(int x) {
		int idx=RegionMapper.getFirstNotSmallerV(x,original2zoomed_regions,false);
		// Positions at or beyond the last original end use the last set, which extrapolates
		// linearly.
		idx=Math.min(idx,original2zoomed_regions.size()-1); // take last if x >= x2 of ZoomRegionSet
		ZoomRegionSet zrs=original2zoomed_regions.get(idx).getObject(); // <- in this way mapping does not have to be exact
		int rv=zrs.getConvertedCoordinate(x);
		if (rv>=zoomed_length) {
			log.debug("x: "+x+" got idx: "+idx+" size: "+original2zoomed_regions.size()+" out: "+rv);
			throw new FRuntimeException("programming bug x: %d is converted to zooming co: %d but zoomed length is: %d!",x,rv,zoomed_length);
		}
		return rv;
	}

	
	/**
	 * This does nothing while up2date. Any change goes through invalidate(), which forces a full
	 * rebuild here.
	 */
	public void update()  {
		if (up2date) {
			return; // this is initialized correctly
		}
		zoomed_regions.clear();
		original2zoomed_regions.clear();
		log.debug("will setup zooom cordinate converter defualt converter: "+default_zoom+" got "+registered_regions.size()+" regions, length: %d",length);
		RegionMapper rm=new RegionMapper();
		for (int i=0;i<registered_regions.size();i++) {
			if (registered_regions.get(i)==null) continue; // this region has been removed !			
			log.debug("add next region at "+i+" :"+registered_regions.get(i));
			rm.addRegion(indexed_regions.get(i));
		}
		
		// Each piece is non-overlapping and carries the set of indexed regions covering it.
		Vector<Region1D<HashSet>> v=rm.compile();
		
		log.debug("got "+v.size()+" non overlapping regions");
		
		if (log.isDebugEnabled()) {
			for (Region1D r:v) {
				log.debug("next: "+r);
			}
		}
		
		
		zoomed_length=0;
		int last_zoomed_pos=0,lastpos=0;
		
		for (Region1D<HashSet> hr:v) {
			lastpos=addZoomRegionSet(lastpos,hr);			
		}
		
		if (lastpos<length) addZoomRegionSet(lastpos,null); // add rest at end
		// The arrays get one extra slot beyond the last zoomed end.
		zoomed_length++; // one slot beyond the last zoomed end
		zoomed2_start=new int[zoomed_length];
		zoomed2_end=new int[zoomed_length];				
		
		for (int i=0;i<zoomed_length;i++) { 
			// Start at length and end at 0 so that the min/max passes below fill in the real
			// bounds.
			zoomed2_start[i]=length; // <- invalid pos, too large !
			zoomed2_end[i]=0; // <- all positions <i which come from original <0 -> overridden !
		}
		for (ZoomRegionSet zrs:zoomed_regions) {
			log.debug("next zoomed region: "+zrs);
			int z_start=zrs.img_start,z_end=zrs.img_start+zrs.normed_length;
			for (int i=zrs.in_x1;i<zrs.in_x2;i++) {
				int z_i=zrs.getConvertedCoordinate(i);				
				zoomed2_start[z_i]=Math.min(zoomed2_start[z_i],i);
				zoomed2_end[z_i]=Math.max(zoomed2_end[z_i],i);
			}			
		}
		
		log.debug("original 2 zoomed infos");
		
		up2date=true;
	}
	
	
	
	/**
	 * saves information about one region in the zoomed image                             
	 * we have:
	 * img_start [img scale in pixel]
	 * in_x1 and in_x2 [original scale in pixel]
	 * in_length (derived: in_x2-in_x1) and normed_length derived by multiplying with factor
	 * factor <1 signifies compression i.e. more than one original pixel (x) are mapped to one zoomed pixel
	 * otherwise the image is zoomed in
	 *          
	 */
	class ZoomRegionSet extends Region1D {

		int in_x1,in_x2,in_length=0; // region on the original scale
		int img_start; // scaling is done on non-displayed image length, so here we give the scaled position
		
		double factor;
		int normed_length;
		
		
		
		public String toString() {
			return String.format("in: %d-%d out: %d-%d factor: %2.3f annots: %d\n", in_x1,in_x2,img_start,img_start+normed_length,factor,getObject()==null ? 0 : ((HashSet)getObject()).size());
		}
		
		
		int getZoomedEnd() {return img_start+normed_length;}
		
		
		double getRelevantFactor(HashSet<Region1D> regions)  {
			// Gaps use the default, applied to this piece's own length. For example, a default
			// fixed width of 800 makes every gap 800 long.
			if (regions==null) return default_zoom.getConversionFactor(in_length);
			HashSet<Region1D> rv=new HashSet<Region1D>();
			double conv_factor=0.0;
			for (Region1D r:regions) {
				int idx=(Integer)r.getObject();
				ZoomSettings zs=null;
				// first test the regions own zoomsetting
				if ((zs=region2_zoom.get(idx))!=null) {
					// The region's own setting beats its categories. The fixed width is measured
					// against the whole region's length, not this piece, so a region cut into
					// pieces keeps one scale.
					conv_factor=Math.max(conv_factor,zs.getConversionFactor(r.getLength()));
					continue;
				} 
				Object[] cats=null;
				
				if (null==(cats=region2_categories.get(idx))) continue; // there are no categories
				for (Object o:cats) {
					if (null==(zs=category2zoom.get(o))) continue; // just check next category
					// Across all covering regions and categories, the largest factor wins.
					conv_factor=Math.max(conv_factor,zs.getConversionFactor(r.getLength()));
				}

			}
			// A result of 0.0 means no covering region had settings of its own or of a category.
			if (conv_factor==0.0) {
				return default_zoom.getConversionFactor(in_length); // no annotation found, so we are using default
			} 
			
			return conv_factor;
		}
		
		
		public ZoomRegionSet(int img_start,int x1,int x2,HashSet<Region1D> regions) {
			// This is a placeholder span; reset() below replaces it with the zoomed span once
			// normed_length is known.
			super(img_start,img_start+x2-x1,regions);
			this.img_start=img_start;
			in_x1=x1; in_x2=x2;
			in_length=in_x2-in_x1;	
			factor=getRelevantFactor(regions);
			// Rounding up keeps a non-empty piece at least 1 long for any positive factor. For
			// example, a length of 3 at factor 0.5 gives 2.
			normed_length=(int)Math.ceil(factor*in_length);
			// The factor is recomputed so the piece ends exactly at img_start+normed_length. In
			// the example above, 2/3 ≈ 0.667.
			factor=(double)normed_length/(double)in_length; // this determines the actual size of the box and it's aspect ratio!
			
			reset(img_start,img_start+normed_length);
		}
		
		
		int getConvertedCoordinate(int x) {
			// The result is truncated toward zero, so x=in_x1 maps to img_start.
			return img_start+(int)((x-in_x1)*factor);
		}
	}
	
}
