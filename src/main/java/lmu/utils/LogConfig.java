package lmu.utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.StringFormatterMessageFactory;

public class LogConfig {

	/** a logger named after the calling class that formats its messages like String.format */
	public static Logger getLogger() {
		Class c = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		return LogManager.getLogger(c.getName(), StringFormatterMessageFactory.INSTANCE);
	}
}
