/*
 * A Vector of Integer that adds no members of its own.
 */
package lmu.utils;

import java.util.Vector;

public class IncrementableVector extends Vector<Integer> {
}
