/*
 * Collects numeric values given as a dense array, as offset regions and as single points, and
 * presents them as one iterator of (position, value) pairs. getIterator adds a region iterator for
 * the dense array first, then one per added region in insertion order, then the iterator over
 * single points. All region iterators from one getIterator call share a single mutable Pair, so a
 * caller that keeps a pair must copy it before advancing.
 */
package lmu.utils;

import java.util.Iterator;
import java.util.Vector;

public class MixedDataIterator {
	Integer data_length=null;
	protected int region_start=0;
	/**
	 * Walks one array and reports position region_start+start+idx; each call to next overwrites
	 * and returns the same Pair it was given.
	 */
	class RegionDataIterator implements Iterator<Pair<Integer,Double>>{
	
		int start, idx;
		double[]d;
		Pair <Integer, Double > p;
		
		public RegionDataIterator(int start,double[]d,Pair<Integer, Double >p){
			this.p=p;
			this.d=d;
			this.start=start;
			this.idx=0;
		}
		@Override
		public boolean hasNext() {
			return idx<d.length;
		}

		@Override
		public Pair<Integer, Double> next() {
			p.setFirst(region_start+start+idx);
			p.setSecond(d[idx]);
			idx++;
			return p;
		}

		@Override
		public void remove() {
			throw new RuntimeException("not supported");
			
		}
		
	}
	public int getDataLength(){
		return data_length;
	}
	public MixedDataIterator(int length){
		this.data_length=length;
	}
	
	protected Vector<Pair<Integer, Double>> data = new Vector<>();
	protected Vector<Pair<Integer, double[]>> data_arrays = new Vector<>();
	protected double[]data_full;
	Pair<Integer, Double> d = new Pair<>(0, 0.0);
	
	public void addDataRegion(int region_start, double[] region_data){
		// Rejects regions that run past the declared length: with length 10, start 8 and 3 values
		// gives 11 > 10, which throws.
		if(region_start+region_data.length>data_length)
			throw new RuntimeException ("invalid region: "+region_start+" with length "+
					region_data.length+" region size is : "+data_length+"\ncaller: "+
					ExceptionManager.logCallerStack());
		data_arrays.add(new Pair<Integer, double[]>(region_start, region_data));
	}
	public void addDataRegion(int region_start, int[] region_data) {
		if(region_start+region_data.length>data_length)
			throw new RuntimeException ("invalid region: "+region_start+" with length "+
					region_data.length+" region size is : "+data_length+"\ncaller: "+ExceptionManager.logCallerStack());
		data_arrays.add(new Pair<Integer, double[]>(region_start, NumUtils.toDoubleArray(region_data)));
	}
	
	public void addDataPoint(int x, double d){
		data.add(new Pair<Integer, Double>(x, d));
	}
	
	/**
	 * Copies the ints into a new double array, whereas the double[] overload keeps the caller's
	 * array reference.
	 */
	public void setDenseData(int[] data){
		data_full = new double[data.length];
		for(int i = 0; i < data.length; i++)
			data_full[i]=data[i];
	}
	
	public void setDenseData(double[] data){
		data_full = data;
	}
	
	public Iterator<Pair<Integer, Double>> getIterator(){
		Pair<Integer, Double>global_p = new Pair<>(0, 0.0);
		IteratorIterator<Pair<Integer, Double>> rv = new IteratorIterator<>();
		if(data_full!=null)
			rv.add(new RegionDataIterator(0, data_full, global_p));
		for (Pair<Integer, double[]> d : data_arrays) {
			rv.add(new RegionDataIterator(d.getFirst(), d.getSecond(), global_p));
		}
		rv.add(data.iterator());
		return rv;
	}
}
