/*
 * Models a half-open integer interval [x1, x2) with an optional attached object of type T. It is
 * built from ints, a Pair, an "a-b" string or x1/x2 XML attributes, and written back as those
 * attributes. Every constructor goes through reset, which rejects x2 < x1. Equality, ordering and
 * hashing use only the bounds, and the hash is cached until reset, setX1 or setX2 clear it.
 */
package lmu.utils;

import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jdom2.Element;

/**
 line: x1...x2
 */
public class Region1D<T> implements Comparable{
    public static final String ELEM_NAME="r1d";
    int x1,x2;
    T obj;

    public Region1D(Pair<Integer,Integer> p){
        this(p,null);
    }
    public Region1D(Pair<Integer,Integer> p,T o){
        this(p.getFirst(),p.getSecond(),o);
    }
    /**
     * Reads the bounds from the current element's x1 and x2 attributes; the object stays null.
     */
    public Region1D(XMLStreamReader xsr) throws XMLStreamException {
        x1 = XMLUtils.getIntAttrib( xsr, "x1", null );
        x2 = XMLUtils.getIntAttrib( xsr, "x2", null );
        reset(x1,x2);

    }
    public Region1D(int x1, int x2) {
        this(x1,x2,null);
    }
    public Region1D(int x1, int x2,T o) {
        obj=o;
        reset(x1, x2);
    }
    public Region1D(Region1D<T> r) {
        obj=r.obj;
        reset(r.x1, r.x2);
    }

    /**
     * Splits at the first '-', so "3-7" gives (3-7); a leading minus as in "-3-7" leaves an empty
     * first part and fails to parse.
     */
    public static Region1D parse(String s) {
        int split = s.indexOf('-');
        if (split < 0) throw new FRuntimeException("cannot parse region from: " + s);
        try {
            return new Region1D(Integer.parseInt(s.substring(0, split)), Integer.parseInt(s.substring(split + 1)));
        } catch (NumberFormatException nfe) {
            throw new FRuntimeException("cannot parse region from: " + s);
        }
    }


    public Region1D(Element e) {
        x1 = XMLUtils.getIntAttrib(e, "x1", null);
        x2 = XMLUtils.getIntAttrib(e, "x2", null);
        reset(x1, x2);
    }

    public void writeXML(XMLStreamWriter xsw) throws XMLStreamException {
        writeXML(xsw, null);

    }
    /**
     * Only the bounds are written, never the object; a null name falls back to ELEM_NAME.
     */
    public void writeXML(XMLStreamWriter xsw,String elem_name) throws XMLStreamException {
        String en = elem_name!=null ? elem_name : ELEM_NAME;
        xsw.writeEmptyElement( en);
        xsw.writeAttribute( "x1", x1 + "" );
        xsw.writeAttribute( "x2", x2 + "" );
    }

    public Element getXML(String Name){
        Element e =new Element(Name);
        e.setAttribute("x1",x1+"");
        e.setAttribute("x2",x2+"");
        return e;
    }

    public Element getXML() {
        return getXML(ELEM_NAME);
    }

    /**
     * Touching regions such as (0-5) and (5-8) overlap by 0 and give null; (2-6) with (4-9) gives
     * (4-6), without an object.
     */
    public Region1D<?> getIntersectedRegion(Region1D<?> other) {
        if (getOverlap(other) == 0) return null;
        int start = Math.max(getX1(), other.getX1());
        int end = Math.min(getX2(), other.getX2());
        return new Region1D<>(start, end,null);
    }
    static public int getIndex(Region1D r, Vector<Region1D> v, boolean throw_exc) {
        return getIndex(r,r.getObject(),v,throw_exc);
    }
    static public int getIndex(Object o, Vector<Region1D> v, boolean throw_exc) {
        return getIndex(null,o,v,throw_exc);
    }

    static public int getIndex(int x1, int x2,Object o, Vector<Region1D> v, boolean throw_exc) {
        return getIndex(new Region1D(x1,x2,o),o,v, throw_exc);
    }
    static public int getIndex(int x1, int x2,Vector<Region1D> v, boolean throw_exc) {
        return getIndex(x1,x2,null,v,throw_exc);
    }

    /** if region==null but object not, finds the region holding the object.
     if region!=null, finds the identical region, or, if object==null, a region with the same bounds.
     */
    static public int getIndex(Region1D r,Object o, Vector<Region1D> v, boolean throw_exc) {
        if (r == null  && o==null)
            throw new RuntimeException("no region, no object ,how to find the requested region???");

        for (int i = 0; i < v.size(); i++) {
            Region1D totest = v.get(i);
            // Identity is tested before the null skip, and when both a region and an object are
            // given, only identity can match.
            if (r != null && r == totest) return i;
            if (totest == null) continue;
            if (r == null && o==totest.getObject()) return i;
            if (o==null && r.getX1()==totest.getX1() && r.getX2()==totest.getX2())  return i;
        }
        if (throw_exc)
            throw new RuntimeException("cannot find region:" + r + " and object:" + o + " in " + v);
        return -1;
    }

