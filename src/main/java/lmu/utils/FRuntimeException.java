package lmu.utils;

/**
 * RuntimeException with a String.format message; a pattern given no values is used as it is.
 */
public class FRuntimeException extends RuntimeException {

	public FRuntimeException(String format, Object... values) {
		super(format(format, values));
	}

	public FRuntimeException(String format, Throwable cause, Object... values) {
		super(format(format, values), cause);
	}

	static String format(String format, Object[] values) {
		return values == null || values.length == 0 ? format : String.format(format, values);
	}
}
