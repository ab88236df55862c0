/*
 * Keeps a Vector of Doubles in ascending order by inserting and removing at positions found by
 * VectorUtils.binarySearch, whose Pair gives a found flag and an index.
 */
package lmu.utils;

import java.util.Vector;

public class SortedVector {

    // kept in ascending order
    Vector<Double> values = new Vector();

    public void add(Double d) {
        Pair<Boolean, Integer> p = VectorUtils.binarySearch(values, d);
        values.insertElementAt(d, p.getSecond());
    }

    public int size() {
        return values.size();
    }

    public void clear() {
        values.clear();
    }




    /**
     * Returns the backing vector itself, so any change made through it must keep the ascending
     * order.
     */
    public Vector<Double> getValues( ){
      return values;
    }
    public double at(int idx) {
        return values.get(idx);
    }
    public void remove(double d) {
        Pair<Boolean, Integer> p = VectorUtils.binarySearch(values, d);
        if (!p.getFirst()) return; //not found
        values.removeElementAt(p.getSecond());
    }

    @Override
    public String toString() {
        return String.format("sortedv[%d]: %s",values.size(),values);
    }
}
