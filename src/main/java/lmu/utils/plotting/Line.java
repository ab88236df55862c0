package lmu.utils.plotting;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import lmu.utils.ExceptionManager;
import lmu.utils.NumUtils;
import lmu.utils.ObjectGetter;
import lmu.utils.Pair;
import lmu.utils.ReflectedObject;
import lmu.utils.Rsession;

/** Line class for line plots (obviously) */
public class Line extends CoordinatePlotElement implements LineObject{
	/**
	 * Every style needs an entry in RLineObjectConfigurator.style2lty, or its R option is written
	 * as lty=null.
	 */
	public enum STYLE{CONTINUOUS, DASHED, POINTS, DASHANDPOINTS, LONGDASHES, LONGDASHANDPOINTS }

	STYLE style=STYLE.CONTINUOUS;
	int width=1;
	
	/** create a line
	@param config a plot configuration
	@param data data object
	@param x x values
	@param y y values
	*/
	public Line(String name,PlotConfiguration config,Vector data,Vector x,Vector y){
		super(name,config,data,x,y);
	}
	/** create a line
	@param config a plot configuration
	@param data data object
	@param x x values
	@param y y values
	@param color color of line
	@param style line style
	@param width a width
	*/
	public Line(String name,PlotConfiguration config,Vector data,Vector x,Vector y,Color color,STYLE style,Integer width){
		this(name,config,data,x,y);
		setParameter(color,style,width);
	}
	/** create a line
	@param config a plot configuration
	@param data data object
	@param x x values
	@param y y values
	*/
	public Line(String name,PlotConfiguration config,Iterator data,Iterator x,Iterator y){
		super(name,config,data,x,y);
	}
	/** create a line
	@param config a plot configuration
	@param data data object
	@param x x values
	@param y y values
	@param color color of line
	@param style line style
	@param width a width
	*/
	public Line(String name,PlotConfiguration config,Iterator data,Iterator x,Iterator y,Color color,STYLE style,Integer width){
		this(name,config,data,x,y);
		setParameter(color,style,width);
	}
	/** create a line
	@param config a plot configuration
	@param data data object
	@param x x values
	@param y y values
	*/
	public Line(String name,PlotConfiguration config,Object[] data,double[] x,double[] y){
		super(name,config,data,x,y);
	}
	/** create a line
	@param config a plot configuration
	@param data data object
	@param x x values
	@param y y values
	@param color color of line
	@param style line style
	@param width a width
	*/
	public Line(String name,PlotConfiguration config,Object[] data,double[] x,double[] y,Color color,STYLE style,Integer width){
		this(name,config,data,x,y);
		setParameter(color,style,width);
	}
	/** create a line
	@param config a plot configuration
	@param data data object
	@param x x values
	@param y y values
	*/
	public Line(String name,PlotConfiguration config,Collection data,ReflectedObject x,ReflectedObject y){
		super(name,config,data,x,y);
	}
	/** create a line
	@param config a plot configuration
	@param data data object
	@param x x values
	@param y y values
	@param color color of line
	@param style line style
	@param width a width
	*/
	public Line(String name,PlotConfiguration config,Collection data,ReflectedObject x,ReflectedObject y,Color color,STYLE style,Integer width){
		this(name,config,data,x,y);
		setParameter(color,style,width);
	}
	/** create a line
	@param config a plot configuration
	@param dataUniqueName name of the data object
	@param xUniqueName name of the x values
	@param yUniqueName name of the y values
	*/
	public Line(String name,PlotConfiguration config,String dataUniqueName,String xUniqueName,String yUniqueName){
		super(name,config,dataUniqueName,xUniqueName,yUniqueName);
	}
	/** create a line
	@param config a plot configuration
	@param dataUniqueName name of the data object
	@param xUniqueName name of the x values
	@param yUniqueName name of the y values
	@param color color of line
	@param style line style
	@param width a width
	*/
	public Line(String name,PlotConfiguration config,String dataUniqueName,String xUniqueName,String yUniqueName,
			Color color,STYLE style,Integer width){
		this(name,config,dataUniqueName,xUniqueName,yUniqueName);
		setParameter(color,style,width);
	}

	/**  set needed parameters
	 * @param color
	 * @param style
	 * @param width
	 */
	public void setParameter(Color color,STYLE style,Integer width){
		setColor(color);
		// The result is cast back to STYLE, so setOptionalParameter has to return a STYLE for this
		// argument.
		this.style=(STYLE)setOptionalParameter(this.style,style);
		// The result is cast to Integer and then unboxed into an int, so a null result would throw
		// a NullPointerException.
		this.width=(Integer)setOptionalParameter(this.width,width);
	}
	
