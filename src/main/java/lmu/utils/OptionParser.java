/*
 * Registers named command-line switches with typed parameter constraints, validates matching
 * arguments, passes them to a subclass's parse callback and renders aligned help text. Subclasses
 * register Option objects, each keyed by an integer index that parse receives; the options map
 * records whether each option was read successfully. The static parseParams entry point first
 * loads any XML config named by --cmdconfigxml. It then walks the argument array, offering each
 * token to the parsers in order and skipping consumed parameters, and finally checks that
 * non-optional parsers have their required options set.
 */
package lmu.utils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.jdom2.Element;

/**
 * the OptionParser is a class to parse options from a string array (typically read from shell) and perform operations
 * {@link #parse(int, String[], int, StringBuffer)} on the base of the parsed options
 */
public abstract class OptionParser <T> {
	/**
	 * Reserved switches that parseParams handles itself rather than any registered option: --
	 * requests help output and exit, --longhelp lifts the help summary, and --cmdconfigxml names
	 * an XML file to load first.
	 */
	public static final String LONG_HELP_OPTION="--longhelp";
	public static final String PRINT_HELP_OPTION="--";
	public static final String CONFIG_XML_OPTION = "--cmdconfigxml";
	
	
	/**
	 * Prepended to names registered through the index-based registerOption overloads;
	 * registerOption(Option) adds no prefix.
	 */
	String prefix="";
	
	
	public static final int OPTION_NOT_FOUND=-1;
	public static final int OPTION_FOUND_BUT_ERROR=-100;

    /**
     * internal class to define and parse the collection of options
     */
	public static class Option implements Comparable<Option>{
		/** the index of the option option to be checked in the method parse*/
		int option_index;
		boolean multiple_settable=false;
		String switch_name;
		String option_name;
		String help_info;
		public String default_value=null;
		public String type;
		public boolean is_set=false;
		/**
		 * Each set holds 1-based parameter positions relative to the switch, so position 1 is read
		 * from args[i+1] when the switch sits at args[i]; check validates those positions by kind.
		 */
		HashSet<Integer> outfile_params = new HashSet<>();
		HashSet<Integer> existing_file_params = new HashSet<>();
		HashSet<Integer> existing_dir_params = new HashSet<>();
		HashSet<Integer> int_params = new HashSet<>();
		HashSet<Integer> long_params = new HashSet<>();
		HashSet<Integer> double_params = new HashSet<>();
		HashSet<Integer> boolean_params = new HashSet<>();
		HashMap<Integer, HashSet<String>> enum_params = new HashMap<>();
		/** the number of parameters that need to be set by the option*/
		int nparams_needed=0;

		public void setNParams(int n){
			nparams_needed = n;
		}
		
