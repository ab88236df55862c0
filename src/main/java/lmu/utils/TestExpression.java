/*
 * Turns a text holding ${name} placeholders, each optionally followed by a sub-path, into a
 * BeanShell expression that is evaluated against a given object. The constructor splits the text
 * once into literal pieces, one value extractor per placeholder, and a trailing suffix.
 * getExpression later interleaves those pieces with the values taken from the object, and eval
 * hands the resulting string to one BeanShell interpreter shared by every instance. filter accepts
 * an object only when its expression evaluates to a Boolean true.
 */
package lmu.utils;

import bsh.EvalError;
import bsh.Interpreter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestExpression {

	/**
	 * Captures the text between "${" and the first "}" as group 1, so a name can't contain a
	 * closing brace.
	 */
	static final String VARIABLE_PATTERN = "\\$\\{([^\\}]+)\\}";
	
	static Pattern EVAL_PATTERN = Pattern.compile(VARIABLE_PATTERN);
	/**
	 * Group 2, null when absent, holds one or more consecutive ReflectedObject.SUBP matches
	 * directly after the placeholder.
	 */
	static Pattern CALL_PATTERN = Pattern.compile(VARIABLE_PATTERN+"(("+ReflectedObject.SUBP+")+)?");
	
	static Interpreter interpreter = new Interpreter();
	
	/**
	 * nonvars.get(i) is the literal text before variables.get(i), so the two vectors grow together
	 * and keep equal length; text after the last placeholder goes to suffix instead.
	 */
	Vector<String> nonvars = new Vector<String>();
	String suffix = "";
	Vector<ReflectedObject> variables = new Vector<ReflectedObject>();

	HashSet<String> parsedVariables = new HashSet<String>();
	

	
	public TestExpression(String expr){
		this(expr,false);
	}
		
	public TestExpression(String expr,  boolean verbose){
		this(expr,null,verbose);
	}
	
	
	public TestExpression(String expr, HashMap<String,ReflectedObject> field2getter){
		this(expr,field2getter,false);
	}

	public TestExpression(String expr, HashMap<String,ReflectedObject> field2getter, boolean verbose){
		Matcher m = CALL_PATTERN.matcher(expr);
		int start=0;
		while(m.find(start)){
			if(verbose){
				System.out.println("hit: "+m.group());
				for (int i=0;i<m.groupCount();i++){
					System.out.printf("\t%d=%s\n",i,m.group(i+1));
				}
			}
			ReflectedObject ref_obj=null;
			
			String field = m.group(1);

			parsedVariables.add(field);
			
			// A getter supplied for this name takes precedence; otherwise ReflectedObject resolves
			// the name itself.
			if(field2getter == null || null==(ref_obj = field2getter.get(field))){
				if(verbose) System.out.println("WILL AUTODETECT FIELD: "+field);
				ref_obj = new ReflectedObject(field);
			}
			
			
			ReflectedObject ro=null;
			ReflectedObject toadd = ref_obj;
			if(m.group(2) != null){
				// The sub-path is prefixed with a dummy name so autoDetect can parse it as a full
				// path; only its sub_obj part is kept and chained onto ref_obj.
				String rexpr = "field";
				rexpr+=m.group(2);
				ro = ReflectedObject.autoDetect(rexpr,null,verbose);
				if(verbose) System.out.println("gut subexpression on :"+m.group(1)+":"+m.group(2)+" created from "+rexpr+" : "+ro);
				toadd = new ReflectedObject(ref_obj,ro.sub_obj);
			}
			
			
			// Example: for "${x} > 3" the match starts at 0, so nonvars gets "", variables gets
			// the extractor for x, and suffix later becomes " > 3".
			nonvars.add(expr.substring(start,m.start()));
			if(verbose) System.out.println("will add reflected object: "+toadd.getInfo()+" for "+m.group());
			variables.add(toadd);
			start = m.end();
		}
		if(start<expr.length()){
			suffix = expr.substring(start);
		}
	}
	
	public HashSet<String> getParsedVariables() {
		return parsedVariables;
	}

	public static Vector<Pair<String,Vector>> multi_filter(Vector data, boolean tolerate_null, boolean verbose, String... expressions){
		Vector<Pair<String,Vector>> rv = new Vector<Pair<String,Vector>>();
		for(String e:expressions){
			Vector v = filter(e,data,tolerate_null);
			if(verbose) System.out.printf("%s: %d\n",e,v.size());
			Pair<String,Vector> p= new Pair<String,Vector>(e,v);
			rv.add(p);
		}
		return rv;
	}
	
	
	public static Vector filter(String expression, Vector data, boolean tolerate_null){
		TestExpression te = new TestExpression(expression);
		return te.filter(data,tolerate_null);
	}
	
	/**
	 * A placeholder that yields null makes the object a non-match.
	 */
	public boolean filter(Object o){
		return filter(o,true);
	}
	
	public Vector filter(Vector v, boolean tolerate_null){
		Vector rv= new Vector();
		for (Object o: v){
			if(!filter(o,tolerate_null)) continue;
			rv.add(o);
		}
		return rv;		
	}
	
	public  boolean filter(Object o, boolean tolerate_null){
		Object ro = eval(o);
		// With tolerate_null false, a null result is not a Boolean and so reaches the exception
		// below.
		if(ro == null && tolerate_null) return false;
		if(ro instanceof Boolean)
			return (Boolean)ro;
		throw new RuntimeException("expression >"+getExpression(o)+"< lead to non-boolean result: "+ro+" on "+o );
	}

	public Object eval(Object o) {
		return eval(o,true);
	}	
	
	public Object eval(Object o, boolean tolerate_null) {
		String expr = getExpression(o);
		// A null expression means some placeholder produced null, and null is returned without
		// calling the interpreter.
		if(expr == null) return null;
		try {
			return interpreter.eval(expr);
		} catch (EvalError e) {
			throw new RuntimeException("error at evaluating expression: >"+expr+"<: "+e.getMessage(),e);
		}
	}
	
	public  String getExpression(Object o){
		return getExpression(o, true);
	}
	
	public  String getExpression(Object o,boolean tolerate_null_in_expr){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<variables.size();i++){
			sb.append(nonvars.get(i));
			Object ro = variables.get(i).get(o);
			// A single null value aborts the whole substitution; with the flag false, null is
			// written as the text "null".
			if(ro == null && tolerate_null_in_expr) return null;

			
			if(ro instanceof String)
				sb.append(ro);
			else if(ro instanceof Double){
				double d = (Double)ro;
				if(d == Double.NEGATIVE_INFINITY)
					sb.append("Double.NEGATIVE_INFINITY");
				else if(d == Double.POSITIVE_INFINITY)
					sb.append("Double.POSITIVE_INFINITY");
				else if(Double.isNaN(d)) 
					sb.append("Double.NaN");
				else sb.append(""+d);
			}
			else
				sb.append(""+ro);
		}
		sb.append(suffix);
		return sb.toString();
	}
	
	public String toString(){
		StringBuffer rv = new StringBuffer();
		rv.append("expression: \n");
		for(int i=0;i<variables.size();i++){
			String nv = nonvars.get(i);
			if(nv.length() != 0) rv.append("\t "+nv+"\n");
			rv.append("\t "+String.valueOf(variables.get(i))+"\n");
		}
		rv.append("\t"+suffix +"\n");

		return rv.toString();	
	}
	
	public static void main(String[] args){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<args.length;i++){
			if(sb.length()>0) sb.append(' ');
			sb.append(args[i]);
		}
		String exp = sb.toString();
		System.out.println("exp: "+exp);
		TestExpression te = new TestExpression(exp,true);
		System.out.println("input: "+exp);
		System.out.println(te);
		System.out.println(te.eval(null));
	}
}
