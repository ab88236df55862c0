package lmu.utils;

import java.lang.invoke.MethodType;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reads a value from an object by reflection: parent (or the object itself), then the field or
 * method name (a field or getter of that name, "name()" a method), then sub_obj on the result.
 */
public class ReflectedObject {
	/** one step after ${field}: .name or .name() */
	public static final String SUBP = "\\.\\w+(?:\\(\\))?";

	ReflectedObject parent;
	String name;
	public ReflectedObject sub_obj;
	Class member_class;
	AccessibleObject member;

	public ReflectedObject(String name) {
		this.name = name;
	}

	public ReflectedObject(ReflectedObject parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public ReflectedObject(ReflectedObject parent, ReflectedObject sub) {
		this.parent = parent;
		this.sub_obj = sub;
	}

	/** parses field.step.step() into a chain; a given class resolves the first step now */
	public static ReflectedObject autoDetect(String expr, Class c, boolean verbose) {
		int i = expr.indexOf('.');
		ReflectedObject ro = new ReflectedObject(i < 0 ? expr : expr.substring(0, i));
		if (c != null) ro.member = find(ro.member_class = c, ro.name);
		if (verbose) System.out.printf("autodetect %s: %s\n", expr, ro.member);
		if (i >= 0) ro.sub_obj = autoDetect(expr.substring(i + 1), null, verbose);
		return ro;
	}

	static AccessibleObject find(Class c, String n) {
		boolean call = n.endsWith("()");
		if (call) n = n.substring(0, n.length() - 2);
		if (!call) for (Class k = c; k != null; k = k.getSuperclass())
			try { return k.getDeclaredField(n); } catch (NoSuchFieldException e) {}
		String cap = n.isEmpty() ? n : Character.toUpperCase(n.charAt(0)) + n.substring(1);
		for (String mn : call ? new String[] {n} : new String[] {n, "get" + cap, "is" + cap}) {
			try { return publicMethod(c, mn); } catch (NoSuchMethodException e) {}
			for (Class k = c; k != null; k = k.getSuperclass())
				try { return k.getDeclaredMethod(mn); } catch (NoSuchMethodException e) {}
		}
		throw new FRuntimeException("no field or method %s in %s", n, c.getName());
	}

	/** the method where it is public: c's own, else a public superclass's or interface's */
	static Method publicMethod(Class c, String mn) throws NoSuchMethodException {
		Method m = c.getMethod(mn);
		if (Modifier.isPublic(m.getDeclaringClass().getModifiers())) return m;
		for (Class k : c.getInterfaces())
			try { return publicMethod(k, mn); } catch (NoSuchMethodException e) {}
		if (c.getSuperclass() == null) throw new NoSuchMethodException(mn);
		return publicMethod(c.getSuperclass(), mn);
	}

	/** null if o or a value on the way is null */
	public Object get(Object o) {
		Object x = parent == null ? o : parent.get(o);
		if (x != null && name != null) {
			if (member == null || x.getClass() != member_class) member = find(member_class = x.getClass(), name);
			member.trySetAccessible();
			try {
				x = member instanceof Field ? ((Field) member).get(x) : ((Method) member).invoke(x);
			} catch (Exception e) { throw new FRuntimeException("error: %s while reading %s from %s", e, e.getMessage(), getInfo(), x); }
		}
		return x == null || sub_obj == null ? x : sub_obj.get(x);
	}

	public String getInfo() {
		String s = name == null ? "" : name;
		if (parent != null) s = parent.getInfo() + (s.isEmpty() ? "" : "." + s);
		return sub_obj == null ? s : s.isEmpty() ? sub_obj.getInfo() : s + "." + sub_obj.getInfo();
	}

	public String toString() {
		return getInfo();
	}

	/** the wrapper class of a primitive class, else null */
	public static Class getSimpleClass(Class c) {
		return c.isPrimitive() ? MethodType.methodType(c).wrap().returnType() : null;
	}
}
