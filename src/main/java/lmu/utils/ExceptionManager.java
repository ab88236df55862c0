package lmu.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionManager {

	/** the stack frames of e, one per line */
	public static String getStackTrace(Throwable e) {
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement ste : e.getStackTrace()) sb.append("\tat " + ste + "\n");
		return sb.toString();
	}

	/** e with its message, stack and causes as printStackTrace writes them */
	public static String getString(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw, true));
		return sw.toString();
	}

	/** the stack of the method that calls this one, starting with its caller */
	public static String logCallerStack() {
		StackTraceElement[] st = new Throwable().getStackTrace();
		StringBuffer sb = new StringBuffer();
		for (int i = 2; i < st.length; i++) sb.append("\tat " + st[i] + "\n");
		return sb.toString();
	}

	/** depth 0: the method that calls this one, 1: its caller, ... */
	public static String getCallerInfo(int depth) {
		StackTraceElement[] st = new Throwable().getStackTrace();
		return depth + 1 < st.length ? st[depth + 1].toString() : null;
	}

	public static void throwRuntimeException(String msg) {
		throw new RuntimeException(msg);
	}
}
