/*
 * A fixed-size ordered group of values that can serve as a map key or sort key. It also carries an
 * extra attached value that takes no part in equality, ordering or hashing. Element-wise equals
 * works together with a weighted hashCode whose result is cached, and every set resets that cache.
 * Static helpers build tuples from arrays or collections, count value occurrences across chosen
 * fields, and sort by one field.
 */
package lmu.utils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class Tuple <A> implements Comparable<Tuple<A>> {
	A value;
	/**
	 * Cached hash, where -1 means not yet computed; values() returns the backing array, so writes
	 * through it bypass the reset that set performs.
	 */
	int hashcode=-1;
	Object[] values;
	/**
	 * key_primes holds size entries from PrimeGenerator.getPrimes and mod_primes holds size+1;
	 * hashCode reads mod_primes starting at index 1.
	 */
	int[] key_primes;
	int[] mod_primes;
	
	public void setValue(A value) {
		this.value = value;
	}
	
	public A getValue() {
		return value;
	}
	
	public Object[] values(){
		return values;
	}
	
	public int cardinality(){
		return values.length;
	}
	
	public Object get(int i){
		return values[i];
	}
	
	public File getAsFile(int i) {
		Object o = get(i);
		if (o instanceof File) return (File) o;
		if (o instanceof String) return new File((String) o);
		throw new RuntimeException("dunno how to convert "+o+" to file!");
	}
	
	public double getAsDouble(int i) {
		Double d = (Double) NumUtils.convertNumber(get(i),Double.class);
		// A conversion that yields null becomes NaN rather than failing.
		if(d == null) d = Double.NaN;
		return d;
	}
	
	public int getAsInt(int i) {
		try{
			// Any failure, including a null unboxed to int, is rethrown with the offending value
			// and the whole tuple.
			return (Integer) NumUtils.convertNumber(get(i),Integer.class);
		}catch(Exception e){
			throw new RuntimeException("error while converting "+get(i)+" to int! tuple was:"+this,e);
		}
	}
	
	public Boolean getAsBool(int i) {
		return (Boolean) get(i);
	}
	
	public String getAsString(int i) {
		return (String) get(i);
	}
	
	public Tuple(int size){
		
		key_primes = PrimeGenerator.getPrimes(size);
		mod_primes = PrimeGenerator.getPrimes(size+1);
		values = new Object[size];
	}
	
	public Tuple(Object... values){
		this(values.length);
		for(int i=0;i<values.length;i++)
			set(i,values[i]);
	}
	
	public <B> B getConverted(int i) {
		
		return (B)get(i);
	}
	
	/**
	 * Maps each value to the set of tuple positions where it occurs in any of the given fields, so
	 * a tuple holding the same value in two chosen fields counts once for it. Example: tuples
	 * (a,b) and (a,a) with fields 0 and 1 give a two tuples and b one.
	 */
	public static <A,B extends Collection<Tuple>> Vector<Pair<Integer,A>> getCountMap(B c,boolean sorted, boolean asc, int... fields){
		int idx=0;
		HashMap<A,HashSet<Integer>> m = new HashMap<A, HashSet<Integer>>();
		for(Tuple t: c){
			for(int fidx:fields){
				A o = (A)t.get(fidx);
				HashSet<Integer> hs = m.get(o);
				if(hs == null) m.put(o, hs=new HashSet<Integer>());
				hs.add(idx);
			}
			idx++;
		}
		Vector<Pair<Integer,A>> v = Pair.getSizes(m);
		if(sorted){
			Collections.sort(v);
			if(!asc)Collections.reverse(v);
		}
		return v;
	}
	
	public static void sortBy(Vector<Tuple> v, int field, boolean asc){
		ObjectGetter.sortBy(v, (t -> (Comparable)t.get(field)), asc);
	}
	
	@Override
	public int compareTo(Tuple<A> o) {
		// Shorter tuples sort first; tuples of equal size compare element by element, nulls before
		// non-nulls, and non-Comparable values by hashCode. Example: (1,null) sorts before (1,2).
		int diff = cardinality()-o.cardinality();
		if(diff != 0) return diff;
		for(int i=0;i<values.length;i++){
			if(values[i] == null && o.values[i] == null) continue;
			else if(values[i] == null || o.values[i] == null) return values[i] == null?-1:1;
			if(values[i] instanceof Comparable){
				diff = ((Comparable)values[i]).compareTo((Comparable)o.values[i]);
			}else{
				diff = Integer.compare(values[i].hashCode(), o.values[i].hashCode());
			}
			if(diff != 0) return diff;
		}
		return diff;
	}
	
	/**
	 * Elements and the attached value are copied by reference; only the array is new.
	 */
	public Tuple<A> clone(){
		Tuple<A> t = new Tuple<A>(values.length);
		for(int i=0;i<values.length;i++){
			t.set(i,values[i]);
		}
		t.value = value;
		return t;
	}
	
	public Object set(int i,Object o){
		values[i] = o;
		hashcode = -1;
		return o;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<values.length;i++){
			if(i>0) sb.append(',');
			
			sb.append(""+values[i]);
		}
		return "("+sb.toString()+")";
	}
	
	public boolean equalsUnOrdered(Tuple t){
		if(t.values.length != values.length) return false;
		
		// Nulls are counted on both sides first because the matching loop below skips them.
		int num_nulls=0,num_nulls_t=0;
		for(int i=0;i<values.length;i++){
			if(t.values[i] == null) num_nulls_t++;
			if(values[i] == null) num_nulls++;
		}
		if(num_nulls != num_nulls_t) return false;
		
		// each element of t matches at most one element of this tuple
		boolean[] used = new boolean[t.values.length];
		// Example: (1,1,2) against (1,2,2) fails, because the second 1 finds the only 1 already
		// used.
		for(int i=0;i<values.length;i++){
			if(values[i] == null) continue;
			boolean found =false;
			for(int j =0;!found && j<t.values.length;j++){
				if(t.values[j]==null || used[j]) continue;
				found = used[j] = t.values[j].equals(values[i]);
			}
			if(!found) return false;
		}
		
		return true;
	}
	
	public boolean equals(Object o){
		if(!(o instanceof Tuple)) return false;
		Tuple t = (Tuple) o;
		if(t.values.length != values.length) return false;
		for(int i =0; i< values.length;i++){
			if(values[i] == null && t.values[i] == null) continue;
			else if(values[i] == null || t.values[i] == null) return false;
					
			if(!values[i].equals(t.values[i])) return false;
		}
		return true;
	}
	
	public int hashCode(){
		if(hashcode>=0) return hashcode;
		hashcode=0;
		// Each non-null element adds its hash modulo a per-position entry, weighted by another
		// per-position entry, so equal elements at different positions contribute differently. A
		// negative sum fails the cache check above and is recomputed on every call.
		for (int i=0;i<values.length;i++)
			if(values[i] != null)
				hashcode += key_primes[i]*(values[i].hashCode() % mod_primes[i+1]);
		return hashcode;
	}
	
	/**
	 * Each int is boxed to an Integer.
	 */
	public static <A> Tuple toTuple(int[] keys){
		Tuple t = new Tuple(keys.length);
		for(int i=0;i<keys.length;i++){
			t.set(i,keys[i]);
		}
		return t;
	}
	public static <A> Tuple toTuple(A... keys){
		Tuple t = new Tuple(keys.length);
		for(int i=0;i<keys.length;i++){
			t.set(i,keys[i]);
		}
		return t;
	}
	
	/**
	 * Elements keep the collection's iteration order.
	 */
	public static <A> Tuple tupleFromCollection(Collection<A> c){
		Tuple t = new Tuple(c.size());
		Iterator<A> it = c.iterator();
		int idx=0;
		while(it.hasNext()){
			t.set(idx++,it.next());
		}
		return t;
	}
}
