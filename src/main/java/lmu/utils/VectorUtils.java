/*
 * Static helpers over java.util.Vector cover chunking, slicing with negative indices, wraparound
 * slices, in-place numeric increments, concatenation and searching in sorted vectors. The
 * sorted-vector methods all end in the five-argument binarySearch, which returns a (found, index)
 * pair where index is either the match or the insertion point; insertSorted and getRange build on
 * that pair. slice underlies shrink and getFirstX. Every vector given to binarySearch,
 * insertSorted or getRange must be sorted in the comparator's order.
 */
package lmu.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class VectorUtils {

  /**
   * Splits data into consecutive chunks of pack_size, where the last chunk may be shorter; for
   * example, 5 elements with pack_size 2 give [a,b],[c,d],[e]. Empty input gives an empty result.
   */
  public static <A> Vector<Vector<A>> pack(Vector<A> data, int pack_size) {
    Vector<Vector<A>> rv = new Vector<>();
    Vector<A> p = new Vector<>();
    for (int i = 0; i < data.size(); i++) {
      p.add(data.get(i));
      if (i == data.size() -1 || p.size() >= pack_size) {
        rv.add(p);
        p = new Vector<>();
      }
    }
    return rv;
  }

  public static <A> Vector<A> shrink(Vector<A> v, int shrink_left, int shrink_right) {
    // Returns an empty vector when v is null or when the two trims cover every element; for
    // example, size 5 with left 2 and right 3 gives an empty vector.
    if (v == null || shrink_left + shrink_right >= v.size()) return new Vector<A>();

    return slice(v, shrink_left, v.size() - shrink_right);
  }



  public static void inc(Vector<Double> v, int idx, double val) {
    v.set(idx, (v.get(idx) + val));
  }

  public static void inc(Vector<Double> target, Vector<Double> toadd) {
    assert target.size() == toadd.size();
    // Adds toadd to target element by element, in place. The size check runs only when assertions
    // are enabled.
    ObjectGetter.applyIndex(target.size(), (_i) -> VectorUtils.inc(target, _i, toadd.get(_i)));
  }

  public static <A> void add(Vector<A> to, Vector<A> from, Collection<Integer> indeces) {
    VectorUtils.add(to, from, indeces.iterator());
  }

  /**
   * Appends from.get(i) for each index in iteration order, so an index that repeats is copied
   * again each time.
   */
  public static  <A> void add(Vector<A> to, Vector<A> from, Iterator<Integer> indeces) {
    while (indeces.hasNext()) {
      to.add(from.get(indeces.next()));
    }
  }

  public static <A> void add(Vector<A> v, A... elems) {
    for (A a : elems) {
      v.add(a);
    }
  }

  public static <A> Vector<A> join(Vector<A>... va) {
    Vector<A> v = new Vector<>();
    for (Collection<A> vv : va) {
      v.addAll(vv);
    }
    return v;
  }

  public static <A> Vector<A> join(Collection<Vector<A>> cva) {
    Vector<A> v = new Vector<>();
    for (Collection<A> vv : cva) {
      v.addAll(vv);
    }
    return v;
  }

  /**
   * A negative idx counts from the end, so -1 gives the last element. An empty vector yields null
   * for any idx, while an index below -size falls through to v.get and throws.
   */
  public static  <A> A get(Vector<A> v, int idx) {
    if (v.size() == 0) return null;
    if (idx < 0 && idx >= -v.size())
      return v.get(v.size() + idx);
    return v.get(idx);
  }

  public static  <A> A get(A[] v, int idx) {
    if (v.length == 0) return null;
    if (idx < 0 && idx >= -v.length)
      return v[v.length + idx];
    return v[idx];
  }



// @param start start index
// @param length number of elements in the slice, wrapping around the end of the vector
  public static <A> Vector<A> ringslice(Vector<A> v, int start, int length) {

    Vector<A> rv = new Vector<>();

    for (int i = start, k = 0; k < length; k++) {
      // Wraps by subtracting the size once, so start plus length must stay within twice the size;
      // for example, size 4, start 3 and length 3 read indices 3, 0 and 1.
      int idx = i < v.size() ? i : i - v.size();
      rv.add(v.get(idx));
      i++;
    }

    return rv;
  }

  public static <A> Vector<A> getFirstX(Collection<A> c, int size) {
    return VectorUtils.slice(ObjectGetter.toVector(c), 0, size);
  }

  public static <A> Vector<A> slice(A[] v, int start, int end) {
    // An end of zero or less counts from the end, so end 0 means up to the last element rather
    // than an empty slice, and a negative start also counts from the end; for example, size 5 with
    // start -2 and end 0 gives indices 3 and 4. Both bounds are then clamped to the array.
    end = end > 0 ? end : v.length + end;
    start = start >= 0 ? start : v.length + start;
    end = Math.min(end, v.length);
    start = Math.max(0, start);
    return ObjectGetter.map(IteratorUtils.getIntIterator(start, end), (idx) -> v[idx]);
  }

  public static <A> Vector<A> slice(Vector<A> v, int start, int end) {
    // Uses the same index rules as the array version.
    end = end > 0 ? end : v.size() + end;
    start = start >= 0 ? start : v.size() + start;
    end = Math.min(end, v.size());
    start = Math.max(0, start);

    return ObjectGetter.map(IteratorUtils.getIntIterator(start, end), (idx) -> v.get(idx));
  }

  public interface Comparator2<A,B> {
    public int compare(A a1, B a2);
  }


  public static <A> Pair<Boolean,Integer> binarySearch(Vector<A> v, A key, Comparator<A> c) {
    return binarySearch(v, 0, v.size(), key, (k1,k2) -> c.compare(k1,k2));
  }

  // same as above, but comparator accepts a second parameter type
  public static <A,B> Pair<Boolean,Integer> binarySearch(Vector<A> v, B tosearch, Comparator2<A,B> c) {
    return binarySearch(v, 0, v.size(), tosearch, c);
  }

  // Returns the range of indexes within the original vector whose values lie between lower and higher
  public static <A,B> Pair<Integer,Integer> getRange(Vector<A> v, B tosearch, Comparator2<A,B> c, B lower, B higher) {
    return getRange(v, tosearch, c, lower, higher, false);
  }

  public static <A,B> Pair<Integer,Integer> getRange(Vector<A> v, B tosearch, Comparator2<A,B> c, B lower, B higher, boolean debug) {
    // Finds tosearch, then widens backward while elements are at least lower and forward while
    // they are at most higher. The result is an inclusive (start, end) index pair, or null when
    // nothing qualifies.
    Pair<Boolean,Integer> p = binarySearch(v, 0, v.size(), tosearch, c);

    // special case: the search position lies past the last element
    if (p.getSecond() == v.size() && v.size() > 0)  {
      if (debug) System.out.printf("block 1\n");
      A last = v.get(v.size()-1);
      if (c.compare(last,lower) >= 0 && c.compare(last, higher) <= 0) {
        int end = v.size()-1;
        int start = end;
          for (int hit_idx = end; hit_idx >= 0 && c.compare(v.get(hit_idx), lower) >= 0; hit_idx--) {
            start = hit_idx;
          }
        return Pair.create(start, end);
      }
      // otherwise returns null
      return null;

    } else if (p.getSecond() >= v.size()) {
      return null;
    }

    // search backwards to the first index that is still within the target range
    int start = p.getSecond();

    for (int hit_idx = p.getSecond() - 1; hit_idx >=0 && c.compare(v.get(hit_idx), lower) >= 0; hit_idx--) {
      start = hit_idx;
    }

    // discard hit if nothing was found backwards and the search position itself is outside the range
    if (debug) System.out.printf("block 2, start: %d (%s vs %s) \n", start, start >= v.size()  ?  null : v.get(start), higher);

    // Gives null when no earlier element qualified and the element at the search position is above
    // higher.
    if (start == p.getSecond() && (start >= v.size() || c.compare(v.get(start), higher) > 0)) return null;

    // If the element at the search position already exceeds higher, end begins one index before
    // it.
    int end = c.compare(v.get(p.getSecond()), higher) > 0 ? p.getSecond()-1 : p.getSecond();
    for (int hit_idx = p.getSecond(); hit_idx < v.size() && c.compare(v.get(hit_idx), higher) <= 0; hit_idx++) {
      end = hit_idx;
    }

    if (debug) System.out.printf("block 3, start: %d, end: %d\n", start, end);

    return Pair.create(start, end);
  }


  public static <A extends Comparable> int insertSorted(Vector<A> v, A key) {
    return insertSorted(v, key, (a1,a2) -> a1.compareTo(a2));
  }

  public static <A> Vector<A> mod(Vector<A> v, int step) {
    Vector<A> rv = new Vector<>();
    for (int i = 0; i < v.size(); i++) {
      if (i % step == 0) {
        rv.add(v.get(i));
      }
    }

    // Keeps every step-th element and always adds the last one; for example, size 7 with step 3
    // keeps 0, 3 and 6, while size 8 keeps 0, 3, 6 and 7.
    if (v.size() > 0 && (v.size() - 1) % step != 0) {
      rv.add(v.get(v.size()-1));
    }

    return rv;
  }

  // inserts the key if it is not in the vector.
  // Returns the index also in the case where the key is found (note that this is different from Java's binarySearch)
  public static <A> int insertSorted(Vector<A> v, A key, Comparator<A> c) {
    Pair<Boolean,Integer> pos = binarySearch(v, 0, v.size(), key, (k1,k2) -> c.compare(k1,k2));
    // Inserts only when the key is absent, so a duplicate key leaves v unchanged, and the index is
    // returned in both cases.
    if (!pos.getFirst()) {
      v.insertElementAt(key, pos.getSecond());
    }
    return pos.getSecond();
  }

  static int toInsertionPoint(int pos) {
    // Inverts Java's encoding of a not-found result as -(insertion point)-1; for example, -3
    // becomes 2.
    return -pos - 1;
  }

  public static <A extends Comparable> Pair<Boolean,Integer> binarySearch(Vector<A> v, A key) {
    return binarySearch(v,0, v.size(), key, (a1,a2) -> a1.compareTo(a2));
  }

  public static <A extends Comparable> Pair<Boolean,Integer> binarySearch(Vector<A> v, A key, int fromIndex, int toIndex) {
    return binarySearch(v, fromIndex, toIndex, key, (a1,a2) -> a1.compareTo(a2));
  }

  public static <A,B> Pair<Boolean,Integer> binarySearch(Vector<A> v, int fromIndex, int toIndex, B tosearch, Comparator2<A,B> c) {
    int low = fromIndex;
    int high = toIndex - 1;
    while (low <= high) {
      // The unsigned shift keeps the midpoint correct even when low+high overflows int.
      int mid = (low + high) >>> 1;
      A midVal = v.get(mid);
      int relation = c.compare(midVal, tosearch);

      if (relation < 0) {
        low = mid + 1;
      }
      else if (relation > 0) {
        high = mid - 1;
      } else {
        return Pair.create(true, mid);
        // key found
      }
    }
    // low is where key would go to keep the order; for example, searching 4 in [1,3,5] ends with
    // low 2. With equal keys present, whichever equal index is met first is returned.
    return Pair.create(false, low);  // key not found.
  }


}
