/*
 * Converts between strings, JDBC columns and JDOM elements for a fixed set of simple value types.
 * The SIMPLETYPE enum ties each type name to a Java class and an SQLConverter, registers that name
 * for lookup, and keeps two shared SimpleTypeConverter instances per type: one returns null on bad
 * input and one throws. Static lookups pick a type by name, class or value and hand back one of
 * those instances. Its convert method parses text and maps markers such as NA or inf to null, NaN
 * or extreme values. The vector helpers write and read nested Vectors as XML, tagging each leaf
 * with its type name so the reader can pick the matching converter.
 */
package lmu.utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Each instance is bound to one SIMPLETYPE and one error mode, both fixed at construction.
 */
public class SimpleTypeConverter implements lmu.utils.StringConverter {
    public final static String VECTOR_TYPE = "vector", XML_TYPE = "xml_element";
    SIMPLETYPE st;

    /**
     * Returns null unless the type attribute of ate is vector. Otherwise each elem child becomes
     * either a nested Vector, when it is itself tagged vector, or its value attribute converted by
     * the throwing converter for the child's type name. For example, an elem with type double and
     * value 2.5 yields 2.5, and an unknown type name raises a RuntimeException from getConverter.
     */
    public static Vector parseVector(org.jdom2.Element ate) {
        String t = XMLUtils.getAttrib(ate, "type", null, true);
        if (t != null && t.equals(VECTOR_TYPE)) {
            Vector v = new Vector();
            for (org.jdom2.Element sube : XMLUtils.getChildren(ate, "elem")) {
                String subt = XMLUtils.getAttrib(sube, "type", null, true);
                // parseVector returns null for any child not tagged vector, so this call decides
                // whether the child is a nested vector or a leaf.
                Vector subv = parseVector(sube);
                if (subv != null) {
                    v.add(subv);
                    continue;
                }
                StringConverter sc = getConverter(subt, true);
                v.add(sc.convert(XMLUtils.getAttrib(sube, "value", null, true)));
            }
            return v;
        }
        return null;
    }

    /**
     * Inverse of parseVector, with the same layout. It returns null when o is not a Vector, which
     * is how the recursive call below tells leaves from nested vectors. A leaf is written as its
     * string form, so a Double 2.5 becomes value 2.5 with type double and reads back as 2.5.
     */
    public static org.jdom2.Element createVectorElement(String elemname, Object o) {
        if (!(o instanceof Vector v)) return null;
        org.jdom2.Element e = new org.jdom2.Element(elemname);
        e.setAttribute("type", VECTOR_TYPE);
        for (Object vo : v) {
            org.jdom2.Element subV = createVectorElement("elem", vo);
            if (subV != null) e.addContent(subV);
            else {
                // Lookup matches exact classes in declaration order, so a String leaf is tagged
                // string, never char.
                SIMPLETYPE st = get(vo, false);
                if (st == null)
                    throw new RuntimeException("no converter found to " + vo.getClass().getCanonicalName() + " for value:" + o + " while elems of vector");
                org.jdom2.Element subE = new org.jdom2.Element("elem");
                subE.setAttribute("type", st.getName());
                subE.setAttribute("value", "" + vo);
                e.addContent(subE);

            }
        }
        return e;
    }


    /**
     * Moves one column value between JDBC and a boxed Java object, with SQL NULL and Java null
     * standing for each other; i is the 1-based JDBC parameter or column index.
     */
    public interface SQLConverter {
        public void set(PreparedStatement ps, int i, Object o) throws SQLException;

        public Object get(ResultSet rs, int i) throws SQLException;

        public Object get(ResultSet rs, String field) throws SQLException;

        public String getSQLType();

    }

    static class IntSQLConverter implements SQLConverter {

        public void set(PreparedStatement ps, int i, Object o) throws SQLException {
            if (o == null) ps.setNull(i, Types.INTEGER);
            else ps.setInt(i, (Integer) o);
        }

        /**
         * getInt yields 0 for SQL NULL, so wasNull, checked right after the read, separates a
         * stored 0 from NULL; every numeric and boolean converter here uses the same step.
         */
        public Object get(ResultSet rs, int i) throws SQLException {
            Integer v = rs.getInt(i);
            if (rs.wasNull()) return null;
            return v;
        }

        public Object get(ResultSet rs, String field) throws SQLException {
            Integer v = rs.getInt(field);
            if (rs.wasNull()) return null;
            return v;
        }


        public String getSQLType() {
            return "int";
        }

    }

