/*
 * Enumerates subsets of the indices 0..size-1 whose sizes run from minelems up to maxelems,
 * smallest size first, each as a vector of indices in descending order. A chain of BitToSet nodes,
 * one per chosen index, acts like nested counters. The innermost node steps its index down first;
 * when it runs out, its parent steps down and rebuilds the child below it. The data constructors
 * also map each index vector to elements through nextData or getDataIterator.
 */
package lmu.utils;

import java.util.Iterator;
import java.util.Vector;

public class CombinationIterator<A> implements Iterator<Vector<Integer> > {

    Vector<A> data;
    IncrementableVector iv;
    int size;
    int current_size = 0;
    int maxe = -1;
    Vector<Integer> rv = new Vector<Integer>();
    Iterator<BitToSet> bts_iterator = null;
    BitToSet bts = null;

    public CombinationIterator(int size, int minelems) {this(size, minelems, minelems);}


    public CombinationIterator(int size, int minelems, int maxelems) {
        this.size = size;
        Vector<BitToSet> v = new Vector<BitToSet>();
        for (int i = minelems; i <= maxelems; i++)
            v.add(new BitToSet(size - 1, i));
        bts_iterator = v.iterator();
        // A minelems above maxelems leaves no BitToSet, so hasNext is false from the start.
        bts = bts_iterator.hasNext() ? bts_iterator.next() : null;
        current_size = minelems;
        maxe = maxelems;
    }

    public CombinationIterator(Vector<A> data) {this(data, 1, data.size());}

    public CombinationIterator(Vector<A> data, int minelems) {this(data, minelems, data.size());}

    public CombinationIterator(Vector<A> data, int minelems, int maxelems) {
        this(data.size(), minelems, maxelems);
        this.data = data;
    }

    @Override
    public boolean hasNext() {
        return bts != null;
    }

    static class DIt<A> implements Iterator<Vector<A> > {

        CombinationIterator<A> cIt;

        DIt(CombinationIterator<A> cIt) {
            this.cIt = cIt;
        }

        @Override
        public boolean hasNext() {
            return cIt.hasNext();
        }

        @Override
        public Vector<A> next() {
            return cIt.nextData();
        }
    }


    public Iterator<Vector<A> > getDataIterator() {
        return new DIt(this);
    }

    public Vector<A> nextData() {
        return ObjectGetter.map(next(), i -> data.get(i));
    }

    public Vector<Integer> getIndeces() {
        return rv;
    }

    @Override
    public Vector<Integer> next() {
        if (bts == null)
            return null;

        rv.clear();
        // rv is cleared and refilled on every call, and the same vector is returned each time, so
        // callers must copy any result they keep; getIndeces returns this same vector.
        bts.get(rv);

        if (!bts.increment()) {
            // When the current size is exhausted, a fresh BitToSet for the next size starts; once
            // past maxelems, bts becomes null and iteration ends.
            bts = current_size >= maxe ? null : new BitToSet(size - 1, ++current_size);
        }
        return rv;
    }

    static class BitToSet {

        int leftmost;
        int rightmost;
        int bitpos;
        int nbitsleft;
        BitToSet child;
        int minsize;
        int maxsize;
        int nelems = 0;

        public BitToSet(int nbits, int nelems) {
            // For nbits 4 and nelems 2 the node yields [4,3], [4,2], [4,1], [4,0], [3,2] and so on
            // down to [1,0]; setting rightmost to nelems-1 keeps enough lower positions free for
            // the child chain.
            leftmost = nbits;
            rightmost = nelems - 1;
            bitpos = leftmost;
            this.nelems = nelems;
            if (nelems > 1) {
                child = new BitToSet(bitpos - 1, nelems - 1);
            }
        }

        public boolean hasNext() {
            if (child != null && child.hasNext())
                return true;
            return bitpos > rightmost;
        }

        public Vector<Integer> get(Vector<Integer> v) {
            v.add(bitpos);
            if (child == null)
                return v;

            child.get(v);
            return v;
        }

        public boolean increment() {
            if (!hasNext()) {
                return false;
            }
            boolean chinc = child != null && child.increment();
            if (chinc)
                return true;
            bitpos--;
            if (child != null)
                child = new BitToSet(bitpos - 1, nelems - 1);
            return true;
        }
    }

    public static void main(String args[]) {
        IteratorUtils.rangev(10);
        CombinationIterator ci;
        ci = new CombinationIterator(5, 1, 3);
        while (ci.hasNext()) {
            System.out.println(ci.next());
        }
        ci=  new CombinationIterator(5, 3, 5);
        while (ci.hasNext()) {
            System.out.println(ci.next());
        }
    }
}
