/*
 * Static helpers for building and updating maps whose values are sets, vectors, nested maps or
 * numeric counters. The update* methods share one pattern: look up the inner container by key,
 * create it and put it if it is absent, then add to it or accumulate into it. The nested variants
 * call the single-level ones one level down. MB and MSB allow chained, literal-style construction,
 * and printSortedInfos reports an Integer count map with optional percentages.
 */
package lmu.utils;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class MapBuilder {
    /**
     * A HashMap whose add returns this, so build("a",1).add("b",2) makes a two-entry map in one
     * expression.
     */
    public static class MB<A,B> extends HashMap<A,B> {
        public MB(A key,B value) {put(key,value);}
        public MB<A,B> add(A key,B value) {put(key,value); return this;}
    }
    public static <A,B> MB<A,B> build(A key,B value) {return new MB(key,value); }
    /**
     * Maps each key to a HashSet of values, so repeated key/value pairs collapse into one entry.
     */
    public static class MSB<A,B> extends HashMap<A,HashSet<B> > {
        public MSB(A key,B value) {add(key,value);}
        public MSB<A,B> add(A key,B value) {update(this,key,value); return this;}
    }
    public interface InfoGetter<A> {
        public String getInfo(A obj);
    }
    
    public static <A,B> MSB<A,B> buildMultiSet(A key,B value) {return new MSB(key,value); }
    
    /**
     * A stored null counts as absent, so creator is called again and its result is stored even if
     * it is null.
     */
    public static <A,B> B getOrCreate(Map<A,B> m, A key, ObjectGetter.MapGetter<A,B> creator) { B rv=m.get(key); if (rv!=null) return rv; m.put(key, rv=creator.get(key)); return rv;}        
       
    /**
     * Duplicates in the arguments are dropped because the result is a HashSet.
     */
    public static <A> Set<A> buildSet(A ... array) { HashSet<A> rv=new HashSet<A>(); for (A item: array) rv.add(item);return rv;}
    public static <A,B,C> void updateM(Map<A,HashMap<B,C> > map, A key,B key2,C obj) {
        HashMap<B,C> h=map.get(key);
        if (h==null) map.put(key, h= new HashMap<B,C>());
        h.put(key2, obj);
    }
    /**
     * Creates the middle map on demand, then adds obj to the set under key2, creating that set too
     * if needed.
     */
    public static <A,B,C> void updateMM(Map<A,HashMap<B,HashSet<C> > > map, A key,B key2,C obj) {
        HashMap<B,HashSet<C> > h=map.get(key);
        if (h==null) map.put(key, h= new HashMap<B,HashSet<C> >());
        update(h, key2, obj);
    }
    public static <A,B,C,D> void updateMMM(Map<A,HashMap<B,HashMap<C,D> > > map, A key,B key2, C key3, D obj) {
        HashMap<B,HashMap<C,D> > h=map.get(key);
        if (h==null) map.put(key, h= new HashMap<B,HashMap<C,D> >());
        updateM(h, key2,key3, obj);
    }
    
    public static <A,B,C> void updateMMV(Map<A,HashMap<B,Vector<C> > > map, A key,B key2,C obj) {
        HashMap<B,Vector<C> > h=map.get(key);
        if (h==null) map.put(key, h= new HashMap<B,Vector<C> >());
        updateV(h, key2, obj);
    }
    public static <A,B,C,D> void updateMMMV(Map<A,HashMap<B,HashMap<C,Vector<D> > > > map, A key,B key2,C key3,D obj) {
        HashMap<B,HashMap<C,Vector<D> > > h=map.get(key);
        if (h==null && h==null) map.put(key, h= new HashMap<B,HashMap<C,Vector<D> > >());
        updateMMV(h, key2,key3, obj);
    }
  
    /**
     * Adds count to the inner counter at key2, starting from count when the counter is absent; the
     * overloads without a count add 1.
     */
    public static <A,B> void updateMCount(Map<A,HashMap<B,Integer> > map, A key,B key2,int count) {
        HashMap<B,Integer> h=map.get(key);
        if (h==null) map.put(key, h= new HashMap<B,Integer>());
        update(h, key2, count);
    }
    public static <A,B> void updateMCountT(Map<A,TreeMap<B,Integer> > map, A key,B key2,int count) {
        TreeMap<B,Integer> h=map.get(key);
        if (h==null) map.put(key, h= new TreeMap<B,Integer>());
        update(h, key2, count);
    }
    public static <A,B> void updateMCount(Map<A,HashMap<B,Integer> > map, A key,B key2) { updateMCount(map,key,key2,1);}
    public static <A,B> void updateMCountT(Map<A,TreeMap<B,Integer> > map, A key,B key2) { updateMCountT(map,key,key2,1);} 
    public static <A,B> void updateMCount(HashMap<A,HashMap<B,Double> > map, A key,B key2,double count) {
        HashMap<B,Double> h=map.get(key);
        if (h==null) map.put(key, h= new HashMap<B,Double>());
        update(h, key2, count);
    } 
    public static <A,B> void updateMCount(HashMap<A,HashMap<B,Double> > map, A key,B key2) { updateMCount(map,key,key2,1.0);}
    public static <A,B> void update(Map<A,HashSet<B> > map, A key,B obj) {
        HashSet<B> h=map.get(key);
        if (h==null) map.put(key, h= new HashSet<B>());
        h.add(obj);
    }
    public static <A,B> void updateTS(Map<A,TreeSet<B> > map, A key,B obj) {
        TreeSet<B> h=map.get(key);
        if (h==null) map.put(key, h= new TreeSet<B>());
        h.add(obj);
    }
    public static <A,B> void updateV(Map<A,Vector<B> > map, A key,B obj) {
        Vector<B> h=map.get(key);
        if (h==null) map.put(key, h= new Vector<B>());
        h.add(obj);
    }
    public static <A,B> void updateVAll(Map<A,Vector<B> > map, A key,Vector<B> objv) {
        Vector<B> h=map.get(key);
        if (h==null) map.put(key, h= new Vector<B>());
        h.addAll(objv);
    }
    
   public static <A,B> void update(Map<A,HashSet<B> > map, A key,Collection<B> objs) {
        HashSet<B> h=map.get(key);
        if (h==null) map.put(key, h= new HashSet<B>());
        h.addAll(objs);
    }    
   public static <A> void update(Map<A,Integer> counts,A key) { update(counts,key,1);}
   /**
    * An absent or null entry starts at inc. For example, calling update(m,"x") twice leaves
    * m.get("x") at 2.
    */
   public static <A> void update(Map<A,Integer> counts,A key,int inc){
     Integer old=counts.get(key);
     if (old==null) {counts.put(key,inc); return;}
     counts.put(key,old+inc);
   }
   public static <A> void update(Map<A,Long> counts,A key,long inc){
     Long old=counts.get(key);
     if (old==null) {counts.put(key,inc); return;}
     counts.put(key,old+inc);
   }
   public static <A> void update(HashMap<A,Double> scores,A key,double inc){
     Double old=scores.get(key);
     if (old==null) {scores.put(key,inc); return;}
     scores.put(key,old+inc);
   }
   public static <A> void printSortedInfos(PrintWriter pw, HashMap<A,Integer> m,Integer all_size,int limit) {
       printSortedInfos(pw,m,all_size,limit,(A a)->a+"");
   }
   /**
    * Rows follow the order returned by Pair.convert_reverse_sorted, and a negative limit prints
    * them all. With all_size 200 and a count of 50, the row shows "(25.00 %) until now: 25.00%",
    * and the running total adds each row's percentage. When all_size is null, no percentage text
    * is added and the rows carry no newline.
    */
   public static <A> void printSortedInfos(PrintWriter pw,HashMap<A,Integer> m,Integer all_size,int limit,InfoGetter<A> ig) {
        Vector<Pair<Integer,A> > mappings=Pair.convert_reverse_sorted(m,false);
        double tperc=0;
        Double norm= all_size==null ? null : 100.0/all_size;
        for (int i=0;i<mappings.size() && (limit<0 || i< limit) ;i++) {
            Pair<Integer,A> p=mappings.get(i);
            double perc= norm==null ? 0 : p.getFirst()*norm;
            tperc+=perc;
            String info= norm==null ? "" : String.format(" (%2.2f %%) until now: %2.2f%%\n",perc,tperc);
            pw.printf("\t%s mapped: %d%s", ig.getInfo(p.getSecond()),p.getFirst(),info); 
        }
    }
    public static <A> void printSortedInfos(HashMap<A,Integer> m,Integer all_size,int limit) {
        printSortedInfos(m,all_size,limit,(A a)->a+"");
    }
    /**
     * Collects the whole report in a buffer and prints it with a single println.
     */
    public static <A> void printSortedInfos(HashMap<A,Integer> m,Integer all_size,int limit,InfoGetter<A> ig) {
        BufferPrintWriter bpw=new BufferPrintWriter();
        printSortedInfos(bpw.getWriter(),m,all_size,limit,ig);
        System.out.println(bpw.getBuffer());
    }
   
}
