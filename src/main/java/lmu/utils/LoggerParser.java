/*
 * Builds a Log4j2 Logger from command-line options. The constructor registers eight options with
 * the OptionParser base, and parse sends each option's value to a setter. The setters store the
 * level, output file, date and code patterns, logger name, flush flag and append flag in fields.
 * getObject and getLogger build the logger lazily through getNamedLogger, which assembles a
 * programmatic configuration, reconfigures the global logging context and caches the result in
 * logger. Only setLevel clears that cache, so the other setters must run before the first
 * getLogger call to take effect. The debug/info/... wrappers write to the cached logger and need
 * getLogger or getObject to have run first.
 */
package lmu.utils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.LoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.message.StringFormatterMessageFactory;

public class LoggerParser extends OptionParser<Logger>{
    /**
     * Maps the lowercase level names accepted on the command line to Log4j levels; note that
     * "trace" maps to Level.ALL, not Level.TRACE.
     */
    public enum Log4JLevel {DEBUG(Level.DEBUG,"debug"),INFO(Level.INFO,"info"),FATAL(Level.FATAL,"fatal"),
                          TRACE(Level.ALL,"trace"),WARN(Level.WARN,"warn"),ERROR(Level.ERROR,"error"),OFF(Level.OFF,"off");
        Level level; String name;
        Log4JLevel(Level l,String n) {level=l; name=n;}
        /**
         * The first pass counts the constants and the second fills the array in declaration order;
         * the constructor passes the result as the allowed values of the loglevel option.
         */
        static String[] getLevelNames() { int nlevels=0; for (Log4JLevel l:Log4JLevel.values()) nlevels++ ; String[] rv= new String[nlevels]; int i=0; for (Log4JLevel l:Log4JLevel.values()) rv[i++]=l.name; return rv;}
        /**
         * Joins the names with '|', giving "debug|info|fatal|trace|warn|error|off" for use in the
         * error message of get.
         */
        static String getLevels() { StringBuffer names=new StringBuffer(); for (Log4JLevel l:Log4JLevel.values()) {if (names.length()>0) names.append('|'); names.append(l.name);} return names.toString();}
        /**
         * The match is exact and case-sensitive, so "Debug" throws.
         */
        public static Level get(String name) { for (Log4JLevel l:Log4JLevel.values()) if (l.name.equals(name)) return l.level; throw new RuntimeException("unknown log level "+name+" valid level names are: "+getLevels());} 
    }
    @Override
    public String getName() { return "LoggerParser"; }
    public void setAppend(boolean value) { append=value;}
    public void setFlush(boolean value) { immediate_flush=value;}
    public void setName(String name) { logger_name=name;}
    /**
     * Clearing the cached logger makes the next getObject rebuild the configuration with the new
     * level.
     */
    public void setLevel(String level) { loglevel=level; logger=null;}
    enum OUTTYPE {STDOUT("stdout"),STDERR("stderr"); String name=null; OUTTYPE(String n){name=n;} static OUTTYPE get(String value) { if (value==null || value.length()==0) return null; return null;}};
    /**
     * A null, empty or "stdout" name leaves outfile null, which getNamedLogger turns into a
     * console appender; any other name has its ${VAR} references expanded.
     */
    public void setOutFile(String filename) { 
      if (filename!=null && filename.length()!=0 && filename.equals("stdout")==false) {
          String path=filename;
          // replace each ${VAR} by the system property or, failing that, the environment variable
          Matcher m=varP.matcher(path);
          int start=0;
          StringBuffer sb=new StringBuffer();
          boolean invalid=false;
          // Each pass copies the literal text before the match, then the variable's value, and
          // resumes after the closing brace. For example, with system property base=/tmp,
          // "${base}/run.log" becomes "/tmp/run.log"; a system property wins over an environment
          // variable of the same name.
          while (m.find(start)) {
              sb.append(path.substring(start,m.start()));
              String evar=m.group(1);
              String env=System.getenv(evar);
              String prop=System.getProperty(evar);
              String part= prop==null ? env : prop;
              // A single unresolved variable abandons the whole path, and output falls back to the
              // console.
              if (part==null) {System.err.println("cannot find value for env variable: "+evar+" for logging, fall back to system out"); invalid=true; break;}
              sb.append(part); start=m.end();
          }
          if (invalid) { outfile=null; return;}
          // Copies any literal text after the last variable.
          if (start<path.length()) sb.append(path.substring(start));
          outfile=new File(sb.toString());
          return;
      }         
      outfile=null;
      
      
    }
    /**
     * Captures the variable name between "${" and the first "}".
     */
    static Pattern varP=Pattern.compile("\\$\\{([^\\}]+)\\}");
    /**
     * Only f.getName(), the last path component, is tested against empty and "stdout". The
     * variable scan only prints what it finds, and the File is stored as given, with no
     * substitution.
     */
    public void setOutFile( File f) { if (f!=null && f.getName().length()!=0 && f.getName().equals("stdout")==false) {
                   String path=f.getName();
                   System.out.println("check for variables: "+f+" abs: "+path);
                   Matcher m=varP.matcher(path);
                   int start=0;
                   StringBuffer sb=new StringBuffer();
                   while (m.find(start)) {sb.append(path.substring(start,m.start())); System.out.println("next: "+m.group()); start=m.end()+1;}
                   if (start<path.length()) sb.append(path.substring(start));
                   outfile=f;
                   return;
            }         
            outfile=null;
    }
    public void setNoDate() { setDatePattern(null);}
    public void setDatePattern(String pattern)   {date_pattern=pattern;}
    public void setCodePattern(String pattern)   {code_pattern=pattern;}
    /**
     * With the defaults this yields "%-5p: %d{yyyy-MM-dd HH:mm:ss} %F:%L %c{1}- %m%n", the same
     * text as default_conversion_pattern; setNoDate drops the %d part.
     */
    public String getLayoutPattern() { String pattern="%-5p: "; if (date_pattern!=null && date_pattern.length()!=0) pattern+="%d{"+date_pattern+"} "; if (code_pattern!=null && code_pattern.length()!=0)  pattern+=code_pattern; return pattern;}
    /**
     * Changes the level on whichever LoggerConfig currently governs the logger's name, then
     * updateLoggers makes existing loggers pick up the change.
     */
    public static void setLogLevel(Logger log,String level) {
        LoggerContext ctx=(LoggerContext) LogManager.getContext(false);
        Configuration config=ctx.getConfiguration();
        LoggerConfig loggerConfig = config.getLoggerConfig(log.getName());
        loggerConfig.setLevel(Level.getLevel(level.toUpperCase()));
        ctx.updateLoggers();
    }
    public static Logger getFileLogger(String filename,String name) { LoggerParser lp=new LoggerParser(); lp.setOutFile(filename); lp.setName(name); return lp.getLogger();}
    public static Logger getConsoleLogger(String name) { LoggerParser lp=new LoggerParser(); lp.setName(name); return lp.getLogger();}
    /**
     * Returns the current logger, then clears the cache so that the next call builds a fresh
     * configuration.
     */
    public Logger getLogger(boolean nocache) { Logger rv= getObject(); logger=null; return rv;}
    public Logger getLogger() { return getObject();}
    String logger_name="default";
    String date_pattern="yyyy-MM-dd HH:mm:ss";
    String code_pattern="%F:%L %c{1}- %m%n";
    /**
     * Passed directly as the root logger level in getNamedLogger and as the default of the
     * loglevel option.
     */
    String loglevel="error";
    String default_conversion_pattern="%-5p: %d{yyyy-MM-dd HH:mm:ss} %F:%L %c{1}- %m%n";
    
    
    File outfile=null;
    boolean immediate_flush=true;
    boolean append=false;
    /**
     * Option indices passed to registerOption and dispatched on in parse.
     */
    static final int LEVEL_OPTION=0;
    static final int OUT_OPTION=1;
    static final int NODATE_OPTION=2;
    static final int DATEFMT_OPTION=3;
    static final int CODEFMT_OPTION=4;
    static final int NAME_OPTION=5;
    static final int FLUSH_OPTION=6;
    static final int APPEND_OPTION=7;
    /**
     * With a null name this returns the cached logger if there is one. A non-null name always
     * rebuilds and replaces the cache with a logger of that name. Each rebuild replaces the whole
     * context configuration through Configurator.reconfigure, so it changes the appender and
     * levels for every logger in that context.
     */
    public Logger getNamedLogger(String additional_name) {
        if (additional_name==null && logger!=null) return  logger;
        String ln=additional_name==null ? logger_name : additional_name;
        
        ConfigurationBuilder<BuiltConfiguration> builder=ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.setStatusLevel(Level.ERROR);
        builder.setConfigurationName(additional_name+"_conf");
        AppenderComponentBuilder appenderBuilder;
        // With no output file, log output goes to System.out.
        if (outfile==null) {
            appenderBuilder=builder.newAppender(ln+"_append","CONSOLE")
                .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);
            ;
        }
        else {
            appenderBuilder=builder.newAppender(ln+"_append","File");
            appenderBuilder.addAttribute("fileName",outfile.getAbsolutePath());
            // append defaults to false, so each rebuild truncates the file.
            appenderBuilder.addAttribute("append",append);
        }                         
        appenderBuilder.addAttribute("immediateFlush",immediate_flush);
		appenderBuilder.add(builder.newLayout("PatternLayout")
                        .addAttribute("pattern", getLayoutPattern()));
                 builder.add(appenderBuilder);
		// Gives the org.apache.logging.log4j package its own level and additivity false, so its
		// events go to the appender once rather than a second time through root.
		builder.add(
			builder.newLogger("org.apache.logging.log4j", loglevel==null ? Level.INFO : Level.getLevel(loglevel.toUpperCase()))
                            .add(builder.newAppenderRef(ln+"_append")).addAttribute("additivity", false));
		builder.add(builder.newRootLogger(loglevel)
			.add(builder.newAppenderRef(ln+"_append")));
		Configurator.reconfigure(builder.build());
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        // StringFormatterMessageFactory makes parameterised calls use String.format placeholders
        // such as %s instead of {}.
        logger=ctx.getLogger(ln,StringFormatterMessageFactory.INSTANCE);
        return logger;
     
    }
    Logger logger=null;
    @Override
    public Logger getObject() { if (logger!=null) return logger; return logger=getNamedLogger(null);}
    /**
     * Each wrapper converts an exception to text through ExceptionManager.getString; all of them
     * use logger directly and need it to be non-null.
     */
    public void debug(Exception e) {logger.debug(ExceptionManager.getString(e));}
    public void debug(String msg) {logger.debug(msg);}
    public void trace(String msg) {logger.trace(msg);}
    public void trace(Exception e) {logger.trace(ExceptionManager.getString(e));}
    public void error(String msg) {logger.error(msg);}
    public void error(Exception e) {logger.error(ExceptionManager.getString(e));}
    public void warn(String msg) {logger.warn(msg);}   
    public void warn(Exception e) {logger.warn(ExceptionManager.getString(e));}   
    public void info(String msg) {logger.info(msg);}
    public void info(Exception e) {logger.info(ExceptionManager.getString(e));}   
    public void fatal(String msg) {logger.fatal(msg);}
    public void fatal(Exception e) {logger.fatal(ExceptionManager.getString(e));}   
    /**
     * A logger at level "off" suppresses all output.
     */
    public static Logger getNoLogger() { LoggerParser lp=new LoggerParser(); lp.setLevel("off"); return lp.getLogger();}
    public LoggerParser() { this("");}   
    /**
     * The option defaults are taken from the field initializers, so a change to a field's initial
     * value also changes the default the parser reports.
     */
    public LoggerParser(String prefix) {
        super(prefix);
        OptionParser.Option o=registerOption(LEVEL_OPTION,"loglevel","loglevel",loglevel,1);
        o.setEnumParam(1,Log4JLevel.getLevelNames());
        registerOption(OUT_OPTION,"logout","logfile","stdout",1);
        registerOption(NODATE_OPTION,"nodate","",null,0);
        registerOption(DATEFMT_OPTION,"logdatefmt","dateformat",date_pattern,1);
        registerOption(CODEFMT_OPTION,"codefmt","codeformat",code_pattern,1);
        registerOption(NAME_OPTION,"loggername","name of logger",logger_name,1);
        o=registerOption(FLUSH_OPTION,"logflush","boolean",""+immediate_flush,1);
        o.setBoolParam(1);
        o=registerOption(APPEND_OPTION,"logappend","boolean",""+append,1);
        o.setBoolParam(1);
    }
    /**
     * nodate takes no argument, so it returns before args[i+1] is read; every other option reads
     * its value from the next argument. The boolean options use Boolean.parseBoolean, so any text
     * other than "true" (ignoring case) gives false.
     */
    @Override
    public boolean parse(int option_index, String[] args,int i,StringBuffer error)
    {
        if (option_index==NODATE_OPTION) { setNoDate(); return true;}
        String value=args[i+1];
        switch (option_index) {                        
            case LEVEL_OPTION:
                setLevel(value);break;
            case OUT_OPTION: //out filename
                setOutFile(value);break;
            case DATEFMT_OPTION:
                setDatePattern(value);break;
            case CODEFMT_OPTION:
                setCodePattern(value);break;
            case NAME_OPTION:
                setName(value);break;
            case FLUSH_OPTION:
                setFlush(Boolean.parseBoolean(value));break;
            case APPEND_OPTION:
                setAppend(Boolean.parseBoolean(value));break;
            default:
                // Reached only if an index is registered in the constructor but has no case here.
                throw new RuntimeException("implementation error! unknown option index: "+option_index+" for switch: "+args[i]);
        }
        return true;
    }
}