	/**  set needed parameters
	 * @param color
	 * @param style
	 * @param width
	 */
	public void setParameter(Vector<Color> color,STYLE style,Integer width){
		setColor(color);
		this.style=(STYLE)setOptionalParameter(this.style,style);
		this.width=(Integer)setOptionalParameter(this.width,width);
	}
	
	
	/** add needed options
	@return also the options for PlotElement
	*/
	public HashMap<String,PlotElement.PlotOption> getOptions(){
		HashMap<String,PlotElement.PlotOption> name2option=new HashMap<String,PlotElement.PlotOption>();
		name2option.putAll(super.getOptions());
		// Setter and getter are named as strings here, so renaming setStyle, getStyle, setWidth or
		// getWidth must be matched in these entries.
		name2option.put("style",new PlotElement.PlotOption("style","setStyle",new ReflectedObject(null,"getStyle"),style.getClass()));
		name2option.put("width",new PlotElement.PlotOption("width","setWidth",new ReflectedObject(null,"getWidth"),Integer.class));
		return name2option;
	}

	public STYLE getStyle(){ return style; }
	public LineObject setStyle(STYLE style){ this.style=style; return this; }
	public int getWidth(){ return width; }
	public LineObject setWidth(int width){ this.width=width; return this; }
	
	
	public static class RLineConfigurator extends LineObject.RLineObjectConfigurator{

		/** get command
		@param pe element
		@param save save
		*/
		public String getCommand(PlotElement pe,boolean save){
			checkPEtype(pe);
			
			Line line=(Line) pe;
			String options=getOptions((LineObject) pe);
			// A line without x values produces an empty command, so nothing is plotted for it.
			if(line.getX().size()==0)
				return "";
			if(save){
				String assignment="";
				// Assignments are emitted only on the first saving call for this line. A vector is
				// assigned only when the shared config data has not yet marked it loaded, so an x
				// or y vector used by several lines is sent once.
				if(!line.saved){
					if(!line.config.data.isLoaded(line.ind_x)){
						// The x assignment ends with ";\n" and the y assignment with ";". The
						// result reads like "x<-c(..);\ny<-c(..);lines(x, y, ...)".
						assignment=line.getXname()+"<-"+Rsession.c(line.getX())+";\n";
						line.config.data.setLoaded(line.ind_x);
					}
					if(!line.config.data.isLoaded(line.ind_y)){
						assignment+=line.getYname()+"<-"+Rsession.c(line.getY())+";";
						line.config.data.setLoaded(line.ind_y);
					}
					line.saved=true;
				}
				return assignment+"lines("+line.getXname()+", "+line.getYname()+options+")";
			}else{
				// Without saving, the values are written inline into the lines call.
				return "lines("+Rsession.c(line.getX())+
						", "+
						Rsession.c(line.getY())+
						options+")";
			}
		}
		
		/** get x min max
		@param pe element
		@param log log
		@return min max
		*/
		public Pair<Double,Double> getXplotRange(PlotElement pe,boolean log){
			checkPEtype(pe);
			Line line=(Line) pe;
			return getMinAndMax(line.getX(),log);
		}
		
		public void checkPEtype(PlotElement pe){
			// Elements that are not LineObjects are rejected with a runtime exception before any
			// cast.
			if(!(pe instanceof LineObject)) ExceptionManager.throwRuntimeException("wrong configurator for "+pe.getClass()+" can only plot Line");
		}
		
		/** get y min max
		@param pe element
		@return min max
		@param log log scale
		*/
		public Pair<Double,Double>  getYplotRange(PlotElement pe,boolean log){
			checkPEtype(pe);
			Line line=(Line) pe;
			return getMinAndMax(line.getY(),log);
		}
	}
	
	public static <A extends Number,B extends Number>Line create(String name,PlotConfiguration cfg,Vector<A> v1,Vector<B> v2){
		// No data object is kept, and the numbers are stored as doubles.
		return new Line(name,cfg,null,ObjectGetter.map(v1,a->a.doubleValue()),ObjectGetter.map(v2,b->b.doubleValue()));
	}
	
	public static <A extends Number,B extends Number,C>Line create(
			String name,PlotConfiguration cfg,Collection<C> c,NumUtils.NumberGetter<C,A> ng1,NumUtils.NumberGetter<C,B> ng2){
		// Both getters walk the same collection, so x and y pair up by element position.
		return new Line(name,cfg,null,ObjectGetter.map(c,o->ng1.get(o).doubleValue()),ObjectGetter.map(c,o->ng2.get(o).doubleValue()));
	}
}
