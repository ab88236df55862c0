/*
 * Parses command-line options into a map from option name to string value and offers typed getters
 * over that map. Each registered name gets a sequential index and is kept in both a by-name map
 * and a list in registration order. parse receives an index and either marks a switch as seen or
 * stores the next argument under that option's name. Getters read parsed or preset values first
 * and fall back on the option's default. isInited also enforces groups of sub-parameter sets, so
 * options and sets must be registered and configured before parsing and checking.
 */
package lmu.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class SimpleOptionParser
    extends OptionParser<HashMap<String, String>>
{
    /**
     * Returned by getName; setName replaces it.
     */
    String name = "cmdline";
    /**
     * Holds parsed values and values from setPreset alike, so isOptionSet cannot tell them apart;
     * switches never appear here.
     */
    HashMap<String, String> key2value = new HashMap<String, String>();
    /**
     * options_v holds the same options in registration order; because option_index advances once
     * per registration, an option's position in options_v equals its registered index, which parse
     * depends on.
     */
    HashMap<String, Option> options = new HashMap<String, Option>();
    /**
     * A key here marks a zero-parameter flag; its value stays false until parse sees it.
     */
    HashMap<String, Boolean> switches = new HashMap<String, Boolean>();
    Vector<Option> options_v = new Vector<Option>();
    /**
     * Each inner vector is one requirement group: isInited accepts it when at least one of its
     * sets has is_set true.
     */
    Vector<Vector<SubParamSet>> optional_required_parameter_sets = new Vector<Vector<SubParamSet>>();



    /**
     * A named list of option names whose is_set is recomputed by check, which isInited calls.
     */
    class SubParamSet
    {
        public SubParamSet(String name, String[] params)
        {
            super();
            this.name = name;
            this.params = params;
        }
        String name;
        String[] params;
        boolean is_set = false;

        // the set counts as set only if every one of its params is set
        void check()
        {
            // Starting at true means an empty params array counts as set; the first failing name
            // assigns false and returns at once.
            is_set = true;
            for(String p : params)
            {
                // Switch names never reach key2value, so they count only when the flag was seen;
                // other names need an entry in key2value.
                if(switches.containsKey(p))
                {
                    if(!(is_set = isSet(p)))
                    {
                        return;
                    }
                }
                else if(!(is_set = isOptionSet(p)))
                {
                    return;
                }
            }
        }

        @Override
        public String toString()
        {
            return String.format("(%s: %s)", name, StringUtils.buildSet(params));
        }
    }

    /**
     * Sets are keyed by name; adding a set under an existing name replaces the old one.
     */
    HashMap<String, SubParamSet> subparamsets = new HashMap<String, SimpleOptionParser.SubParamSet>();

    public SimpleOptionParser(String... keys)
    {
        addSimpleOptions(keys);
    }

    /**
     * is_set reflects the last check run by isInited and is false before that.
     */
    public boolean isSubParamsetSet(String name)
    {
        if(this.subparamsets.get(name) == null) throw new RuntimeException("unknown subparam name: " + name);
        return this.subparamsets.get(name).is_set;
    }

    public void addSubParameterSet(String name, String... params)
    {
        this.subparamsets.put(name, new SubParamSet(name, params));
    }

    /**
     * Each array becomes a set named by joining its names with "::", e.g. {"in","out"} becomes
     * "in::out", and all these sets form one group.
     */
    public void setRequiredSubParamSets(String[]... paramnames)
    {
        String[] nn = new String[paramnames.length];
        int idx = 0;
        for(String[] s : paramnames)
        {
            String n = StringUtils.join("::", s);
            nn[idx++] = n;
            addSubParameterSet(n, s);
        }
        setRequiredSubParamSets(nn);
    }

    /**
     * Each call adds one separate group; every name must already be added via addSubParameterSet
     * or this throws.
     */
    public void setRequiredSubParamSets(String... names)
    {
        Vector<SubParamSet> v = new Vector<SubParamSet>();
        for(String n : names)
        {
            SubParamSet s = this.subparamsets.get(n);
            if(s == null) throw new RuntimeException("unknown subparam name: " + n);
            v.add(s);
        }
        this.optional_required_parameter_sets.add(v);
    }

    /**
     * With a null errorstr this returns false at the first unmet group; otherwise it appends one
     * message per unmet group and fails if any text was written.
     */
    public boolean isInited(final StringBuffer errorstr)
    {
        if(!super.isInited(errorstr)) return false;
        if(this.optional_required_parameter_sets.size() == 0) return true;
        for(SubParamSet sp : this.subparamsets.values())
        {
            sp.check();
        }
        for(Vector<SubParamSet> v : this.optional_required_parameter_sets)
        {
            if(ObjectGetter.filter(v,(o) -> o.is_set  ).size() > 0) continue;
            if(errorstr == null) return false;
            if(errorstr.length() > 0) errorstr.append('\n');
            errorstr.append("one of the parameter sets must be set:\n\t" + StringUtils.join("\n\t" , ObjectGetter.map(v, (o) -> "" + o)));
        }
        return errorstr == null || errorstr.length() == 0;
    }

    public Option addSimpleOption(String k)
    {
        addSimpleOptions(false, k);
        return getOption(k);
    }

    public void addSimpleOptions(String... keys)
    {
        addSimpleOptions(false, keys);
    }

    int option_index = 0;

    /**
     * With addonlynew true, names already registered are skipped; with false, a repeat name
     * throws.
     */
    public void addSimpleOptions(boolean addonlynew, String... keys)
    {
        for(String k : keys)
        {
            Option o = getOption(k);
            if(o != null)
            {
                if(!addonlynew)
                {
                    throw new RuntimeException("parameter: " + k + " is already  set!");
                }
                continue;
            }
            // The index advances only for new options, keeping positions in options_v aligned with
            // registered indexes.
            o = registerOption(option_index++, k, "", null, 1);
            options_v.add(o);
            options.put(k, o);
        }
    }

    public DataTable getDataTable(String key)
    {
        // Defaults to csv mode with a header line and tab as separator.
        return getDataTable(key, true, true, "\t");
    }

    public DataTable getDataTable(String key, boolean csv,
                                  boolean gotheader, String sep)
    {
        DataTable dt = new DataTable<>();
        dt.readDataFile(getFile(key), csv, gotheader, sep);
        return dt;
    }

    public Vector<Integer> getIntVect(String key, String sep)
    {
        return StringUtils.convert_int_vector(getValue(key), sep);
    }

    public void setDouble(String... keys)
    {
        for(String k : keys)
        {
            Option o = options.get(k);
            o.setDoubleParam(1);
        }
    }

    /**
     * The value comes from getValue, so an unset option parses its default; bad text is rethrown
     * naming the key and the raw value.
     */
    public double getDouble(String key)
    {
        try
        {
            return Double.parseDouble(getValue(key));
        }
        catch(NumberFormatException nfe)
        {
            throw new RuntimeException("error for parameter: " +
                        key + " excepted double got: " + getValue(key));
        }
    }

    public void setLong(String... keys)
    {
        for(String k : keys)
        {
            Option o = options.get(k);
            o.setLongParam(1);
        }
    }

    public Long getLong(String key)
    {
        try
        {
            return Long.parseLong(getValue(key));
        }
        catch(NumberFormatException nfe)
        {
            throw new RuntimeException("error for parameter: " +
                        key + " excepted long got: " + getValue(key));
        }
    }

    /**
     * Used by the typed setters below so an unknown name fails with a message instead of a null
     * dereference.
     */
    Option getCheckedOption(String k)
    {
        Option o = options.get(k);
        if(o != null) return o;
        throw new FRuntimeException("switch: %s is unknown", k);
    }

    public void setInt(String... keys)
    {
        for(String k : keys)
        {
            getCheckedOption(k).setIntParam(1);
        }
    }

    public void setFile(String... keys)
    {
        for(String k : keys)
        {
            getCheckedOption(k).setFileParam(1);
        }
    }

    public void setOutFile(String... keys)
    {
        for(String k : keys)
        {
            getCheckedOption(k).setOutFileParam(1);
        }
    }


    public void setDir(String... keys)
    {
        for(String k : keys)
        {
            getCheckedOption(k).setDirParam(1);
        }
    }

    public boolean isOptionSet(String k)
    {
        return key2value.containsKey(k);
    }

    public boolean isSet(String k)
    {
        Boolean b = switches.get(k);
        return b != null && b;
    }

    /**
     * Makes each option a flag taking no argument; unknown names throw.
     */
    public void setSwitches(String... keys)
    {
        for(String k : keys)
        {
            Option o = options.get(k);
            if(o == null) throw new FRuntimeException("unknown key: %s cannot set switch!", k);
            o.setNParams(0);
            switches.put(k, false);
        }
    }

    /**
     * getValue returns this only when key2value has no entry for the key.
     */
    public void setDefault(String k, String v)
    {
        Option o = options.get(k);
        o.default_value = v;
    }

    /**
     * The value goes straight into key2value, so it counts as set and a later parse of the same
     * option overwrites it.
     */
    public void setPreset(String k, String v)
    {
        key2value.put(k, v);
    }

    /**
     * getValue returns the literal "<optional>" for such keys when unset, which is why the
     * getOptional* methods test isOptionSet before parsing.
     */
    public void setOptional(String... keys)
    {
        for(String k : keys)
        {
            Option o = options.get(k);
            if(o == null) throw new RuntimeException("cannot set " + k + " optional, it is unknown! known values are: " + this.options.keySet());
            o.default_value = "<optional>";
        }
    }

    /**
     * Returns false when the index is past the registered options; a non-switch stores args[i +
     * 1], so a repeated option keeps its last value.
     */
    @Override
    protected boolean parse(int option_index, String[] args, int i,
                    StringBuffer error)
    {
        if(options_v.size() <= option_index) return false;
        Option o = options_v.get(option_index);
        String n = o.getOptionName();
        if(switches.get(n) != null)
        {
            this.switches.put(n, true);
            return true;
        }
        key2value.put(n, args[i + 1]);
        return true;
    }

    /**
     * Returns the live map, so changes by the caller affect later lookups.
     */
    public HashMap<String, String> getObject()
    {
        return key2value;
    }

    @Override
    protected String getName()
    {
        return name;
    }

    public void setName(String _name)
    {
        this.name = _name;
    }

    /**
     * Order is parsed or preset value, then the option's default_value; an unknown key throws, a
     * known key without a default yields null.
     */
    public String getValue(String key)
    {
        String rv = key2value.get(key);
        if(rv != null) return rv;
        Option o = options.get(key);
        if(o == null) throw new FRuntimeException("unknown key: >%s< in option parser", key);
        return o.default_value;
    }

    /**
     * An unset key returns default_value directly, ignoring any default from setDefault.
     */
    public Double getOptionalDouble(String key, Double default_value)
    {
        if(!isOptionSet(key)) return default_value;
        return getDouble(key);
    }

    public static void checkKeys(HashMap<String, String> tocheck, boolean check_if_one_exists, String... keys)
    {
        checkKeys(tocheck==null ? null : tocheck.keySet(), check_if_one_exists, keys);
    }

    /**
     * In any-mode the first present key returns; otherwise all absent keys are reported. E.g. keys
     * a,b with {b}: any-mode returns, all-mode throws "missing keys: [a]". No keys means nothing
     * is missing.
     */
    public static void checkKeys(Collection<String> tocheck, boolean check_if_one_exists, String... keys)
    {
        HashSet<String> hs = new HashSet<String>();
        if(tocheck != null) hs.addAll(tocheck);
        HashSet<String> missing = new HashSet<String>();
        for(String k : keys)
        {
            if(hs.contains(k))
            {
                if(check_if_one_exists) return;
                continue;
            }
            missing.add(k);
        }
        if(missing.size() == 0) return;
        if(check_if_one_exists)
        {
            throw new RuntimeException("pls. specify at least one of the follwoing keys: " + missing);
        }
        throw new RuntimeException("missing keys: " + missing);
    }

    /**
     * Returns null when unset; sep is a regular expression. "x=1,y=2" with "," gives {x=1, y=2},
     * while "x=" or "x=1=2" splits into other than two parts and throws; a repeated key keeps its
     * last value.
     */
    public HashMap<String, String> getKeyValueMap(String key, String sep)
    {
        if(!isOptionSet(key)) return null;
        String rv = getValue(key);
        if(rv == null) return null;
        HashMap<String, String> m = new HashMap<String, String>();
        String[] sp = rv.split(sep);
        for(String s : sp)
        {
            String[] sp2 = s.split("=");
            if(sp2.length != 2) throw new RuntimeException("cannot parse key-value map from " + rv +
                        " specified to " + key + " param: " + s + " is not in form x=y");
            m.put(sp2[0], sp2[1]);
        }
        return m;
    }

    public Integer getOptionalInt(String key, Integer default_value)
    {
        if(!isOptionSet(key)) return default_value;
        return getInt(key);
    }

    public HashSet<String> getOptionalSetFromFile(String key, HashSet<String> defval)
    {
        if(!isOptionSet(key)) return defval;
        return getSetFromFile(key);
    }

    /**
     * Returns null when the file does not exist; each line is one entry, so duplicate lines
     * collapse.
     */
    public HashSet<String> getSetFromFile(String key)
    {
        File f = getFile(key);
        if(!f.exists()) return null;
        try(BufferedReader bfr = new BufferedReader(new FileReader(f)))
        {
            HashSet<String> hs = new HashSet<String>();
            String line;
            while(null != (line = bfr.readLine())) hs.add(line);
            return hs;
        }
        catch(IOException e)
        {
            throw new FRuntimeException("error at reading set from file: %s to key: %s", e, f == null ? null : f.getAbsolutePath(), key);
        }
    }

    /**
     * separator is a regular expression; an unset key splits its default value.
     */
    public HashSet<String> getSet(String key, String separator)
    {
        String[] sp = getValue(key).split(separator);
        HashSet<String> h = new HashSet<String>();
        for(String s : sp) h.add(s);
        return h;
    }

    public HashSet<String> getOptionalSet(String key, String separator, HashSet<String> optional_value)
    {
        if(!isOptionSet(key)) return optional_value;
        return getSet(key, separator);
    }

    public Integer getInt(String key)
    {
        try
        {
            return Integer.parseInt(getValue(key));
        }
        catch(NumberFormatException nfe)
        {
            throw new RuntimeException("error for parameter: " +
                        key + " excepted int got: " + getValue(key));
        }
    }

    /**
     * Reads key2value only, so setDefault values are ignored and unknown keys do not throw.
     */
    public String getOptionalValue(String key, String default_value)
    {
        String v = this.key2value.get(key);
        return (v == null) ? default_value : v;
    }

    /**
     * A set key opens its file; otherwise os is wrapped, or null is returned when os is null.
     */
    public PrintWriter getOptionalWriter(String key, OutputStream os)
    {
        if(this.isOptionSet(key)) return getWriter(key);
        if(os == null) return null;
        return new PrintWriter(os);
    }

    public PrintWriter getOptionalWriter(String key)
    {
        return getOptionalWriter(key, null);
    }

    public File getOptionalFile(String key)
    {
        return getOptionalFile(key, null);
    }

    public File getOptionalFile(String key, File default_file)
    {
        if(!isOptionSet(key)) return default_file;
        return getFile(key);
    }

    public File[] getFileArray(String key)
    {
        Vector<File> v = getFiles(key);
        File[] rv = new File[v.size()];
        for(int i = 0; i < v.size(); i++)
        {
            rv[i] = v.get(i);
        }
        return rv;
    }

    /**
     * The option names a list file; each entry read from it by FileUtils.readSet becomes a File.
     */
    public Vector<File> getFiles(String key)
    {
        File f = getFile(key);
        Vector<File> rv = new Vector<File>();
        for(String s : FileUtils.readSet(f))
        {
            rv.add(new File(s));
        }
        return rv;
    }

    /**
     * The path is made absolute against the working directory; a null value throws.
     */
    public File getFile(String key)
    {
        String fn = getValue(key);
        if(fn == null) throw new RuntimeException("unknown file switch: " + key + " requested!");
        return new File((new File(fn).getAbsolutePath()));
    }


    /**
     * Unlike getFile, the path is kept as given rather than made absolute.
     */
    public File getOutFile(String key)
    {
        String fn = getValue(key);
        if(fn == null) throw new RuntimeException("unknown outfile switch: " + key + " requested!");
        return new File(fn);
    }


    public File getOptionalOutFile(String key , File defaultF)
    {
        if(!isOptionSet(key)) return defaultF;
        return getOutFile(key);
    }

    /**
     * Returns null when the key is unset, even if a default exists; failure to open is wrapped
     * with the absolute path.
     */
    public PrintWriter getWriter(String key)
    {
        if(!isOptionSet(key)) return null;
        try
        {
            return new PrintWriter(getFile(key));
        }
        catch(IOException e)
        {
            throw new RuntimeException("error:" + e.getMessage() +
                        " while openinng " + getFile(key).getAbsolutePath() +
                        " set by option: " + key + " for writing!", e);
        }
    }

    public Iterator<String[]> getFieldSetIterator(String key, String pat)
    {
        return FileUtils.getFieldSetIterator(getFile(key), pat);
    }

    public BufferedReader getReader(String key)
    {
        return FileUtils.getReader(getFile(key));
    }
}