    /** return region "x1-x2" as pair x1, x2 */
    public Pair<Integer,Integer> toPair(){
        return new Pair<Integer,Integer>(x1,x2);
    }

    /**
     * Zero-length regions pass; clearing hash_code makes hashCode recompute from the new bounds.
     */
    public void reset(int x1, int x2) {
        this.x1 = x1;
        this.x2 = x2;
        if (x2 < x1) throw new RuntimeException("invalid region x2 must be >= x1!");
        hash_code=-1;
    }
    public double getOverlapNormedOnMin(Region1D d1){
        int ov=getOverlap(d1);
        if (ov<=0) return 0;
        // A positive overlap means both lengths are at least that overlap, so the divisor is never
        // 0; (0-10) with (5-20) gives 5/10 = 0.5.
        return ((double)ov) / Math.min(getLength(),d1.getLength());
    }
    /**
     * Smaller end minus larger start, clamped at 0: (0,10) and (5,20) give 10-5 = 5, and disjoint
     * or touching ranges give 0.
     */
    static public int getOverlap(int x11, int x12, int x21, int x22) {
        int max1 = Math.max(x11, x21);
        int min2 = Math.min(x12, x22);
        return Math.max(0, min2 - max1);
    }
    static public double getOverlapD(double x11, double x12, double x21, double x22) {
        double max1 = Math.max(x11, x21);
        double min2 = Math.min(x12, x22);
        return Math.max(0, min2 - max1);
    }

    /**
     * Zero when the ranges overlap by a positive amount, otherwise the gap from one range's end to
     * the other's start: (0,2) and (5,9) give 3, touching (0,2) and (2,4) give 0.
     */
    static public double getDistanceD(double x11, double x12, double x21, double x22) {
        double max1 = Math.max(x11, x21);
        double min2 = Math.min(x12, x22);
        if (min2-max1>0.0) return 0.0;
        return (x11<x21)  ? (x21 -x12 ):(x11-x22);
    }

    static public int getOverlap(Region1D d1, int x1, int x2) {
        return getOverlap(d1.getX1(), d1.getX2(), x1, x2);
    }

    public int getOverlap(Region1D  d1) {
        return getOverlap(this, d1.getX1(), d1.getX2());
    }
    public int getOverlap(int x1, int x2) {
        return getOverlap(this, x1, x2);
    }

    public int getLength() {
        return x2 - x1;
    }
    /**
     * Half-open test: (2-5) contains 2, 3 and 4 but not 5.
     */
    public boolean contains(int x){
        return x1 <= x && x2 >x;
    }

    public boolean contains(Region1D r) {
        // Checks the first and last covered points, with x2-1 as the last since x2 is exclusive.
        return contains(r.getX1()) && contains(r.getX2()-1);
    }


    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }
    /**
     * -1 marks a hash not yet computed; a computed hash that is negative is simply recomputed on
     * each call.
     */
    int hash_code=-1;
    public void setX1(int x1) {
        this.x1 = x1;
        hash_code=-1;
    }

    public void setX2(int x2) {
        this.x2 = x2;
        hash_code=-1;
    }
    public Region1D<T> translate(int x){
        return new Region1D<>(getX1()+x,getX2()+x,getObject());
    }

    public void setObject(T o) {
        obj=o;
    }
    public T getObject() {
        return obj;
    }

    /** keep only the part within [start..end). If nothing remains, returns null  */
    public Region1D<T> cut(int start, int end) {
        // (2-8).cut(5,10) gives (5-8) and keeps obj; (2-5).cut(5,10) gives null because x2 is
        // exclusive.
        if (this.getX2()<=start || this.getX1()>=end) return null;
        return new Region1D<>(Math.max(start,this.getX1()),Math.min(this.getX2(),end),obj);
    }

    @Override
    public int hashCode() {
        if (hash_code>=0) return hash_code;
        return hash_code=new Pair<>(x1,x2).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Goes through compareTo, so regions with equal bounds but different objects are equal, in
        // line with hashCode, which also ignores the object.
        return o instanceof Region1D && 0==compareTo(o);
    }

    @Override
    public int compareTo(Object o) {
        // Orders by x1, then by x2, using differences; a non-region argument throws instead of
        // returning a sign.
        if (!(o instanceof Region1D)) throw new RuntimeException("no region1d!");
        Region1D r=(Region1D)o;
        int d=x1-r.x1;
        if (d!=0) return d;
        return x2-r.x2;
    }
    @Override
    public String toString() {
        return String.format("(%d-%d)",x1,x2);
    }
}