		/**
		 * Orders options by their index, so getHelp lists them in index order.
		 */
		public int compareTo(Option o){
			return option_index-o.option_index;
		}
		public Option(int option_index, String name, String helpinfo, String default_value, int params_needed) {
			this.option_index=option_index;
			this.option_name=name;
			this.switch_name="-"+name;
			this.help_info=helpinfo;
			this.default_value=default_value;
			setNParams(params_needed);
		}
		public void setType(String type ){
			this.type=type;
		}
		public void setDefaultValue(String default_value){
			this.default_value=default_value;
		}
		private static int LEADING_WHITE_SPACES=3;
		/**
		 * Builds one help line in fixed columns: three leading spaces, the switch name, the type,
		 * '=default', then the help text. A '[' before an option with a default widens the line by
		 * one, so the switch column shrinks by one to keep later columns aligned.
		 * Multiple-settable options are wrapped as (...)+, and enum values are listed beneath,
		 * indented by offset to the help text column.
		 */
		public String getHelp(int maSwithName, int maxDefaultName, int maxType){
			StringBuffer sb = new StringBuffer();
			sb.append(String.format("%-"+LEADING_WHITE_SPACES+"s", ""));
			if(default_value !=null) {
				sb.append('[');
				if(--maSwithName<0) maSwithName=0;
			}
			// A maxType of 0 becomes 2, so an empty type column still leaves a two-space gap.
			maxType = maxType>0?maxType:maxType+2;
			sb.append(String.format("%-"+(maSwithName+4)+"s", switch_name));
			sb.append(String.format("%-"+maxType+"s", type==null?"":type));
			sb.append(String.format("%-"+(maxDefaultName+2)+"s", (default_value==null || default_value.trim().length()==0)?"":"="+default_value));
			sb.append(""+help_info);
			if(default_value!=null)
				sb.append(']');
			String hstr=sb.toString();		
			if(multiple_settable){
				if(default_value!=null)hstr+='+';
				hstr ="("+hstr+")+";
			}
			int offset=maSwithName+4+maxDefaultName+2+LEADING_WHITE_SPACES+maxType+1;
			if(enum_params.size()>0)
				hstr+=String.format("\n%"+offset+"s%s","","Options:");
			for(Map.Entry<Integer, HashSet<String> > e : enum_params.entrySet())
				hstr+=String.format("\n%"+(offset+3)+"s%s","", (enum_params.size()==1?"":(e.getKey()+":"))+StringUtils.join(", ", e.getValue()));
			return hstr;
		}
		
		
		/**
		 * Validates the arguments after the switch at args[i] and appends messages to error; the
		 * option is marked set only when error stays empty. Because the result is judged by the
		 * buffer's total length, any text already in error makes this return false. Options
		 * needing no parameters return true without being marked.
		 */
		public boolean check(String[]args, int i, StringBuffer error){
			if(this.nparams_needed==0) return true;
			// Example: nparams_needed is 2 and the switch is at i=1 in 3 args; 3 <= 3, so it
			// reports only 1 left and skips all type checks.
			if(args.length<= i+nparams_needed) {
				error.append("switch "+this.option_name+" requires "+nparams_needed+" params, but there are only "+(args.length-i-1)+" left: ");
				for(int j=i+1; j<args.length; j++)
					error.append(" "+args[j]);
			}
			else{
				for (int fi : existing_file_params )
					if(args.length-1<i+fi) {
						if(error.length()>0)error.append('\n');
						error.append("switch "+this.option_name+" requires an existing file for parameter: "+fi+" (missing)");
					}else{
						File f = new File(args[i+fi]);
						if(!f.exists()){
							if(error.length()>0)error.append('\n');
							error.append("switch "+this.option_name+" requires an existing file for parameter: "+fi+" ("+args[i+fi]+")");	
						}
					}
				for (int fi : outfile_params){
					if(args.length-1<i+fi) {
						if(error.length()>0)error.append('\n');
						error.append("switch "+this.option_name+" requires a writeable filepath for parameter: "+fi+" (missing)");
					}else{
						File f = new File(args[i+fi]);
						if(f.isDirectory()){
							error.append("switch "+this.option_name+" can not open output file for writing: "+f.getAbsolutePath()+" reason: output file is a directory");
						}else{
							// A missing output file is judged by whether its parent directory is
							// writable, an existing one by its own write permission.
							File fd = f.exists()?f:new File(f.getAbsolutePath()).getParentFile();
							if(!fd.canWrite()){
								String reason = f!=fd && !fd.exists() ? "parent directory not existing": " no write permission ";
								error.append("switch "+this.option_name+" can not open output file for writing: "+f.getAbsolutePath()+" reason:"+reason);
							}
						}
					}
				}
				for (int di : existing_dir_params ){ 
					File f = new File(args[i+di]);
					if(!f.isDirectory()){
						if(error.length()>0)error.append('\n');
						error.append("switch "+this.option_name+" requires an existing directory for parameter: "+di+" ("+args[i+di]+")");	
					}
				}
				for (int ii : this.int_params )
					try{Integer.parseInt(args[i+ii]);}catch (NumberFormatException e){
						error.append("swith "+this.option_name+" requires an integer parameter: "+ii+" ("+args[i+ii]+")");
					}
				for (int ii : this.long_params )
					try{Long.parseLong(args[i+ii]);}catch (NumberFormatException e){
						error.append("switch "+this.option_name+" requires a long parameter: "+ii+" ("+args[i+ii]+")");
					}
				for (int ii : this.double_params )
					try{Double.parseDouble(args[i+ii]);}catch (NumberFormatException e){
						error.append("switch "+this.option_name+" requires a double parameter: "+ii+" ("+args[i+ii]+")");
					}
				// Enum values must match exactly, so case matters; bool params accept only "false"
				// and "true".
				for (Map.Entry<Integer, HashSet<String> > e : enum_params.entrySet()) {
					String v = args[i+e.getKey()];
					HashSet<String> hs = e.getValue();
					if(!hs.contains(v))
						error.append("switch "+this.option_name+" requires for parameter "+e.getKey()+" a value from set: "+hs+" got "+args[i+e.getKey()]);					
				}
			}
			if(error.length()==0){
				is_set=true;
				return true;
			}
			return false;
		}
		
