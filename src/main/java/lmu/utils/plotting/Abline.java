/*
 * Describes an R abline plot element made of vertical and horizontal line positions, an intercept
 * and a slope. The values are stored in the PlotConfiguration's data table, and the element keeps
 * only the returned indices and reads the values back through them. Each data entry is named
 * unique_name plus a suffix, unless a unique_*_name override is set. The nested
 * RAblineConfigurator turns an element into an abline(...) R command, and it fills the color,
 * width and line-type legend slots only when showInLegend is set.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Shape;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import lmu.utils.ExceptionManager;
import lmu.utils.Pair;
import lmu.utils.ReflectedObject;
import lmu.utils.Rsession;
import lmu.utils.Tuple;

public class Abline extends PlotElement implements LineObject{
  int width = 1;
  Line.STYLE style = Line.STYLE.CONTINUOUS;
  boolean showInLegend = false;
  /**
   * These are indices returned by config.addData; the getters use them to look the stored values
   * up again.
   */
  Integer ind_v;
  Integer ind_h;
  Integer ind_intercept;
  Integer ind_slope;

  /**
   * When non-null, these override the derived data names returned by the name getters.
   */
  String unique_v_name = null;
  String unique_h_name = null;
  String unique_intercept_name = null;
  String unique_slope_name = null;

  public Abline(String name, PlotConfiguration config, Double v, Double h, Double intercept, Double slope) {
    super.setName(name);
    super.setConfig(config);
    // Single h and v values are wrapped in one-element vectors so that storage matches the Vector
    // constructor and getV/getH can always cast to Vector; a null value gives a vector holding
    // null.
    Vector<Double> hs = new Vector<Double>(); hs.add(h);
    Vector<Double> vs = new Vector<Double>(); vs.add(v);
    ind_h = config.addData(hs, getHname());
    ind_v = config.addData(vs, getVname());
    ind_intercept = config.addData(intercept, getInterceptName());
    ind_slope = config.addData(slope, getSlopeName());
  }

  public Abline(String name, PlotConfiguration config, Double v, Double h, Double intercept, Double slope, Color color, Line.STYLE style, Integer width, Boolean showInLegend) { 
    this(name,  config, v, h, intercept, slope);
    setParameter(color, style, width);
    // Boolean.TRUE.equals maps a null argument to false.
    this.showInLegend = Boolean.TRUE.equals(showInLegend);
  }

  public Abline(String name,  PlotConfiguration config, Vector<Double> v, Vector<Double> h, Double intercept, Double slope) {
    super.setName(name);
    super.setConfig(config);
    ind_h = config.addData(h, getHname());
    ind_v = config.addData(v, getVname());
    ind_intercept = config.addData(intercept, getInterceptName());
    ind_slope = config.addData(slope, getSlopeName());
  }

  public Abline(String name, PlotConfiguration config, Vector<Double> v, Vector<Double> h, Double intercept, Double slope, Color color, Line.STYLE style, Integer width, Boolean showInLegend) { 
    this(name,  config, v, h, intercept, slope);
    setParameter(color, style, width);
    this.showInLegend = Boolean.TRUE.equals(showInLegend);
  }

  public void setLegendShowing(Boolean show) {
    showInLegend = show;
  }

  public boolean getLegendShowing() {
    return showInLegend;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public LineObject setWidth(int width) {
    this.width = width;
    return this;
  }


  public void setParameter(Color color, Line.STYLE style, Integer width) {
    setColor(color);    
    this.style = (Line.STYLE) setOptionalParameter(this.style, style);
    this.width = (Integer) setOptionalParameter(this.width, width);
  }

  @Override
  public HashMap<String, PlotOption> getOptions() {
    HashMap<String, PlotOption> name2option = new HashMap<>();
    name2option.putAll(super.getOptions());
    // Each PlotOption pairs an option name with a setter name and a reflected getter, so generic
    // option handling can call setStyle/getStyle and setWidth/getWidth by name.
    name2option.put("style", new PlotOption("style", "setStyle", new ReflectedObject(null, "getStyle"), style.getClass() ));
    name2option.put("width", new PlotOption("width",  "setWidth", new ReflectedObject(null, "getWidth"), Integer.class ));
    return name2option;
  }

  @Override
  public Line.STYLE getStyle() { return style; }	  

  /**
   * For example, unique_name "ab1" with no override gives "ab1.h"; the other three getters follow
   * the same pattern with their own suffix.
   */
  public String getHname() { if (unique_h_name != null) return unique_h_name; return unique_name+".h"; }
  public String getVname() { if (unique_v_name != null) return unique_v_name; return unique_name+".v"; }
  public String getInterceptName() { if (unique_intercept_name != null) return unique_intercept_name; return unique_name+".intercept"; }
  public String getSlopeName()     { if (unique_slope_name != null)     return unique_slope_name;     return unique_name+".slope"; }

  /**
   * These unchecked casts rely on the types stored by the constructors: vectors for v and h, and
   * Doubles for intercept and slope.
   */
  public Vector<Double> getV()    {  return (Vector<Double>)config.getData(ind_v); }	
  public Vector<Double> getH()    {  return (Vector<Double>)config.getData(ind_h); }
  public Double getIntercept()    {  return (Double)config.getData(ind_intercept); }
  public Double getSlope()        {  return (Double)config.getData(ind_slope); }

  @Override
  public LineObject setStyle(Line.STYLE style) {
    this.style = style;
    return this;
  }

  @Override
  public Collection<Object> getDataAt(Shape selection) {
    // Returns null, meaning the line exposes no selectable data points.
    return null;
  }

  @Override
  public Collection<Object> getData() {
    return null;
  }

  @Override
  public Collection<Tuple<Object>> getDataWithCoordinates() {
    return null;
  }

  public static class RAblineConfigurator extends RLineObjectConfigurator {  

    @Override
    public String getCommand(PlotElement pe, boolean save) {
      checkPEtype(pe);     
      Abline line = (Abline)pe;     
      String options = getOptions(line); 
      // A null intercept or slope is written as R NULL, so abline draws only the v and h lines.
      // For example, intercept 0 and slope 1 give a=0, b=1 (as formatted by Rsession.getRdouble),
      // followed by the v and h vectors and the style options.
      return String.format("abline(a=%s, b=%s, v=%s, h=%s, %s)",
          line.getIntercept() == null ? "NULL" : Rsession.getRdouble(line.getIntercept()),
          line.getSlope()     == null ? "NULL" : Rsession.getRdouble(line.getSlope()),
          Rsession.c(line.getV()),
          Rsession.c(line.getH()),
          options);
    }   


    /**
     * checks whether pe is an Abline and throws ExceptionManager.throwRuntimeException if not
     * 
     * @param pe
     */
    public void checkPEtype(PlotElement pe) {
      // Rejects other element types before getCommand casts to Abline.
      if (!(pe instanceof Abline)) ExceptionManager.throwRuntimeException("wrong configurator for "+pe.getClass()+" can only plot Abline");
    }

    @Override
    public Pair<Double, Double> getXplotRange(PlotElement pe, boolean log) {
      // Returns null so the line adds no limits to the plot's x range; the y range below does the
      // same.
      return null;
    }
    @Override
    public Pair<Double, Double> getYplotRange(PlotElement pe, boolean log) {
      return null;
    }

    @Override
    public void configureLegend(PlotElement pe, int index, HashMap<String,String[]> parameter2settings,  int numbElements) {
      Abline line = (Abline)pe;
      if (line.showInLegend) {
        // Each getSetting array holds one slot per legend element, and only this element's slot at
        // index is overwritten.
        String[] colorSetting = getSetting("col", "0", parameter2settings, numbElements);
        colorSetting[index] = RCOLOR.getRname(pe.color.firstElement());
        String[] lwSetting = getSetting("lwd", "-1", parameter2settings, numbElements);
        lwSetting[index] = ""+line.getWidth();
        String[] ltySetting = getSetting("lty", "0", parameter2settings, numbElements);
        // style2lty translates the line style into R's numeric lty code.
        ltySetting[index] = ""+style2lty.get(line.getStyle());
      } 
    }

    @Override
    public int numberOfLegendElements(PlotElement pe) {
      Abline line = (Abline)pe;
      // This count must agree with configureLegend and addLegendName, which add an entry only when
      // showing is on, so that the legend arrays stay aligned.
      if (line.getLegendShowing()) return 1;
      else return 0;
    }

    @Override
    public void addLegendName(PlotElement pe, Collection<String> legendNames) {
      Abline line = (Abline)pe;
      if (line.getLegendShowing()) legendNames.add(pe.getName());
    }     

  }}
