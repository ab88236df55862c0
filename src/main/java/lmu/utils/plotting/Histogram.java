/*
 * Base for histogram plot elements that keep their data items and x coordinates in the shared
 * PlotConfiguration and hold only the two indices returned for them. Constructors either register
 * new vectors under names derived from unique_name or look up vectors already registered under
 * given names. Accessors read and write through those indices, and selection and tuple export pair
 * data and x by position.
 */
package lmu.utils.plotting;

import java.awt.Shape;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import lmu.utils.NumUtils;
import lmu.utils.ReflectedObject;
import lmu.utils.Tuple;

public abstract class Histogram extends PlotElement{
	int ind_x;
	int ind_data;
	
	public Histogram(String name, PlotConfiguration config, Vector data, Vector x){
		super.setName(name);
		super.setConfig(config);
		ind_data = config.addData(data, this.getDataName());
		ind_x = config.addData(NumUtils.toDoubles(x), this.getXname());		
	}
	
	public Histogram(String name, PlotConfiguration config, Collection data, ReflectedObject ro){
		super.setName(name);
		super.setConfig(config);
		ind_data = config.addData(data, this.getDataName());
		ind_x = config.addData(getCoordinates(data.iterator(), ro), this.getXname()); 
	}
	
	/**
	 * Iterator inputs are copied fully into vectors before registering; each x element is cast to
	 * Double, so any other type throws ClassCastException.
	 */
	public Histogram(String name, PlotConfiguration config, Iterator data, Iterator x){
		super.setName(name);
		super.setConfig(config);
		this.setData(data, x);
	}
	public Histogram(String name, PlotConfiguration config, String uniqueNameData, String uniqueNameX){
		super.setName(name);
		super.setConfig(config);
		// With a null data name, ind_data keeps its default of 0.
		if(uniqueNameData != null)
			ind_data = config.getDataIndex(uniqueNameData);
		ind_x = config.getDataIndex(uniqueNameX);
	}
	
	private void setData(Iterator data, Iterator x){
		Vector dataVec = new Vector();
		Vector xVec = new Vector();
		while(data.hasNext())
			dataVec.add(data.next());
		while(x.hasNext())
			xVec.add((Double)x.next());
		ind_data = config.addData(dataVec, this.getDataName());
		ind_x = config.addData(xVec, this.getXname());
	}
	
	
	public Vector<Double> getX(){
		return ((Vector<Double>)(config.getData(ind_x)));
	}
	public void setX(Vector<Double> x){
		config.setData(x, ind_x);
	}
	@Override
	public Collection<Object> getData(){
		return ((Collection<Object>)(config.getData(ind_data)));
	}
	public Histogram setData(Vector<Object> data){
		config.setData(data, ind_data);
		return this;
	}	
	public String getDataName(){
		return this.unique_name+".data";
	}
	public String getXname(){
		return this.unique_name+".x";
	}
	
	/**
	 * Pairs each data item with the x at the same index and NaN as y; getData is cast to Vector,
	 * and x is read at every data index.
	 */
	@Override
	public Collection<Tuple<Object>> getDataWithCoordinates(){
		log.info("getDataWithCoordinates from class %s, data: %s", this.getClass().getCanonicalName(), this.getData()==null ? null : this.getData().size());
		Vector<Tuple<Object>> tuples = new Vector<Tuple<Object>>();
		Vector<Object> data = (Vector<Object>)this.getData();
		Vector<Double> x = this.getX();
		for(int i = 0; i < data.size(); ++ i){
			tuples.add(new Tuple(data.get(i), x.get(i), Double.NaN));
		}
		log.info("tuples that are returned: %d", tuples.size());
		return tuples;
	}
	
	/**
	 * Keeps items whose x lies within the selection's horizontal bounds, ends included, and skips
	 * null coordinates. Example: bounds 2 to 5 with x (1, 3, null, 5) return the second and fourth
	 * items.
	 */
	@Override
	public Collection<Object> getDataAt(Shape selection){
		Vector<Object> result = new Vector<Object>();
		double boundMin = selection.getBounds().getMinX();
		double boundMax = selection.getBounds().getMaxX();
		System.out.println("get values between "+boundMin+" and "+boundMax);
		Vector<Double> coords = this.getX();
		Iterator data_it = this.getData().iterator();
		for(int i = 0; i < coords.size(); ++i){
			Object data = data_it.next();
			if(coords.get(i)!=null && coords.get(i) >= boundMin && coords.get(i) <= boundMax)
				result.add(data);
		}
		return result;
	}

}