		/**
		 * Allows indices from 0 up to nparams_needed; a constraint on a later position throws at
		 * registration time rather than during parsing.
		 */
		void check_param_index(int param_index){
			if(param_index > nparams_needed )
				throw new RuntimeException("error option "+this.option_name+" is registered with only "+nparams_needed+" params cannot set property for param index: "+param_index);
		}
		
		public void setEnumParam(int param_index, Collection<String> values) {
			this.check_param_index(param_index);
			HashSet<String> hs= enum_params.get(param_index);
			if(hs==null) enum_params.put(param_index, hs = new HashSet<String>());
			hs.addAll(values);
			
		}
		
		/**
		 * The String varargs are passed as Object[] to reach the package-private overload, which
		 * casts each one back to String.
		 */
		public void setEnumParam(int param_index, String... values){setEnumParam(param_index, (Object[])values);	}
		void setEnumParam(int param_index, Object... values) {
			this.check_param_index(param_index);
			HashSet<String> hs= enum_params.get(param_index);
			if(hs==null) enum_params.put(param_index, hs = new HashSet<String>());
			for(Object v : values)
				hs.add((String)v);
		}
		
		public void setLongParam(int param_index){
			this.check_param_index(param_index);
			this.long_params.add(param_index);
		}
		public void setIntParam(int param_index){
			this.check_param_index(param_index);
			this.int_params.add(param_index);
		}
		public void setDoubleParam(int param_index){
			this.check_param_index(param_index);
			this.double_params.add(param_index);
		}
		public void setBoolParam(int param_index){
			this.setEnumParam(param_index, "false","true");
		}
		public void setDirParam(int param_index){
			this.check_param_index(param_index);
			this.existing_dir_params.add(param_index);
		}
		public void setFileParam(int param_index){
			this.check_param_index(param_index);
			this.existing_file_params.add(param_index);
		}
		public void setOutFileParam(int param_index){
			this.check_param_index(param_index);
			this.outfile_params.add(param_index);
		}
		public String getOptionName(){
			return option_name;
		}
		public String toString() {
			return String.format("option: "+option_name+" param index: "+option_index+" needed params: "+nparams_needed);
		}
		public void setHelp(String help){
			help_info=help;
		}		
	}
	
	/**
	 * Map to store the options and boolean marking, which option was read
	 */
	HashMap<Option, Boolean> options = new HashMap<>();
	/**
	 * Scratch buffer cleared at the start of each parseOption(args, i, throw, print) call; it
	 * holds only the messages for the most recent option.
	 */
	StringBuffer error = new StringBuffer();
	
	/**
	 * The abstract method for parsing the options
	 * @param option_index the option to be parsed
	 * @param options the array of arguments
	 * @param i the array index of the argument to be parsed
	 * @param error the string to append error messages
	 * @return true iff no error occured
	 */
	protected abstract boolean parse(int option_index, String[]options, int i, StringBuffer error);
	
	/**
	 * @return returns the object parsed from the parameters.
	 */
	public abstract T getObject();
	
	protected abstract String getName();
	
	public Collection<Option> getOptions(){
		return options.keySet();
	}
	/**
	 * Option does not override equals or hashCode, so map keys compare by identity and iteration
	 * order is unspecified; duplicate indices or names both stay registered, and lookups return
	 * whichever is met first.
	 */
	public Option getOption(int index){
		for (Option o : options.keySet()) {
			if(o.option_index==index) return o;
		}
		return null;
	}
	
	public Option getOption(String name){
		for (Option o : options.keySet() ) {
			if(o.option_name.equals(name) || o.switch_name.equals(name)) return o;
		}
		return null;
	}
	
	/**
	 * Registers a one-parameter option that accepts only "false" or "true"; a null default makes
	 * it required for isInited.
	 */
	public Option registerOneParamBoolOption(int option_index,String name, Boolean default_value){
		Option o= registerOption(option_index, name, "true or false "+(default_value==null?"":" defaults to"+default_value), 
				default_value==null?null:""+default_value, 1);
		o.setBoolParam(1);
		return o;
	}
	
	Option registerOneParamOption(int option_index, String name, String helpinfo, Object default_value){	
		return registerOption(option_index, name, helpinfo, default_value==null?null:""+default_value, 1);
	}