    static class DoubleSQLConverter implements SQLConverter {
        public void set(PreparedStatement ps, int i, Object o) throws SQLException {
            Double v = (Double) o;
            // NaN is also stored as SQL NULL, so it reads back as null rather than NaN.
            if (v == null || Double.isNaN(v)) {
                v = null;
                ps.setNull(i, Types.DOUBLE);
            } else ps.setDouble(i, v);

        }


        public Object get(ResultSet rs, int i) throws SQLException {
            Double d = rs.getDouble(i);
            if (rs.wasNull()) return null;
            return d;
        }


        public Object get(ResultSet rs, String field) throws SQLException {
            Double d = rs.getDouble(field);
            if (rs.wasNull()) return null;
            return d;
        }


        public String getSQLType() {
            return "float";
        }

    }

    static class StringSQLConverter implements SQLConverter {
        public void set(PreparedStatement ps, int i, Object o) throws SQLException {
            ps.setString(i, (String) o);
        }


        /**
         * getString already returns null for SQL NULL, so no wasNull check is needed.
         */
        public Object get(ResultSet rs, int i) throws SQLException {
            return rs.getString(i);
        }


        public Object get(ResultSet rs, String field) throws SQLException {
            return rs.getString(field);
        }


        public String getSQLType() {
            return "text";
        }

    }

    static class FloatSQLConverter implements SQLConverter {
        public void set(PreparedStatement ps, int i, Object o) throws SQLException {
            if (o == null) ps.setNull(i, Types.FLOAT);
            else ps.setFloat(i, (Float) o);
        }


        public Object get(ResultSet rs, int i) throws SQLException {
            Float v = rs.getFloat(i);
            if (rs.wasNull()) return null;
            return v;
        }


        public Object get(ResultSet rs, String field) throws SQLException {
            Float v = rs.getFloat(field);
            if (rs.wasNull()) return null;
            return v;
        }


        /**
         * FLOAT and DOUBLE both report float as their column type.
         */
        public String getSQLType() {
            return "float";
        }

    }

    static class LongSQLConverter implements SQLConverter {
        public void set(PreparedStatement ps, int i, Object o) throws SQLException {
            if (o == null) ps.setNull(i, Types.BIGINT);
            else ps.setLong(i, (Long) o);
        }


        public Object get(ResultSet rs, int i) throws SQLException {
            Long v = rs.getLong(i);
            if (rs.wasNull()) return null;
            return v;
        }


        public Object get(ResultSet rs, String field) throws SQLException {
            Long v = rs.getLong(field);
            if (rs.wasNull()) return null;
            return v;
        }


        public String getSQLType() {
            return "long";
        }

    }

    static class BooleanSQLConverter implements SQLConverter {
        public void set(PreparedStatement ps, int i, Object o) throws SQLException {
            if (o == null) ps.setNull(i, Types.BOOLEAN);
            else ps.setBoolean(i, (Boolean) o);
        }


        public Object get(ResultSet rs, int i) throws SQLException {
            Boolean v = rs.getBoolean(i);
            if (rs.wasNull()) return null;
            return v;
        }


        public Object get(ResultSet rs, String field) throws SQLException {
            Boolean v = rs.getBoolean(field);
            if (rs.wasNull()) return null;
            return v;
        }


        public String getSQLType() {
            return "boolean";
        }

    }


    /**
     * Each constant's name is the text written to and read from type attributes. CHAR shares
     * String.class with STRING, though its converter yields a Character.
     */
    public enum SIMPLETYPE {
        INT("int", Integer.class, new IntSQLConverter()),
        BOOLEAN("boolean", Boolean.class, new BooleanSQLConverter()),
        FLOAT("float", Float.class, new FloatSQLConverter()),
        DOUBLE("double", Double.class, new DoubleSQLConverter()),
        LONG("long", Long.class, new LongSQLConverter()),
        STRING("string", String.class, new StringSQLConverter()),
        CHAR("char", String.class, new StringSQLConverter());

        String name;
        SQLConverter sql_converter;
        SimpleTypeConverter silent_converter, nervous_converter;
        Class cz;

        SIMPLETYPE(String s, Class cz, SQLConverter sqc) {
            name = s;
            sql_converter = sqc;
            this.cz = cz;
            // Registering in the constructor makes every constant findable through get(String)
            // once the enum is initialised.
            EnumGetter.add(s, this);
            // Shared per type: the silent converter returns null on unparseable input, the nervous
            // one throws.
            silent_converter = new SimpleTypeConverter(this, false);
            nervous_converter = new SimpleTypeConverter(this, true);
        }

        public String getName() {
            return name;
        }

