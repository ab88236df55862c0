/*
 * Keeps or drops records by comparing one field's string value against a set of flags. The
 * instance filter methods fetch the value under header, either through a reflected getter or
 * through an ObjectGetter, and hand it to filterValue. The static overloads combine several
 * filters and stop at the first rejection. The include flag decides whether a match keeps a value
 * or drops it.
 */
package lmu.utils.filter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lmu.utils.FileUtils;
import lmu.utils.ObjectGetter;
import lmu.utils.ReflectedObject;
import lmu.utils.SetInfo;

public class FlagFilter {
  String header;
  FileUtils.StringSplitter splitter;  
  HashSet<String> flags = new HashSet<>();
  boolean include;
  
  public boolean filterValue(String v) {
    // An empty flag set disables the filter, so every value passes in both include and exclude
    // mode.
    if (flags.size() == 0) return true;
    if (splitter == null) return include ? flags.contains(v) : !flags.contains(v);   
    // For example, with flags {a,b} and a value split into {b,c}, the overlap is {b}: include mode
    // keeps the value and exclude mode drops it.
    Set<String> ov = SetInfo.intersect(flags,  ObjectGetter.toSet(splitter.split(v)));
    return include ? ov.size()>0 : ov.size()==0;
  } 
  public boolean filter(Map<String,ReflectedObject> n2ref, Object o) {
    if (flags.size() == 0) return true;
    
    // Concatenating with "" turns any getter result into a string, so null becomes "null".
    return filterValue(""+n2ref.get(header).get(o));
  }
  
  public boolean filter(ObjectGetter og) {
    if (flags.size() == 0) return true;
    return filterValue(og.getString(header));
  }
  
  public FlagFilter(String splitter, boolean include) {
    this(null, splitter, include);
  }
  
  public FlagFilter(String h, String splitter, boolean include) {    
    this.header = h;
    // A null splitter means each value is compared whole against the flags.
    this.splitter = splitter==null ? null : FileUtils.getRecordSplitter(splitter);
    this.include = include;
  }
  
  public void changeFlag(String s, boolean b) {
    ObjectGetter.decide(b, ()-> addFlag(s), ()-> removeFlag(s)); 
  }
  
  public void addFlag(String s) {
    this.flags.add(s);
  }
  public void removeFlag(String s) {
    this.flags.remove(s);
  }
  public static boolean filter(Collection<FlagFilter> filters, Map<String,ReflectedObject> n2ref, Object o) {
    // Every filter must accept; an empty collection accepts everything.
    for (FlagFilter f : filters) if (!f.filter(n2ref, o)) return false;
    return true;
  }
  public static boolean filter(Collection<FlagFilter> filters, ObjectGetter og) {
    for (FlagFilter f : filters) if (!f.filter(og)) return false;
    return true;
  }

}