	public Option registerOneParamIntOption(int option_index,String name, String helpinfo, Integer default_value){
		Option o= registerOneParamOption(option_index, name, helpinfo, default_value);
		o.setIntParam(1);
		return o;
	}

	public Option registerOneParamDoubleOption(int option_index,String name, String helpinfo, Double default_value) {
		// Doubles are stored as text with three decimals, e.g. 0.5 becomes "0.500" in the default
		// locale.
		Option o = registerOption(option_index, name, helpinfo, default_value==null?null:String.format("%2.3f", default_value), 1);
		o.setDoubleParam(1);
		return o;
	}
	
	/**
	 * Common path for the index-based overloads: adds the prefix to the name, which yields the
	 * switch "-" + prefix + name, and records whether the option may appear several times.
	 */
	public Option registerOption(int option_index, String name, String helpinfo, String default_value, int params_needed, boolean multiple){
		Option o = registerOption(new Option(option_index, prefix+name, helpinfo, default_value, params_needed));
		o.multiple_settable=multiple;
		return o;
	}
	
	public Option registerOneParamInputFileOption(int option_index, String name, String helpinfo){
		Option o = registerOption(option_index, name, helpinfo, null, 1);
		o.setFileParam(1);
		return o;
	}	

	public Option registerOneParamEnumOption(int option_index, String name, String helpinfo,String default_value, String...values){
		return registerOneParamEnumOption(option_index, name, helpinfo, default_value, (Object[])values);
	}

	private Option registerOneParamEnumOption(int option_index, String name, String helpinfo,String default_value, Object[]values){
		Option o = registerOption(option_index, name, helpinfo, default_value, 1);
		o.setEnumParam(1,  values);
		return o;
	}

	public Option registerOneParamEnumOption(int option_index, String name, String helpinfo,String default_value, Collection<String>values){
		return registerOneParamEnumOption(option_index, name, helpinfo, default_value, values.toArray());
	}


	
	public Option registerOption(int option_index, String name, String helpinfo, String default_value,	int params_needed){
		return registerOption(option_index, name, helpinfo, default_value, params_needed,false);
	}
	/**
	 * Stores the option as not yet read, which isInited later checks.
	 */
	public Option registerOption(Option option) {
		this.options.put(option, false);
		return  option;
	}
	
	boolean suppressLongHelp=false;
	/**if set, {@link #getHelp()} only returns a short summary instead of all parameters
	 * @param b true to print the short summary
	 */
	public void suppressLongHelp(boolean b){
		this.suppressLongHelp=b;
	}
	/**
	 * Column widths come from the longest switch, default and type over all options, so every line
	 * follows one layout.
	 */
	public String getHelp(){
		if(suppressLongHelp)
			return String.format("( %d parameters for %s, use %s to get all options)\n", options.size(), getName(), LONG_HELP_OPTION);
		StringBuffer sb = new StringBuffer(getName()+" parameters:\n"); 
		Vector<Option> params = new Vector<>();
		params.addAll(options.keySet());
		Collections.sort(params);
		int maxName=NumUtils.max( params, o->o.switch_name.length());
		int maxDefault=NumUtils.max( params, o->o.default_value==null?0:o.default_value.length());
		int maxType=NumUtils.max( params, o->o.type==null?0:o.type.length());
		for (Option o : params) {
			sb.append(o.getHelp(maxName, maxDefault,maxType)+"\n");
		}
		return sb.toString();
	}
	
	public boolean isInited(){
		return isInited(null);
	}
	
	/**
	 * An option blocks initialisation only if it was never parsed, takes parameters and has no
	 * default. With a null buffer the method returns false at the first such option; otherwise it
	 * collects every missing switch name, separated by spaces.
	 */
	public boolean isInited(StringBuffer errorstr){
		for(Map.Entry<Option, Boolean> e : options.entrySet()){
			if(!e.getValue() && ((e.getKey().nparams_needed!=0 && e.getKey().default_value==null))){
				if(errorstr==null) return false;
				if(errorstr.length()>0) errorstr.append(' ');
				errorstr.append(e.getKey().switch_name);				
			}
		}
		if(errorstr!=null && errorstr.length()>0) return false;
		return true;
	}