        public SQLConverter getSQLConverter() {
            return sql_converter;
        }

        public static SIMPLETYPE get(Class c) {
            return get(c, false);
        }

        static SIMPLETYPE get(Class c, boolean simple) {
            return get(c, simple, true);
        }

        /**
         * Tries exact class identity over the constants in declaration order. Otherwise it asks
         * ReflectedObject for a simple class and retries with that class, using the throwing form
         * of the lookup.
         */
        static SIMPLETYPE get(Class c, boolean simple, boolean throw_exc) {
            for (SIMPLETYPE st : values()) if (st.cz == c) return st;
            Class sc = ReflectedObject.getSimpleClass(c);
            if (sc != null) return get(sc, true);
            if (!throw_exc) return null;
            else throw new RuntimeException("unknown converter for " + c.getName());
        }

        public static SIMPLETYPE get(String s) {
            return (SIMPLETYPE) EnumGetter.get(s);
        }

        public boolean isNumerical() {
            switch (this) {
                case INT, FLOAT, DOUBLE, LONG:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * A null value yields null; otherwise the runtime class decides, and an unknown class throws.
     */
    public static SIMPLETYPE get(Object o) {
        return get(o, true);
    }

    public static SIMPLETYPE get(Object o, boolean throw_exc) {
        if (o == null) return null;
        return SIMPLETYPE.get(o.getClass(), false, throw_exc);
    }

    /**
     * Tries the class's string form as a type name first, which matches primitives: int.class
     * prints as int and finds INT. Integer.class prints as class java.lang.Integer and falls
     * through to the class lookup, which throws for unknown classes. throw_exc only picks which
     * shared converter comes back.
     */
    public static StringConverter getConverter(Class clazz, boolean throw_exc) {
        SIMPLETYPE st = SIMPLETYPE.get("" + clazz);
        if (st == null) st = SIMPLETYPE.get(clazz);
        return throw_exc ? st.nervous_converter : st.silent_converter;
    }

    /**
     * An unknown name throws whatever throw_exc is, and the message lists the registered names.
     */
    public static StringConverter getConverter(String typename, boolean throw_exc) {
        SIMPLETYPE st = SIMPLETYPE.get(typename);
        if (st == null)
            throw new RuntimeException("unknown simpletype name: " + typename + "known types: " + EnumGetter.getLookups(SIMPLETYPE.class));
        return throw_exc ? st.nervous_converter : st.silent_converter;
    }

    /**
     * Decides whether convert throws or returns null when the input neither parses nor matches a
     * marker.
     */
    boolean throw_exc = false;

    public SimpleTypeConverter(String st_name) {
        this(st_name, false);
    }

    public SimpleTypeConverter(String st_name, boolean throw_exception_if_error) {
        this(SIMPLETYPE.get(st_name), throw_exception_if_error);
    }

    public SimpleTypeConverter(SIMPLETYPE st) {
        this(st, false);
    }

    public SimpleTypeConverter(SIMPLETYPE st, boolean throw_exception_if_error) {
        this.st = st;
        throw_exc = throw_exception_if_error;
    }

    /**
     * These are whole-string, case-insensitive markers checked only after a parse fails. A prefix
     * of -, neg or negative, with an optional space, turns the infinity words into the negative
     * form, e.g. neg inf.
     */
    Pattern NOTANUMBER = Pattern.compile("NaN|null|na|NA|n\\. def\\.", Pattern.CASE_INSENSITIVE),
            INFINITY = Pattern.compile("inf|infty|infinity|maxval", Pattern.CASE_INSENSITIVE),
            NEG_INFINITY = Pattern.compile("(-|neg|negative)( )?(inf|infty|infinity|minval)", Pattern.CASE_INSENSITIVE);

    /**
     * Swaps every comma for a dot so decimal commas parse, e.g. 3,5 becomes 3.5. Strings with no
     * comma come back unchanged. Only the float and double paths call it, so 3,5 still fails for
     * INT.
     */
    static String getNumString(String s) {
        if (s.indexOf(',') < 0) return s;
        return s.replaceAll(",", ".");
    }

    /**
     * Each string goes through doubleValue, so unparseable entries become null and not-a-number
     * markers become NaN.
     */
    public static Vector<Double> toDouble(String[] s) {
        return ObjectGetter.map(s, (ss) -> {
            return doubleValue(ss);
        });
    }

    /**
     * Dispatches on the exact class. Strings use the silent DOUBLE converter, so 2,5 gives 2.5, NA
     * gives NaN and abc gives null. Any other class, such as Short, throws.
     */
    public static Double doubleValue(Object o) {
        if (o == null) return null;
        Class cz = o.getClass();
        if (cz == Double.class) return (Double) o;
        if (cz == String.class)
            return (Double) SIMPLETYPE.DOUBLE.silent_converter.convert(getNumString((String) o));
        if (cz == Float.class) return ((Float) o).doubleValue();
        if (cz == Long.class) return ((Long) o).doubleValue();
        if (cz == Integer.class) return ((Integer) o).doubleValue();

        throw new RuntimeException("could not convert to double :" + o + " class: " + cz);
    }

    /**
     * Parses s as it is, then retries trimmed, so " 42 " gives 42. If both attempts fail,
     * including for a null s, it returns def_value or throws with msg, formatted by String.format
     * with infos, as the message prefix.
     */
    public static Integer toInt(String s, Integer def_value, boolean error_if_not_int, String msg, Object... infos) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex1) {
            try {
                return Integer.parseInt(s == null ? s : s.trim());
            } catch (NumberFormatException ex) {
                if (error_if_not_int)
                    throw new FRuntimeException("%s can not convert >%s< to integer", msg == null ? "" : String.format(msg, infos), s);
                return def_value;
            }
        }
    }

