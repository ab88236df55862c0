package lmu.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Vector;

/**
 * A running R (child process): each command is parsed and evaluated by a small R function that
 * prints its visible values, an error marker and an end marker, so an R error becomes a Java
 * exception and R keeps running.
 */
public class Rsession {
	static final String END = "@@Rsession_end@@";
	static final String ERR = "@@Rsession_error@@";
	static final String RUN = ".Rsession_run<-function(t){m<-tryCatch({for(e in parse(text=t)){"
			+ "v<-withVisible(eval(e,globalenv()));if(v$visible) print(v$value)};NULL},"
			+ "error=function(e) conditionMessage(e));"
			+ "if(!is.null(m)) cat('\\n" + ERR + "',gsub('\\n',' ',m),'\\n',sep='');cat('\\n" + END + "\\n')}";

	Process process;
	PrintWriter out;
	BufferedReader in;

	public Rsession() {
		try {
			process = new ProcessBuilder("R", "--vanilla", "--slave")
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		} catch(IOException e) {
			throw new FRuntimeException("cannot start R: %s", e, e.getMessage());
		}
		out = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
		in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		out.println(RUN);
		invokeCommand("options(digits=15)");
	}

	/**
	 * evaluate R code
	 * @return what R printed
	 */
	public String invokeCommand(String command) {
		out.println(".Rsession_run(" + quote(command) + ")");
		StringBuilder sb = new StringBuilder();
		String error = null;
		try {
			for(String line = in.readLine(); !END.equals(line); line = in.readLine()) {
				if(line == null) throw new FRuntimeException("R terminated at command: %s", command);
				if(line.startsWith(ERR)) error = line.substring(ERR.length());
				else sb.append(line).append("\n");
			}
		} catch(IOException e) {
			throw new FRuntimeException("cannot read from R: %s", e, e.getMessage());
		}
		if(error != null) throw new FRuntimeException("R error: %s in command: %s", error, command);
		return sb.toString();
	}

	/**
	 * evaluate R code
	 * @return the numbers R printed (NA as null), without the [1] index marks
	 */
	public Vector<Double> getDoubleResult(String command) {
		Vector<Double> result = new Vector<Double>();
		for(String token : invokeCommand(command).replaceAll("\\[\\d+\\]", " ").trim().split("\\s+")) {
			try {
				result.add(token.equals("NA") ? null : Double.parseDouble(token.replace("Inf", "Infinity")));
			} catch(NumberFormatException e) {
			}
		}
		return result;
	}

	public void destroy() {
		out.println("q('no')");
		out.close();
		process.destroy();
	}

	/**
	 * @return s as R string literal
	 */
	public static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static String getRbool(boolean b) {
		return b ? "TRUE" : "FALSE";
	}

	public static String getRdouble(Double d) {
		if(d == null) return "NA";
		if(d.isNaN()) return "NaN";
		if(d.isInfinite()) return d > 0 ? "Inf" : "-Inf";
		return d.toString();
	}

	/**
	 * @return R vector of the values, NULL for null
	 */
	public static String c(Vector<Double> values) {
		if(values == null) return "NULL";
		return "c(" + String.join(",", ObjectGetter.map(values, d -> getRdouble(d))) + ")";
	}

	public static String cString(Collection<String> values) {
		return "c(" + String.join(",", ObjectGetter.map(values, s -> s == null ? "NA" : quote(s))) + ")";
	}
}