	/**
	 * Treats every descendant element as one option: the element name is the key, and the value
	 * comes from a value attribute or, failing that, a path attribute. Each pair goes through
	 * parseOption(key, value), which throws when an option fails; names that match no option are
	 * ignored.
	 */
	public void parseOptions(Element e){
		for(Iterator<?>ei = e.getDescendants(); ei.hasNext();){
			Object o = ei.next();
			if(!(o instanceof Element))continue;
			Element che = (Element)o;
			String key = che.getName();
			if(key == null) XMLUtils.getAttrib(che, "param", null, false);
			if(key == null) key = XMLUtils.getAttrib(che, "name", null, false);
			String value= XMLUtils.getAttrib(che, "value", null, false);
			if(value==null) value = XMLUtils.getAttrib(che,"path", null, false);
			if(key!=null && value!=null)parseOption(key, value);
		}
	}
	
	public boolean parseOption(String key, String value){return parseOption(key, value, true, false);}
	public boolean parseOption(String key, String value, boolean throw_exc, boolean print_err){
		// Builds a two-element argument array so the value is read as parameter 1 of the switch;
		// options that need more than one parameter fail the count check here.
		String []args= {key, value};
		int np= parseOption(args, 0, throw_exc, print_err);
		return np>=0;
	}
	
	public int parseOption(String[]args, int i){
		return parseOption(args, i, false, true);
	}
	/**
	 * Returns the number of parameters the matched option consumes, OPTION_NOT_FOUND when no
	 * switch matches, or OPTION_FOUND_BUT_ERROR after printing the error. If neither printing nor
	 * throwing is requested, a failed option still returns its parameter count, so callers treat
	 * it as consumed.
	 */
	public int parseOption(String[]args, int i, boolean throw_exc, boolean print_err){
		error.setLength(0);
		Option option_found= this.parseOption(args, i, error);
		if(error.length()==0 && option_found==null) return OPTION_NOT_FOUND;
		if(error.length()==0){
			this.options.put(option_found, true);
			return option_found.nparams_needed;
		}
		if(!print_err && !throw_exc)return option_found.nparams_needed;
		String errstr="error at parsing param: "+args[i]+" for "+getName()+" :"+error.toString(); 
		if(print_err)
			System.err.println(errstr);
		if(throw_exc) throw new RuntimeException(errstr);
		return OPTION_FOUND_BUT_ERROR;
	}
	
	/**
	 * Matches args[i] against either the dashed switch or the bare name, then runs check followed
	 * by the subclass parse. Any exception becomes an error message with its stack trace. A
	 * matched option is returned whether it succeeded or not; callers tell the cases apart by
	 * whether error is empty.
	 */
	Option parseOption(String[] args, int i, StringBuffer error){
		for(Option o : options.keySet()){
			if(o.switch_name.equals(args[i]) || o.option_name.equals(args[i])){
				try{
					if(o.check(args, i, error) && this.parse(o.option_index, args, i, error))
						return o;
				}catch (Exception e) {
					if (error.length()!=0)error.append('\n');
					error.append("error at parameter evaluation of switch "+args[i]+" :"+e.getMessage());
					error.append("\nstacktrace:\n"+ExceptionManager.getStackTrace(e));
				}
				// Ensures that a failing check or parse that wrote no message still counts as an
				// error.
				if(error.length()==0)error.append("unspecified error at reading parameter: "+o.option_name);
				return o;
			}			
		}
		return null;
	}
	
	public OptionParser(String prefix){
		this.prefix=prefix;
	}
	public OptionParser(){
		this("");
	}
	
	/**
	 * Each non-null parser receives the resolved root element of the file, read once per parser;
	 * any failure is rethrown with the file path in the message.
	 */
	public static void parseConfigXML(File f, OptionParser... parsers){
		if(!f.exists())
			throw new RuntimeException(String.format("config file %s does not exist.", f.getAbsolutePath()));
		try{
			for(OptionParser op :parsers)
				if(op!=null)
					op.parseOptions(XMLUtils.getResolvedRootElement(f));
		}catch (Exception e) {
			throw new RuntimeException("error  "+e.getMessage()+" at parsing config xml: "+f.getAbsolutePath(), e);			
		}
	}
	/**
	 * Loads only the first --cmdconfigxml occurrence; if that switch is the last argument, the
	 * process exits with status -1.
	 */
	public  static void parseConfigXML(String[]args, OptionParser... parsers ){
		for (int i=0; i< args.length; i++){
			if(args[i].equals(OptionParser.CONFIG_XML_OPTION)){
				if(args.length<i+2){
					System.err.println("not enough arguments: switch config "+OptionParser.CONFIG_XML_OPTION+" needs an existing xml file as param");
					System.exit(-1);
				}
				OptionParser.parseConfigXML(new File(args[++i]), parsers);
				return;
			}
		}
	}

