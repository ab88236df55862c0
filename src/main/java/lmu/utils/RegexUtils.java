/*
 * Pulls typed values out of a regex Matcher by group number or name, and throws RuntimeExceptions
 * that quote the whole match when a group is invalid or will not parse. Getters that take a group
 * number check the index with check before parsing, and they wrap any NumberFormatException
 * through report_error. findAll passes each match of a pattern to a MatchConverter, with getGroups
 * as the default.
 */
package lmu.utils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * Returns the named group's text; a null result, which means the group took no part in the
     * match, becomes an exception instead.
     */
    static String check(Matcher m, String gn, String type) {
        String r = m.group(gn);
        if (r != null)
            return r;
        throw new RuntimeException("invalid " + type + " group requested named: " + gn + " in " + m.group());
    }

    /**
     * Accepts only 1..groupCount, so group 0 (the whole match) is rejected; it does not test
     * whether the group actually matched.
     */
    static void check(Matcher m, int gi, String type) {
        if ((gi <= 0) || (m.groupCount() < gi))
            throw new RuntimeException("invalid " + type + " group requested in " + m.group());
    }

    /**
     * Builds but does not throw the exception, so callers write throw report_error(...) and each
     * catch block still ends in a throw.
     */
    static RuntimeException report_error(Matcher m, int gi, String type, NumberFormatException nfe) {
        return new RuntimeException("cannot convert group " + gi + " >" + m.group(gi) + "< to " + type, nfe);
    }

    static RuntimeException report_error(Matcher m, String groupname, String type, NumberFormatException nfe) {
        return new RuntimeException("cannot convert group " + groupname + " >" + m.group(groupname) + "< to " + type, nfe);
    }

    public static Pair<Integer, Integer> getIntPair(Matcher m, int gi1, int gi2) {
        return new Pair<Integer, Integer>(getInt(m, gi1), getInt(m, gi2));
    }
    public static UPair<Integer> getUIntPair(Matcher m, int gi1, int gi2) {
        return UPair.createU(getInt(m, gi1), getInt(m, gi2));
    }

    public static boolean getBoolean(Matcher m, int gi) {
        check(m, gi, "<boolean>");
        try {
            return Boolean.parseBoolean(m.group(gi));
        } catch (NumberFormatException nfe) {
            throw report_error(m, gi, "boolean",nfe);
        }
    }

    public static String getString(Matcher m, int gi) {
        check(m, gi, "<string>");
        return m.group(gi);
    }
    /**
     * True only when the group did not take part in the match; a group that matched the empty
     * string gives false.
     */
    public static boolean isEmpty(Matcher m, int gi){
        return m.group(gi)==null;
    }


    public static double getDouble(Matcher m, int gi) {
        check(m, gi, "<double>");
        try {
            return Double.parseDouble(m.group(gi));
        } catch (NumberFormatException nfe) {
            throw report_error(m, gi, "double",nfe);
        }
    }

    public static int getInt(Matcher m, String groupname) {
        String r = check(m, groupname, "<int>");
        try {
            return Integer.parseInt(r);
        } catch (NumberFormatException nfe) {
            throw report_error(m, groupname, "int",nfe);
        }
    }
    public static double getDouble(Matcher m, String groupname) {
        String r = check(m, groupname, "<double>");
        try {
            return Double.parseDouble(r);
        } catch (NumberFormatException nfe) {
            throw report_error(m, groupname, "double",nfe);
        }
    }

    public static int getInt(Matcher m, int gi) {
        check(m, gi, "<int>");
        try {
            return Integer.parseInt(m.group(gi));
        } catch (NumberFormatException nfe) {
            throw report_error(m, gi, "int",nfe);
        }
    }

    /**
     * Group 0 is left out, so slot i-1 holds group i; for (a)(b)? on "a" the result is ["a",
     * null].
     */
    public static String[] getGroups(Matcher m) {
        int N = m.groupCount();
        String[] sp = new String[N];
        for (int i = 1; i <= N; i++)
            sp[i - 1] = m.group(i);
        return sp;
    }

    /**
     * Gets the live matcher placed on one match; findAll reads m.start() and m.end() after the
     * call, so the converter must not move the matcher.
     */
    public interface MatchConverter<A> {
        public A convert(Matcher m);
    }

    /** match with global flag */
    public static <A> Vector<A> findAll(Pattern p, String text, MatchConverter<A> mc) {
        Matcher m = p.matcher(text);
        Vector<A> v = new Vector<>();
        int N = m.groupCount();
        int start = 0;
        // The length bound stops find(start) from throwing once an empty match at the end pushes
        // start past the text; x* on "ab" yields empty matches at 0, 1 and 2.
        while (start <= text.length() && m.find(start)) {
            v.add(mc.convert(m));
            // Each search starts where the previous match ended, so matches never overlap; after
            // an empty match it starts one further on.
            start = m.end() > m.start() ? m.end() : m.end() + 1;
        }
        return v;
    }

    public static Vector<String[]> findAll(Pattern p, String text) {
        return findAll(p, text, m -> getGroups(m));
    }


    /**
     * The arguments are put in by String.format before compiling, so regex metacharacters in them
     * act as pattern syntax.
     */
    public static Pattern compile(String fmt, Object... data) {
        return Pattern.compile(String.format(fmt, data));
    }
}
