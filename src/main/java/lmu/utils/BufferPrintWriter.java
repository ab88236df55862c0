package lmu.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter that writes into a buffer, read back with getBuffer.
 */
public class BufferPrintWriter extends PrintWriter {
	StringWriter sw;

	public BufferPrintWriter() {
		this(new StringWriter());
	}
	BufferPrintWriter(StringWriter sw) {
		super(sw);
		this.sw = sw;
	}
	public PrintWriter getWriter() { return this; }

	public String getBuffer() {
		flush();
		return sw.toString();
	}
}