	/**
	 * Appends --cmdconfigxml and the config path to args, so parseParams loads the file before
	 * reading the remaining arguments; errors are printed rather than thrown.
	 */
	public static boolean parseConfigFileAndParams(File config, String[] args, OptionParser... parsers){
		if(config!=null){
			args = StringUtils.concatArrays(args, OptionParser.CONFIG_XML_OPTION, config.getAbsolutePath());
		}
		if(!OptionParser.parseParams(args, true, false, true, parsers))
			return false;
		return true;
	}
	
	public static boolean parseParams(String[]args, boolean writerror, boolean throw_exception, boolean write_help_if_not_inited, OptionParser... parsers){
		return parseParams(args, writerror, throw_exception, write_help_if_not_inited, true, parsers);
	}
	
	
	/**
	 * Applies the XML config first, then offers each argument to the parsers in order. The first
	 * parser that recognises an argument consumes it together with its parameters: a two-parameter
	 * switch at i=3 moves i to 5 before the loop increments. Unrecognised arguments are only
	 * reported, and only when writerror is set, but an option that fails to parse makes this
	 * return false at once. Finally, each non-optional parser must have all its required options
	 * set.
	 */
	public static boolean parseParams(String[]args, boolean writerror, boolean throw_exception, boolean write_help_if_not_inited,boolean write_help_if_no_args, OptionParser... parsers){
		int toskip=-1;
		StringBuffer errbuff = new StringBuffer();
		boolean USE_LONG_HELP=false;
		boolean force_longhelp=false, print_longhelp=false;
		OptionParser.parseConfigXML(args, parsers);
		
		for(int i=0; i< args.length; i++){
			boolean found=false;
			if(args[i].equals(PRINT_HELP_OPTION)){
				force_longhelp=true;
				continue;
			}
			if(args[i].equals(LONG_HELP_OPTION)){
				USE_LONG_HELP=true; 
				continue;
			}
			// The config switch was already handled by parseConfigXML, so its path argument is
			// skipped here.
			if(args[i].equals(OptionParser.CONFIG_XML_OPTION)){
				i++;
				continue;
			}
			for(OptionParser op :parsers)
				if(op==null) continue;
				else {
					// Non-negative results are parameter counts; OPTION_NOT_FOUND lets the next
					// parser try the same argument.
					if(0<= (toskip= op.parseOption(args,i, throw_exception,writerror))){
						i+=toskip;
						found=true;break;
					}else if (toskip==OPTION_FOUND_BUT_ERROR){
						if(writerror)
							System.err.println(errbuff.toString());
						return false;
					}
				}
			if(found || !writerror)continue;
			System.err.println("unknown parameter: "+args[i]);
		}

		boolean inited=true;
		StringBuffer notinited=new StringBuffer();
		for(OptionParser op : parsers) 
			if(op==null) continue;
			else {
				StringBuffer err = new StringBuffer();
				if(!op.isOptional() && !op.isInited(err)){
					notinited.append(op.getName()+" requires the following non-optional parameters:\n   "+err.toString()+"\n");
					inited=false;
				}
			}				
		// Reads as force_longhelp or (inited and no args and write_help_if_no_args); the forced
		// case prints help and then exits with status 0.
		if(force_longhelp || inited &&args .length==0 && write_help_if_no_args){
			for(OptionParser op : parsers){
				if(op==null) continue;
				if(USE_LONG_HELP) op.suppressLongHelp(false);	
				System.out.println(op.getHelp());
			}
			if(force_longhelp)System.exit(0);
			System.out.printf("to set multiple parameters from an xml file use the switch: %s\n", CONFIG_XML_OPTION);
		}

		if(!inited && write_help_if_not_inited){
			System.out.println(notinited.toString());
			for(OptionParser op : parsers){
				if(op==null) continue;
				if(USE_LONG_HELP) op.suppressLongHelp(false);	
				System.out.println(op.getHelp());
			}
			System.out.printf("to set multiple parameters from an xml file use the switch: %s\n", OptionParser.CONFIG_XML_OPTION);
			return inited;
		}
		return inited;
	}
	/**
	 * Optional parsers are exempt from the required-option check in parseParams.
	 */
	boolean optional=false;
	public void setOptional(boolean b) {
		optional=b;
	}
	public boolean isOptional(){
		return optional;
	}
	

}