    /**
     * The target type comes from the runtime class of def, so ("7", 3) yields 7. A null s returns
     * def, and any exception, including an unknown type or a null def, also returns def.
     */
    public static <A> A convert_with_default(String s, A def) {
        if (s == null) return def;
        try {
            return (A) new SimpleTypeConverter(SIMPLETYPE.get(def.getClass()), false).convert(s);
        } catch (Exception e) {
            return def;
        }
    }


    /**
     * Only INT, FLOAT, DOUBLE and LONG, plus CHAR on an empty string, can fail here, since
     * parseBoolean never throws and STRING returns s. A failed input is tested against the markers
     * in order. Not-a-number gives null for INT and LONG and NaN for FLOAT and DOUBLE, and
     * infinity words give the type's extreme value, e.g. INT with inf gives Integer.MAX_VALUE. A
     * marker match returns even on a throwing converter.
     */
    public Object convert(String s) {

        if (s == null) return s;
        try {
            switch (st) {
                case INT:
                    return Integer.parseInt(s);
                case BOOLEAN:
                    return Boolean.parseBoolean(s);
                case FLOAT:
                    return Float.parseFloat(getNumString(s));
                case DOUBLE:
                    return Double.parseDouble(getNumString(s));
                case LONG:
                    return Long.parseLong(s);
                case STRING:
                    return s;
                case CHAR:
                    // CHAR keeps only the first character, so abc gives a; an empty string raises
                    // StringIndexOutOfBoundsException, which is handled below.
                    return s == null ? null : Character.valueOf(s.charAt(0));
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
            if (NOTANUMBER.matcher(s).matches()) {
                switch (st) {
                    case INT:
                        return null;
                    case FLOAT:
                        return Float.NaN;
                    case DOUBLE:
                        return Double.NaN;
                    case LONG:
                        return null;
                }
                return null;
            }
            if (INFINITY.matcher(s).matches()) {
                switch (st) {
                    case INT:
                        return Integer.MAX_VALUE;
                    case FLOAT:
                        return Float.POSITIVE_INFINITY;
                    case DOUBLE:
                        return Double.POSITIVE_INFINITY;
                    case LONG:
                        return Long.MAX_VALUE;
                }
            }
            if (NEG_INFINITY.matcher(s).matches()) {
                switch (st) {
                    case INT:
                        return Integer.MIN_VALUE;
                    case FLOAT:
                        return Float.NEGATIVE_INFINITY;
                    case DOUBLE:
                        return Double.NEGATIVE_INFINITY;
                    case LONG:
                        return Long.MIN_VALUE;
                }
            }
            if (throw_exc)
                throw new RuntimeException("error at converting " + s + " to " + st.name + " :" + nfe.getMessage(), nfe);
            else return null;
        }
        // The switch statements have no default, so the compiler needs this return even though
        // every constant has a case.
        return null;
    }

    /**
     * Unlike doubleValue, this checks with instanceof and has no Long branch, so Long and null
     * values throw.
     */
    public static Double toDouble(Object o) {
        if (o instanceof Integer) return 1d * (Integer) o;
        if (o instanceof Float) return 1d * (Float) o;
        if (o instanceof Double) return (Double) o;
        if (o instanceof String) return (Double) SIMPLETYPE.DOUBLE.silent_converter.convert(getNumString((String) o));
        throw new RuntimeException("cannot convert " + o + " to double");

    }


}
