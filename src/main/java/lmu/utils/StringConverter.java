/*
 * Contract turning a string into an object of an implementation-chosen type.
 */
package lmu.utils;

public interface StringConverter {
	public Object convert(String s);
}
