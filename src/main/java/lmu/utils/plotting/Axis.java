/*
 * Holds one axis of an R plot (side, tick positions, labels, line style, widths, colors and label
 * rotation) and renders it as the text of an R axis() call. The long constructor takes each
 * setting as a nullable object and keeps the field default wherever null is passed.
 * autoAdjustMargin can widen the bottom or left margin of a PlotConfiguration before the command
 * is built.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.util.Vector;

import lmu.utils.Rplot;
import lmu.utils.Rsession;

public class Axis {

	SIDE side;
	Vector<Double> at=null;
	Vector<String> labels=null; //at.size()==labels.size()
	boolean tick=true;
	Line.STYLE lty=Line.STYLE.CONTINUOUS;
	/**
	 * The tick width copies lineWidth at construction, so it starts at 1.0 and does not follow
	 * later changes to lineWidth; colorTicks behaves the same way.
	 */
	double lineWidth=1.0, lineWidthTicks=lineWidth;
	
	Color color=Color.black;
	Color colorTicks=color;
	
	PlotConfiguration.LABEL_ROTATION rot=PlotConfiguration.LABEL_ROTATION.PARALLEL_TO_AXIS;
	
	public Axis(SIDE side) {
		this.side=side;
	}
	
	public Axis(SIDE side, Vector<Double> at, Vector<String> labels, Boolean tick, Line.STYLE lty, Double lineWidth,
			Double lineWidthTiks, Color color, Color colorTicks, PlotConfiguration.LABEL_ROTATION rot) {
		
		// The side field has no default, so passing null here leaves side null and getRPlotCommand
		// would fail on side.getIndex().
		this.side			=(SIDE)setOptionalParameter(this.side			,side);
		this.at				=(Vector<Double>)setOptionalParameter(this.at				,at);
		this.labels			=(Vector<String>)setOptionalParameter(this.labels			,labels);
		this.tick			=(Boolean)setOptionalParameter(this.tick			,tick);
		this.lty			=(Line.STYLE)setOptionalParameter(this.lty			,lty);
		this.lineWidth		=(Double)setOptionalParameter(this.lineWidth		,lineWidth);
		this.lineWidthTicks	=(Double)setOptionalParameter(this.lineWidthTicks	,lineWidthTiks);
		this.color			=(Color)setOptionalParameter(this.color			,color);
		this.colorTicks		=(Color)setOptionalParameter(this.colorTicks		,colorTicks);
		this.rot			=(PlotConfiguration.LABEL_ROTATION)setOptionalParameter(this.rot			,rot);
	}

	public static enum SIDE {
			/**
			 * The indices follow R's side numbering for axis(), which getRPlotCommand emits
			 * directly.
			 */
			BELOW(1), LEFT(2), ABOVE(3), RIGHT(4);
			int index;
			SIDE(int i) {
				index=i;
			}
			public int getIndex() {
				return index;
			}
		}

	public String getRPlotCommand() {
		// A null list becomes NULL and null labels become TRUE, letting R choose tick positions
		// and print their default labels.
		String atString=at==null? "NULL" : Rsession.c(at);
		String labelsString=labels==null? "TRUE" : Rsession.cString(labels);
		
		// Widths print with three decimals, so the default 1.0 appears as lwd = 1.000.
		return String.format("axis(%d, at = %s, labels = %s, tick = %s, lty = %s, lwd = %2.3f, lwd.ticks = %2.3f, col = %s, col.ticks = %s, las = %d)",
				side.getIndex()
				,atString, labelsString, Rsession.getRbool(tick)
				,LineObject.RLineObjectConfigurator.style2lty.get(lty)
				,lineWidth,lineWidthTicks
				,PlotElement.PlotElementRConfigurator.RCOLOR.getRname(color)
				,PlotElement.PlotElementRConfigurator.RCOLOR.getRname(colorTicks)
				,rot.id
				);
	}

	/**
	 * Returns value when it is non-null, otherwise keeps the existing variable, for example (true,
	 * null) gives true.
	 */
	public Object setOptionalParameter(Object variable, Object value) {
		if(value!=null)
			return value;
		else
			return variable;
	}

	public Axis autoAdjustMargin(PlotConfiguration conf) {
		if(rot==PlotConfiguration.LABEL_ROTATION.PERPENDICULAR_TO_AXIS) { /** widen the margin to fit the perpendicular labels, capped at 25 */
			// A label width of 20 units becomes 21, while 30 units would give 31.5 and is capped
			// at 25; only the BELOW and LEFT sides are adjusted.
			double width=Math.min(25, Rplot.RPlotConfiguration.getLabelWidthInMarginUnits(conf,labels)*1.05);			
			if(side==SIDE.BELOW) conf.setBottomMargin(width); 
			else if(side==SIDE.LEFT) conf.setLeftMargin(width); 
		}
		return this;
	}
}
