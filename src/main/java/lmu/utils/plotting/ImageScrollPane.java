package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import lmu.utils.ImageUtils;

/** a scroll pane for displaying [huge] images
 API:
 1. pass an image to show
 
 2. add mouse and keyboard listeners
 
 3. scaling can be switched on with supportScaling
 */
public class ImageScrollPane extends JScrollPane{
	RedrawPanel testp=null;
	AffineTransform transform=null; 
	
	/** find the real mouse position with translation and scaling
	@param me  a mouse event in scaled screen view to translate
	@return resulting MouseEvent in real image metric patched with scaling + translation
	*/
	MouseEvent cloneEvent(MouseEvent me){
		// With scaling off, the original event reaches the listeners unchanged.
		if(transform==null){ 
			return me;
		}
		Point2D.Double p=new Point2D.Double(me.getX(),me.getY());
		Point2D real=null;
		try{
			// Image coordinates are found by inverting the zoom. At scale 1.1, a click at x=110
			// maps to image x=100.
			real=transform.inverseTransform(p, null);
		}
		catch(NoninvertibleTransformException ne){
			// The transform is a product of scalings, so it turns singular only if one factor was
			// 0 (amount -10). The error is rethrown unchecked because listener methods cannot
			// throw checked exceptions.
			throw new RuntimeException("error at drawing...:"+ne.getMessage(),ne);
			}
		// The image position is truncated to int, while source, screen position, button and click
		// count are copied unchanged.
		return new MouseEvent( 	(Component) me.getSource(), me.getID(), me.getWhen(), me.getModifiers(), 
				(int)real.getX(), (int) real.getY(), me.getXOnScreen(), me.getYOnScreen(),
				me.getClickCount(), me.isPopupTrigger(), me.getButton() );
		}
	/** listeners are kept to get events from inside. The ScaleHandler will hand all button events to the listeners.
	 *  The reason is the Handler's transformations.
	 */
	Vector<MouseListener> listeners=new Vector<MouseListener>();

	/**add a listener for events from within the scroll pane
	 * @param ml
	 */
	public void addListener(MouseListener ml){ listeners.add(ml); }
	
	/** remove a listener
	@param ml
	*/
	public void removeListener(MouseListener ml){ listeners.remove(ml); }
	
	/** handler to handle all kinds of events on the image */
	private class ScaleHandler implements MouseWheelListener, KeyListener, MouseListener{
		public void mouseClicked (MouseEvent e){
			for(MouseListener ml:listeners) ml.mouseClicked(cloneEvent(e));
		}
		public void mousePressed(MouseEvent e){ for(MouseListener ml:listeners) ml.mousePressed(cloneEvent(e)); }
		public void mouseReleased(MouseEvent e){ for(MouseListener ml:listeners) ml.mouseReleased(cloneEvent(e)); }
		public void mouseEntered(MouseEvent e){ for(MouseListener ml:listeners) ml.mouseEntered(cloneEvent(e)); }
		public void mouseExited(MouseEvent e){ for(MouseListener ml:listeners) ml.mouseExited(cloneEvent(e)); }
		
		public void keyTyped(KeyEvent e){
			// Only Ctrl together with '+' or '-' zooms, and other typed keys are ignored.
			if(!e.isControlDown()) return;
			if(e.getKeyChar()=='+'){ 
				zoomIn();
				return;
			} 
			if(e.getKeyChar()=='-'){
				zoomOut();
				return;
			}
		}
		public void keyPressed(KeyEvent e){}
		public void keyReleased(KeyEvent e){}
		
		double unit=1;
		int width=0;
		int height=0;
		/**
		 * Each call multiplies the current scale by 1+0.1*amount, so steps compound. Two zoomIn
		 * calls give 1.1*1.1=1.21, and zoomIn then zoomOut gives 1.1*0.9=0.99, not 1. Nothing
		 * happens while scaling is off.
		 */
		public void zoom(double amount){
			if(transform==null){
				return;
			}
			double scalex=1+0.1*amount;
			double scaley=1+0.1*amount;
			transform.scale(scalex,scaley);
			testp.updateUI();
			
			// The preferred size follows the scaled far corner plus a 30 by 50 margin. A 1000x800
			// image at scale 1.21 gives 1240x1018. This also overwrites width and height with the
			// scaled size.
			Point2D old=new Point2D.Double(testp.slicer.getImageWidth(),testp.slicer.getImageHeight());
			Point2D np=transform.transform(old, null);
			width=(int) np.getX();
			height=(int) np.getY();
			Dimension panel_d= new Dimension(width+30,height+50);
			testp.setPreferredSize(panel_d);
			}
		public void zoomIn(){
			zoom(unit);
			}
		public void zoomOut(){
			zoom(-unit);
			}
		
