/*
 * Helpers for JDOM elements and StAX readers: typed attribute reads that fall back to a default or
 * fail when missing, parsing a file into a JDOM root with XIncludes resolved, and writing and
 * reading a colour attribute.
 */
package lmu.utils;

import java.awt.Color;
import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamReader;

import org.jdom2.Element;
import org.jdom2.input.DOMBuilder;

public class XMLUtils {
	public static final String COLOR_ATTRIB = "color";

	public static String getAttrib(Element e, String name, String def, boolean throw_if_missing) {
		String v = e.getAttributeValue(name);
		if (v != null) return v;
		// Missing attributes fail only on request; otherwise def is returned, which may itself be
		// null.
		if (throw_if_missing) throw new FRuntimeException("missing attribute %s in element %s", name, e.getName());
		return def;
	}

	/** def null: the attribute must be there */
	public static int getIntAttrib(Element e, String name, Integer def) {
		return toInt(e.getAttributeValue(name), name, def);
	}

	public static int getIntAttrib(XMLStreamReader xsr, String name, Integer def) {
		// A null namespace URI makes StAX match the attribute by local name without checking its
		// namespace.
		return toInt(xsr.getAttributeValue(null, name), name, def);
	}

	static int toInt(String v, String name, Integer def) {
		if (v == null && def == null) throw new FRuntimeException("missing int attribute %s", name);
		// A present but non-numeric value throws NumberFormatException even when def is set.
		return v == null ? def : Integer.parseInt(v);
	}

	public static boolean getBooleanAttrib(Element e, String name, boolean def) {
		String v = e.getAttributeValue(name);
		// parseBoolean gives true only for "true" in any case; every other present value yields
		// false.
		return v == null ? def : Boolean.parseBoolean(v);
	}

	public static List<Element> getChildren(Element e) {
		return e.getChildren();
	}

	public static List<Element> getChildren(Element e, String name) {
		return e.getChildren(name);
	}

	/** root element of the file, with XIncludes resolved */
	public static Element getResolvedRootElement(File f) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// XInclude processing acts on namespaced include elements, so namespace awareness has to
		// be on as well.
		dbf.setXIncludeAware(true);
		return new DOMBuilder().build(dbf.newDocumentBuilder().parse(f)).getRootElement();
	}

	public static void writeColorAttrib(Element e, Color c) {
		// getRGB carries alpha in the top byte; the mask keeps the 24-bit RGB as a decimal, e.g.
		// pure red becomes 16711680.
		e.setAttribute(COLOR_ATTRIB, "" + (c.getRGB() & 0xffffff));
	}

	/** name null: the attribute writeColorAttrib writes */
	public static Color getColor(Element e, String name, boolean throw_exc) {
		return ColorManager.getColor(e.getAttributeValue(name == null ? COLOR_ATTRIB : name), throw_exc);
	}
}
