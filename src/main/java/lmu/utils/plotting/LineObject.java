package lmu.utils.plotting;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

public interface LineObject{
	public abstract Line.STYLE getStyle();
	public abstract LineObject setStyle(Line.STYLE style);
	public abstract int getWidth();
	public abstract LineObject setWidth(int width);

	public abstract Vector<Color> getColor();
	public abstract PlotElement setColor(Color color);
	public abstract String getColorString();

	abstract public static class RLineObjectConfigurator extends PlotElement.PlotElementRConfigurator{
		/*
		lty Line types can either be specified as an integer (0=blank, 1=solid (default), 2=dashed, 3=dotted, 4=dotdash, 5=longdash, 6=twodash) 
		or as one of the character strings "blank", "solid", "dashed", "dotted", "dotdash", "longdash", or "twodash", where "blank" 
		uses ‘invisible lines’ (i.e., does not draw them).
		*/
		public static HashMap<Line.STYLE,String> style2lty=new HashMap<Line.STYLE,String>();
		static{
			// The codes follow the lty list above. POINTS is drawn dotted (3), DASHANDPOINTS as
			// dotdash (4) and LONGDASHANDPOINTS as twodash (6).
			style2lty.put(Line.STYLE.CONTINUOUS,"1");
			style2lty.put(Line.STYLE.DASHED,"2");
			style2lty.put(Line.STYLE.POINTS,"3");
			style2lty.put(Line.STYLE.DASHANDPOINTS,"4");
			style2lty.put(Line.STYLE.LONGDASHES,"5");
			style2lty.put(Line.STYLE.LONGDASHANDPOINTS,"6");
		}
		
		/** get options
		@param line line
		@return options
		*/
		public String getOptions(LineObject line){
			// The string opens with a comma so it can be appended right after the x and y
			// arguments of lines(...). For a DASHED line of width 1 it ends in ", lty=2, lwd=1".
			return String.format(", col=%s, lty=%s, lwd=%d",
				line.getColorString(),
				style2lty.get(line.getStyle()),
				line.getWidth());
		}
		
		
		public void configureLegend(PlotElement pe, int index, HashMap<String,String[]> parameter2settings,int numbElements){
			LineObject line=(LineObject)pe;
			// Each setting is one array shared by all legend elements, and this element fills only
			// its own index. The other slots default to "0" for col and lty and to "-1" for lwd.
			String colorSetting[]=getSetting("col","0",parameter2settings,numbElements);
			// Only the first color of the element goes into the legend, even when it holds
			// several.
			colorSetting[index]=PlotElement.PlotElementRConfigurator.RCOLOR.getRname(pe.color.firstElement());
			String lwSetting[]=getSetting("lwd","-1",parameter2settings,numbElements);
			lwSetting[index]=""+line.getWidth();
			String ltySetting[]=getSetting("lty","0",parameter2settings,numbElements);
			ltySetting[index]=""+style2lty.get(line.getStyle());
		}
		
		/**
		 * A line always adds exactly one legend entry.
		 */
		public int numberOfLegendElements(PlotElement pe){
			return 1;
		}

	}
	
	
}
