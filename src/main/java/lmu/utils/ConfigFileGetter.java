/*
 * Locates configuration, matrix and schema files, and builds a jar class loader, by reasoning
 * about the directory this class was loaded from. initPath splits that location into the static
 * path array once, and every lookup calls it first. getRootPath and getWSName read the array for
 * the web-application markers webapps and WEB-INF. getFile probes candidate directories in a fixed
 * order before asking the invoker's class loader. The static fields path, rootDir, in_jar and
 * binDir are shared cached state that is filled lazily and never reset.
 */
package lmu.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessControlException;
import java.util.Vector;
import java.util.regex.Pattern;

public final class ConfigFileGetter {

    static String path[] = null;
    /**
     * Captured once at class load, so later changes to user.dir do not affect the start-directory
     * probe.
     */
    static String startDir = (new File(System.getProperty("user.dir"))).getAbsolutePath();
    static final String CONFIGDIRNAME = "conf"; // dont' change!
    static final String MATRIXDIRNAME = "matrices"; // dont' change!
    static final String SCHEMADIRNAME = "Schemas"; // dont' change!
    static final String SERVER_WIDE_PATH = "webapps";
    static final String WS_PATH= "WEB-INF";



        public static class ConfigFileNotFound extends Exception {
            String  msg = "";
	public ConfigFileNotFound(Class invoker, String configfilename) {
		this(invoker, configfilename, null);
	}

	public ConfigFileNotFound(Class invoker, String configfilename, Vector<File> checks) {
                // The checked paths are appended through the mapped vector's toString, so each
                // absolute path appears after a newline, inside brackets and separated by commas.
                msg = "Config file: " + configfilename + " not found! Searched by:" + invoker.getName();
		if (checks != null)
		    msg = msg +
                        String.valueOf(ObjectGetter.map(checks,f->("\n"+f.getAbsolutePath())));
	}

                @Override
                public String getMessage() {
                    return msg;
                }
    }
	static boolean log4jconfigured = false;

    public static URLClassLoader loadClassFromWs() {
	    // builds a class loader over the jars in the lib directory below the root path; null
	    // when there is no lib directory
	    String rp = ConfigFileGetter.getRootPath() + File.separator;
	    File libpath = new File(rp + "lib" + File.separator);
	    if (!libpath.exists())
		return null;
		String libs[] = libpath.list();
		String classpath = "";
		Vector<URL> urls = new Vector<URL>();
		for (int i = 0; i < libs.length; i++)
			if (libs[i].endsWith(".jar"))
				try {
					// A malformed jar URL aborts the whole call with a RuntimeException rather
					// than skipping that jar.
					urls.add(new URL("file","localhost",libpath.getAbsolutePath() + File.separator + libs[i]));
				} catch(Exception e) {throw new RuntimeException("cannot build the url of jar: " + libs[i], e);}

		return new URLClassLoader(urls.toArray(new URL[0]));
	}

    static File rootDir = null;

    static void initPath() {
	if (path == null) {
	    // find out from where we started to search
		Class cls = ConfigFileGetter.class;
	      	// getResource("/") on the class loader can yield the classes root directory. When it
	      	// is null, the location of this class file is used instead, which puts the package
	      	// directories and the class file name at the end of path.
	      	URL resurl = cls.getClassLoader().getResource("/");
		String pathname = null;

			if (resurl == null) {
				// locate this class file via the system class loader
                ClassLoader.getSystemClassLoader().getClass().getProtectionDomain();
                String cfname = ConfigFileGetter.class.getCanonicalName().replaceAll("\\.","/") + ".class";
				pathname =
				    ClassLoader.getSystemClassLoader().getResource(cfname).getPath();
			} else {
	      		pathname = resurl.getFile();
			}

             // drop the last character; for jar locations remove the
             // "file:" prefix and everything from the '!' on
              pathname = pathname.substring(0, pathname.length() -1);
              // For jar locations the "file:" prefix and everything from '!' on are removed, and
              // in_jar is set, which limits the upward search in getFile.
              if (pathname.startsWith(ConfigFileGetter.JAR_FILE_PREFIX)) {
                  pathname = pathname.substring(ConfigFileGetter.JAR_FILE_PREFIX.length());
                  ConfigFileGetter.in_jar = true;
                  int splitter = pathname.indexOf('!');
                if (splitter > 0) {
                    pathname = pathname.substring(0,splitter);
	            }
	     }

                  // Splitting an absolute Unix path gives an empty first element, e.g.
                  // "/srv/webapps/app/WEB-INF/classes" becomes ["", srv, webapps, app, WEB-INF,
                  // classes].
                  path = pathname.split(Pattern.quote(File.separator));
                  int x = pathname.lastIndexOf(File.separator);
                  String rdn=pathname.substring(0,x+1);
                  // rootDir is the full location itself, not the trimmed root path, and getBinDir
                  // resolves bin beneath it.
                  rootDir = new File(pathname);
		}
    }

    static  boolean in_jar = false;
    final static String JAR_FILE_PREFIX = "file:";
    public static String getRootPath() { return getRootPath(false);}

    /**
     * For the example path the element before WEB-INF is "app"; without a WEB-INF element the
     * result is null.
     */
    public static String getWSName() {
	initPath();
	for (int i = 0; i < path.length - 1; i++)
	    if (path[i+1].equals(WS_PATH))
		return path[i];
	return null;
    }