		/**
		 * Only unit scrolling zooms, by the signed rotation, so a negative rotation zooms out.
		 */
		public void mouseWheelMoved(MouseWheelEvent e){
			if(e.getScrollType()==MouseWheelEvent.WHEEL_UNIT_SCROLL){
				zoom(e.getWheelRotation());
				}
			}
		}
		
	/**
	 * A new transform starts as identity, so switching scaling on again resets the zoom.
	 */
	public void supportScaling(boolean b){
		if(!b) transform=null;
		else transform=new AffineTransform();
		}
	
	public ImageScrollPane(){
		}
	
	/**returns the drawing panel
	@return
	*/
	public JPanel getPanel(){
		return testp;
	}
	
	int height_offset=20;
	int width_offset=200;
	/**returns image width
	@return
	*/
	public int getSlicerWidth(){
		return testp==null?10:testp.slicer.getImageWidth();
		}
	
	/**returns image height
	@return
	*/
	public int getSlicerHeight(){
		return testp==null?10:testp.slicer.getImageHeight();
		}
	
	/** set a slicer 
	 * @param sid
	*/
	public void setSlicer(SliceImageDrawer sid){
		testp=new RedrawPanel(sid);
		// The panel must be focusable to receive the Ctrl+'+' and Ctrl+'-' key events.
		testp.setFocusable(true);
		// The panel gets a 30 pixel margin both ways, and the pane 30 more in height. A 640x480
		// image gives a 670x510 panel and a 670x540 pane.
		Dimension panel_d=new Dimension(sid.getImageWidth()+30, sid.getImageHeight()+30);
		Dimension orig_d=new Dimension((int) panel_d.getWidth(),30+(int) panel_d.getHeight());
		setViewportView(testp);
		testp.setPreferredSize(panel_d);
		testp.setSize(panel_d);
			scalehandler.width=sid.getImageWidth();
			scalehandler.height=sid.getImageHeight();
			testp.addKeyListener(scalehandler);
			testp.addMouseWheelListener(scalehandler);
			testp.addMouseListener(scalehandler);
		
		Dimension vpdim=new Dimension((int) panel_d.getWidth(),(int) panel_d.getHeight());
		getViewport().setPreferredSize(panel_d);
		setMaximumSize(orig_d);
		setPreferredSize(orig_d);
		
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		}
	
