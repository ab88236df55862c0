/*
 * Extends the three-slot tuple with a fourth typed value at index 3. It also provides an iterator
 * that walks a DataTable row by row, copying four named columns of each row into a new Tuple4.
 */
package lmu.utils.tuple;

import java.util.Iterator;

import lmu.utils.DataTable;
import lmu.utils.Tuple;

public class Tuple4<A, B, C, D> extends Tuple3<A, B, C> {

    public Tuple4() {
        // Allocates four slots so that index 3 exists for set3 and get3; every slot starts as
        // null.
        super(new Object[4]);
    }

    public Tuple4(A a, B b, C c, D d) {
        super(a, b, c, d);
    }

    public static <A, B, C, D> Tuple4<A, B, C, D> create(A a, B b, C c, D d) {
        return new Tuple4<A, B, C, D>(a, b, c, d);
    }

    /**
     * Get fourth value
     */
    public D getFourth() {
        // Unchecked cast, so a value of the wrong type only fails where the caller uses it.
        return (D) get(3);
    }

    /**
     * Get fourth value
     */
    public D get3() {
        return (D) get(3);
    }

    /**
     * set fourth value
     */
    public void set3(D d) {
        set(3, d);
    }

    static class Tuple4Getter<A, B, C, D> implements Iterator<Tuple4<A, B, C, D>> {
        DataTable.TupleGetter tg;
        int row_idx = 0;
        /**
         * Captured once in the constructor, so rows added to the table later are not visited.
         */
        int num_rows = 0;

        Tuple4Getter(DataTable dt, String header1, String header2,
                String header3, String header4) {

            num_rows = dt.getSize();
            tg = dt.getTupleGetter(header1, header2, header3, header4);
        }

        @Override
        public boolean hasNext() {
            return row_idx < num_rows;
        }

        @Override
        public Tuple4<A, B, C, D> next() {
            // Reads the current row and then advances, visiting rows 0 to num_rows-1 in order.
            Tuple t = tg.get(row_idx++);
            return new Tuple4<A, B, C, D>((A) t.get(0), (B) t.get(1), (C) t.get(2), (D) t.get(3));
        }
    }

    public static <A, B, C, D> Iterator<Tuple4<A, B, C, D>> getIterator(DataTable dt,
            String header1, String header2, String header3, String header4) {
        return new Tuple4Getter<A, B, C, D>(dt, header1, header2, header3, header4);
    }
}