    /**
     * @param server_wide if true, a path containing webapps is cut after webapps
     * @return the root path, ending in a separator */
    public static String getRootPath(boolean server_wide) {
	    // evaluates the root directory of an initial bin directory e.g.
	    // TopDown-search/build/classes.
	    // A path containing WEB-INF ends before it; with server_wide set,
	    // the method returns the path up to /webapps
	initPath();
	// The empty first element makes the result start with a separator: for the example path it is
	// "/srv/webapps/app/", or "/srv/webapps/" with server_wide.
	String root = path[0];
	for (int i = 1; i < path.length; i++) {
	    if (path[i].equals(WS_PATH))
		return root + File.separator;
	    root = root + File.separator + path[i];
	    if (server_wide && path[i].equals(SERVER_WIDE_PATH))
    		    return root + File.separator;
	}

	return root + File.separator;
    }

    public static final File getMatrixFile(Class invoker, String matrixname)
                                  throws IOException {
	try {
	    return getFile(invoker,
			   ConfigFileGetter.MATRIXDIRNAME,
			   matrixname + ".mat");
    	    } catch (ConfigFileNotFound e) {
    		    throw new IOException("matrix file not found for matrix: " + matrixname + " reason : " + e.getMessage());
	    }
	}

    public static final File getConfigFile(Class invoker, String configfilename)
	throws ConfigFileNotFound {
	return getFile(invoker, CONFIGDIRNAME, configfilename);
    }

     public static final File getConfigFile(String configfilename)
	throws ConfigFileNotFound {
	RuntimeException ex = new RuntimeException();
	    // getCallerClass names the class that called this method; that class labels the error and
	    // its getResource is the last resort.
	    Class invoker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
	return getFile(invoker, CONFIGDIRNAME, configfilename);
    }

    public static final File getSchemaDir(Class invoker)
	throws ConfigFileNotFound {
	return getFile(invoker, SCHEMADIRNAME, "");
    }

    public static final File getSchema(Class invoker, String configfilename)
	throws ConfigFileNotFound {
	return getFile(invoker, SCHEMADIRNAME, configfilename);
    }


    /**
     * Probe order is each directory named webapps or lying directly above WEB-INF, then startDir,
     * then ancestors of the class location (skipped inside a jar), then invoker.getResource. The
     * marker and ancestor candidates are recorded for the exception message.
     */
    public static final File getFile(Class invoker, String dir, String configfilename)
	throws ConfigFileNotFound {
	Vector<File> checks = new Vector<File>();

        initPath();
	String pathtoConfigFile = "";

	for (int i = 0; i < path.length; i++) {
	    pathtoConfigFile += File.separator + path[i];
	    int IDX = i + 1;
	    String fp = StringUtils.joinObjects(File.separator,
                                                ObjectGetter.map(IteratorUtils.getIntIterator(IDX), li -> path[li]));

	    if (path[i].equals(SERVER_WIDE_PATH)
	       || (i < path.length - 1 && path[i+ 1].equals(WS_PATH))) {
		File f = new File(new File(pathtoConfigFile, dir), configfilename);
		checks.add(f);
		try {
		    if (f.exists()) {
		    return f;
		    }
		} catch (java.security.AccessControlException ase) {
		    System.out.printf("no access allowed for : %s\n",f.getAbsolutePath());
		}
	    }
	}
        // try the start directory
        File f = new File(startDir + File.separator + dir + File.separator + configfilename);
	if (f.exists())
	    return f;
        // if in jar, we do not probe up the jar's path
        String classname[] = in_jar ? new String[0] : ConfigFileGetter.class.getCanonicalName().split("\\.");
        // probe the parent directories above the class path
        for (int i = path.length - classname.length - 1; i >= 0; i--) {
            int IDX = i + 1;
            String fp = StringUtils.joinObjects(File.separator,
                                                ObjectGetter.map(IteratorUtils.getIntIterator(IDX), li -> path[li]));
            File b = new File(File.separator + fp);
            File tocheck = new File(new File(b, dir), configfilename);
            checks.add(tocheck);
            if (tocheck.exists())
                return tocheck;
        }
        // Class.getResource resolves a name without a leading slash relative to the invoker's
        // package; a hit is returned as a File built from the URL path.
        URL res = invoker.getResource(configfilename);
 		if (res == null)
 		    throw new ConfigFileNotFound(invoker, configfilename, checks);
 		return new File(res.getFile());
	}

      	public static final File getFile(String dir, String configfilename)
	    throws ConfigFileNotFound {
            initPath();
	    Vector<File> checks = new Vector<File>();

		RuntimeException ex = new RuntimeException();
		// The caller of this method becomes the invoker used for the final resource lookup and for
		// the error message.
		Class invoker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
	    	String pathtoConfigFile = "";
	    	for (int i = 0; i < path.length; i++) {

		pathtoConfigFile += File.separator + path[i];

		if (path[i].equals(SERVER_WIDE_PATH)
		|| (i < path.length - 1 && path[i+ 1].equals(WS_PATH))) {
		    File f = new File(pathtoConfigFile + File.separator + dir + File.separator +
				configfilename);
		    checks.add(f);
		    if (f.exists()) {
			    return f;
		    }
		}
	    }

	    // try the start directory
	    File f = new File(startDir + File.separator + dir + File.separator + configfilename);
	    if (f.exists())
		return f;
		checks.add(f);
	    // try relative to the working directory
	    f = new File(dir + File.separator + configfilename);
	    if (f.exists())
	    		return f;
		checks.add(f);
	    // finally try the plain file name
	    f = new File(configfilename);

	    if (f.exists())
	    		return f;
		checks.add(f);
            URL res = invoker.getResource(configfilename);
	    if (res == null)
		throw new ConfigFileNotFound(invoker, configfilename, checks);
		    return new File(res.getFile());
	}

    static File binDir = null;

    public static File getBinDir() {
	// The bin directory is computed once and cached for all later calls.
	if (binDir != null)
        return binDir;
    initPath();
    binDir = new File(rootDir, "bin");
    return binDir;
    }
}