	/** returns the complete image of this slider pane
	@return
	*/
	public BufferedImage getFullImage(){
			// The buffer uses the handler's size. That is the image size after setSlicer, or the
			// scaled size after a zoom, so it matches the drawing when the transform is applied.
			BufferedImage bim=ImageUtils.getWhiteImage(scalehandler.width, scalehandler.height);
			Graphics2D g2=bim.createGraphics();
			g2.setColor(Color.WHITE);
			// With scaling on, the snapshot is drawn at the current zoom.
			if(transform!=null)	g2.setTransform(transform);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);      
             testp.slicer.paintSlice(g2,0,0,testp.slicer.getImageWidth(),testp.slicer.getImageHeight(),null);
            g2.dispose();
			return bim;
		}
	
	public void setImage(BufferedImage bim){ setSlicer(new RedrawImage(bim)); }
	
	/** the drawing panel for the image
	 */
	public class RedrawPanel extends JPanel{
    	SliceImageDrawer slicer=null;  // this is the original object
		RedrawPanel(SliceImageDrawer sid){
			slicer=sid; }

		public void paint(Graphics g) {
				// Only the part inside the viewport is cleared and painted, so the cost depends on
				// the view size, not the image size.
				JViewport jvp=getViewport();
				Rectangle r=jvp.getViewRect();
				Point2D.Double in_start=new Point2D.Double(r.getX(),r.getY());
				Point2D.Double in_end=new Point2D.Double(r.getMaxX(),r.getMaxY());
				
				Point2D out_start=in_start;
				Point2D out_end=in_end;
				
				if(transform!=null){
					try{
						out_start=transform.inverseTransform(in_start, null);
						out_end=transform.inverseTransform(in_end, null);
					}catch(NoninvertibleTransformException ne){
						throw new RuntimeException("error at drawing...:"+ne.getMessage(),ne);
					}
				}
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(Color.WHITE);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);      
				// in_start are coordinates relative to this panel
				// internally in the image the origin is at 0,0
					int width=(int) (out_end.getX()-out_start.getX());
					int height=(int) (out_end.getY()-out_start.getY());
					g2.setColor(Color.WHITE);
					g2.fillRect((int )in_start.getX(),(int) in_start.getY(),
									(int)(in_end.getX()-in_start.getX()),(int)(in_end.getY()-in_start.getY()));
				// The image part is drawn in image coordinates, scaled by the zoom.
				if(transform!=null) g2.transform(transform);
				g2.setColor(Color.WHITE);
				g2.fillRect((int )out_start.getX(),(int) out_start.getY(),width+10,height+10);
				// paintSlice takes two corners, not a corner plus width and height.
				slicer.paintSlice(g2,(int )out_start.getX(),(int) out_start.getY(),
							(int) out_end.getX(),(int) out_end.getY(),this);
			}
		}
	
	/** returns an image that is sliceable 
	 * @param bim
	@return
	*/
	public static SliceImageDrawer getSlicer(BufferedImage bim){
		return new RedrawImage(bim);
	}
	/** a slicer drawing parts of a BufferedImage; other images can be shown by implementing
	 * paintSlice(Graphics,int,int,int,int,ImageObserver)
	 * getImageWidth()
	 * getImageHeight()
	 */
	public static class RedrawImage implements SliceImageDrawer{
		/** the image to draw */
		BufferedImage bim=null;
		/***  draw width of this image */
		int w=0;
		/** draw height of this image */
		int h=0;
		/** get the height of this image 
		@return
		*/
		public int getImageHeight(){ return h; }
		/** get the width of this image
		@return
		*/
		public int getImageWidth(){ return w; }
		
		public RedrawImage(BufferedImage bim){
			this.bim=bim;
			w=bim.getWidth();
			h=bim.getHeight();
		}
		/* implements slicer to draw a slice of the images */
		public void paintSlice(Graphics g,int x1,int y1,int x2,int y2,ImageObserver obs){
			// Far edges are clipped to the image, and an empty or inverted slice draws nothing. A
			// view from x 900 to 1200 on a 1000-wide image draws a 100-wide strip.
			int maxx=Math.min(w,x2);
			int maxy=Math.min(h,y2);
			if(!(maxx-x1>0 && maxy-y1>0)){
			}
			else{
				// The subimage is drawn at its own offset, so it lands where it would sit in the
				// full image.
				g.drawImage(bim.getSubimage(x1, y1, maxx-x1, maxy-y1), 
							x1, y1, 
							maxx-x1, maxy-y1, obs);
			}
		}
	}
	
	
    public void paintComponent(Graphics g) {
        /* Get bounds, etc. */
        JViewport jvp = getViewport();
        Rectangle bounds = jvp.getVisibleRect();
        super.paintComponent(g);
    }
	
	public void paint(Graphics2D g) {
        JViewport jvp = getViewport();
        super.paint(g);
    }


	
	/**
	 * One handler serves every panel created by setSlicer, so its size fields carry over between
	 * images.
	 */
	ScaleHandler scalehandler=new ScaleHandler();

	/**
	 * Here the given panel is shown directly, and testp stays null. getSlicerWidth and
	 * getSlicerHeight then return 10, and no zoom handler is attached.
	 */
	public ImageScrollPane(ImageUtils.ImagePanel ip){
		super(ip,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		}
	
	/** creates a scroll pane showing an image of the given size filled with a color
	@param x
	@param y
	@param c
	*/
	public ImageScrollPane(int x,int y,Color c){
		this(new ImageUtils.ImagePanel(ImageUtils.getImage(x,y,c)));
	}
}
