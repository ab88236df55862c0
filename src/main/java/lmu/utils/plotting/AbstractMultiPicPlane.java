/*
 * Stacks picture panes vertically, each inside its own closable, iconifiable and resizable
 * internal frame, in a scroll pane that becomes the content of the given JFrame or JInternalFrame.
 * Four vectors (frames, panes, hidden, visible_items) share one index per pane: addInfo appends to
 * each, removePane and clear remove from each, and update rebuilds the whole panel from them.
 * Closing a frame marks it hidden and reveals its "show" item in the "set visible" menu, whose
 * action unhides it. Divider moves, viewport scrolls and mouse clicks on one pane are copied to
 * the others, and a component listener keeps the inner frame widths following the outer window.
 */
package lmu.utils.plotting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import lmu.utils.ImageUtils;
import lmu.utils.LogConfig;
import lmu.utils.ObjectGetter;

import org.apache.logging.log4j.Logger;

public class AbstractMultiPicPlane  implements ChangeListener, ActionListener, PropertyChangeListener, HeaderedPicturePane.ContentInfoListener
{

	/**
	 * Any content change of a pane leads to a full relayout through update.
	 */
	public void contentChanged(HeaderedPicturePane hpp)
	{
		int hi = -1;
		for(int i=0; i<panes.size(); i++)
		{
			if(panes.get(i)==hpp)
			{
				hi=i;
				break;
			}
		}
		update();
	}
	/**
	 * The click x, relative to the clicked pane, is passed unchanged to every pane that is not
	 * hidden, so all of them highlight the same column.
	 */
	public void mouseClickedOnPane(HeaderedPicturePane hpp, MouseEvent e)
	{
		int x = e.getX();
		for(int i=0; i<panes.size(); i++)
		{
			if(hidden.get(i)) continue;
			HeaderedPicturePane p = panes.get(i);
			p.drawHighLight(x);
		}
	}

	/**
	 * Registered on the outer component and on every inner frame, so resizes of either kind arrive
	 * here.
	 */
	class IFChangeListener implements ComponentListener
	{
		public void componentResized(ComponentEvent e)
		{
			if(_frame == null && _iframe==null) return;

			Component c = e.getComponent();
			Container p = _component; 
			boolean main_comp = false;

			// Walks up from the outer component, so main_comp is true when the event source is the
			// outer component itself or one of its ancestors.
			while(!main_comp && p!=null)
			{
				if(c == p)
				{
					main_comp = true;
					break;
				}
				else p = p.getParent();
			}

			if(main_comp && c != _component)
			{
				Dimension parentD = c.getSize();
				c.setPreferredSize(new Dimension((int)(parentD.getWidth()-10), (int)parentD.getHeight()));
				return;
			}
			else
			if(main_comp)
			{
				int nh = c.getHeight();
				if(maxheight>0)
				{
					nh = Math.min(nh, (int)c.getSize().getHeight());
				}

				Dimension nd = new Dimension(c.getWidth(), nh);
				// Makes every inner frame follow the new outer width.
				setIFSizes();
			}
			else
			{
				int fi = -1;
				// Events from components that are neither in the outer chain nor a managed frame
				// are ignored.
				if(0> (fi = (frames.indexOf(c))))
				{
					return;
				}
				HeaderedPicturePane hpp = panes.get(fi);
				JInternalFrame jif = (JInternalFrame)c;
				// Storing the dragged size as the preferred size means update later reads the
				// frame's current height and keeps the shrink.
				jif.setPreferredSize(c.getSize());
			}
			return;
		}
		public void componentMoved(ComponentEvent e)
		{
			Component c = (Component)e.getSource();
		}
		public void componentShown(ComponentEvent e)
		{
			Component c = (Component)e.getSource();
		}
		public void componentHidden(ComponentEvent e)
		{
			Component c = (Component)e.getSource();
		}
	}
	/**
	 * Only closing has an effect: it is forwarded to frameClosed, which marks the frame hidden and
	 * relays out.
	 */
	static class IFListener implements InternalFrameListener
	{
		AbstractMultiPicPlane parent = null;
		IFListener(AbstractMultiPicPlane parent)
		{
			this.parent = parent;
		}
	public void	internalFrameActivated(InternalFrameEvent e)
	{
	}
	public void	internalFrameClosed(InternalFrameEvent e)
	{
	}
	public void	internalFrameClosing(InternalFrameEvent e)
	{
		parent.frameClosed(e.getInternalFrame());
	}
	public void	internalFrameDeactivated(InternalFrameEvent e)
	{
	}
	public void	internalFrameDeiconified(InternalFrameEvent e)
	{
	}
	public void	internalFrameIconified(InternalFrameEvent e)
	{
	}
	public void	internalFrameOpened(InternalFrameEvent e)
	{
	}
	}
	/**
	 * Becomes true on the first setVisible(true). After that, divider events are ignored, update
	 * fixes maxwidth at 1000, and update also sets the outer preferred size.
	 */
	boolean is_setup = false;
	IFListener iflistener = null;
	IFChangeListener ifchange_listener =new IFChangeListener();


	/**
	 * Before the plane is shown, moving the divider in any pane's split pane moves the dividers of
	 * all panes to the same spot.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if(is_setup) return; 
		if(! evt.getPropertyName().equals("dividerLocation")) return; 
		// otherwise set all locations to this one


		int current = ((JSplitPane)evt.getSource()).getDividerLocation();
		for(HeaderedPicturePane hpp : panes)
		{
			hpp.setDividerLocation(current);
		}
		

	}
	public void setVisible(boolean visible)
	{
		if(visible) is_setup = true; 
		_component.setVisible(visible);
	}

	

	public int getNumPanes()
	{
		return panes.size();
	}
	public HeaderedPicturePane getPane(String name)
	{
		return ObjectGetter.first(
			ObjectGetter.filter(panes, hpp->hpp.name.equals(name))); 
	}
	public HeaderedPicturePane getPane(int i)
	{
		return (panes.get(i));
	}
	public BufferedImage getCombinedImage()
	{
		return getCombinedImage(true);
	}
	/**
	 * Width is the widest header plus the widest data part, and height is the sum of the picture
	 * heights plus 20 per pane, with hidden panes included. Example: headers 30 and 40, data
	 * widths 500 and 600, pictures 100 and 50 tall give a 640 x 190 image.
	 */
	public BufferedImage getCombinedImage(boolean drawHeader)
	{
		int height = 0;
		int width = 0;
		int header_height = 20;

		int max_h_width = 0;
		int max_d_width = 0;
		for(HeaderedPicturePane hpp : panes)
		{
			// The 20-pixel header band is counted even when drawHeader is false, so a header-less
			// image keeps white space at the bottom.
			height += hpp.getPictureHeight() + header_height;
			max_h_width = Math.max(max_h_width, hpp.getHeaderWidth());
			width= Math.max(width, hpp.getDataWidth());
		}
		Logger log = LogConfig.getLogger();
		log.debug("will init white image : %d (max_h_width : %d + width: %d) x %d\n ", 
				max_h_width + width, max_h_width, width, height); 


		// With no panes, or with zero total width, no image is made and null is returned.
		if(0!=height && 0!= max_h_width + width)
		{
			BufferedImage bim = ImageUtils.getWhiteImage(max_h_width + width,  height);
			Graphics2D g2 = bim.createGraphics(); 
			int y = 0;
			for(HeaderedPicturePane hpp : panes)
			{
				if(drawHeader)
				{
					g2.setColor(Color.GRAY);
					g2.fillRect( 0, y, bim.getWidth(), header_height);
					y += header_height;
					g2.setColor(Color.WHITE);
					// The name is drawn at the left edge, 2 pixels above the bottom of its gray
					// band.
					g2.drawString(hpp.getName(), 0, y-2);
				}
				// Passing the widest header width makes every pane's data start at the same x.
				g2.drawImage(hpp.getConcatImage(max_h_width), null, 0,y);
				y += hpp.getPictureHeight();
			}
			g2.dispose();
			return bim;
		}
		else
			return null;

	}

	public void actionPerformed(ActionEvent e)
	{
		int toshow = -1;
		// Menu items share the pane index, so the clicked item's position gives the pane to
		// unhide.
		for(int i=0; i<visible_items.size(); i++)
		{
			if( e.getSource() == visible_items.get(i))
			{
				toshow = i;
			}
		}
		if(toshow<0)  return;
		hidden.set(toshow, false);
		update();
	}


	/**
	 * The first pane whose getDataX returns non-null for the scrolled viewport supplies the
	 * position, and every pane returning null for it is scrolled there.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if(_frame==null && _iframe==null) return;
		if(!(e.getSource() instanceof JViewport)) return;
		JViewport jv = (JViewport)e.getSource();

		// sync to panels
		Integer newpos = null;
		for(HeaderedPicturePane hpp : panes)
		{
			if(null != (newpos = hpp.getDataX(jv)))
			{
				break;
			}
		}

		// still null
		if(newpos==null)
		{
			return;
		}


		for(HeaderedPicturePane hpp : panes)
		{
			if(hpp.getDataX(jv) != null)continue;
			hpp.scrollDataToX(newpos);
		}
	}

	public void frameClosed(JInternalFrame frame)
	{
		setHidden(frame, true);
		update();
	}
	/**
	 * Set to the JFrame when one is given, otherwise to the JInternalFrame; stays null when
	 * neither is given.
	 */
	Container _component=null;
	JInternalFrame _iframe =null ;
	JFrame _frame = null;
	Dimension prefsize = null;
	/**
	 * Sum of the visible panes' heights from the last update, used to cap the height in
	 * setPreferredSize; no cap applies while it is 0 or less.
	 */
	int maxheight = -1;
	/**
	 * maxwidth starts at 1000, becomes the outer width minus 10 (or the preferred width minus 10
	 * if that is negative), is reset to 1000 once shown, and is then capped by the widest pane
	 * frame. Example: outer width 800, not yet shown, widest frame 1200 gives 790.
	 */
	public void update()
	{
		int  maxwidth = 1000;
		Dimension dprefsize = null;;
		if(_component != null)
		{
		 dprefsize = new Dimension( 
			(int)Math.max( _component.getSize().getWidth(), _component.getPreferredSize().getWidth()), 
			(int)Math.max( _component.getSize().getHeight(), _component.getPreferredSize().getHeight()));
		maxwidth = (int) _component.getSize().getWidth() - 10; 
			if(maxwidth<0) maxwidth = (int)_component.getPreferredSize().getWidth() - 10; 
		if( is_setup) maxwidth = 1000;
		}



		panel = new JPanel();
		int total_maxwidth = 0;
		int total_height = 0;
		maxheight = 0;
		int divloc =0;

		BoxLayout layout2 = new BoxLayout(panel, BoxLayout.PAGE_AXIS);

		panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);		
		panel.setLayout(layout2);

		int pic_width = 0;
		int header_maxw = 0;

		int max_pane_width = 0;
		for(int i=0; i<panes.size(); i++)
		{
			HeaderedPicturePane hp = panes.get(i);
			max_pane_width = Math.max(max_pane_width, 
				(int)hp.getMaxFrameDimension().getWidth()); 
		}
		maxwidth = Math.min(maxwidth, max_pane_width); 

		// Walks the frames and reads the pane with the same index, which relies on both lists
		// staying aligned.
		for(int i=0; i< frames.size(); i++)
		{
			HeaderedPicturePane hp = panes.get(i);
			// The divider location is taken over all frames, hidden ones included, because this
			// runs before the hidden check.
			divloc = Math.max(divloc, hp.getHeaderWidth());
			JInternalFrame jif = frames.get(i);

			// Every rebuild gives each frame a new menu bar, and hidden frames keep an empty one.
			JMenuBar jb = new JMenuBar(); 
			jif.setJMenuBar(jb); 

			// hidden frames (e.g. by closing) get their "show" menu item back
			if (hidden.get(i))
			{
				if(i < visible_items.size())
				{
					visible_items.get(i).setVisible(true);
					System.out.println("set component : "+i+" to hidden"); 
				}
				continue;
			}

			hp.setMenuBar(jb); 
			total_maxwidth = Math.max( total_maxwidth, (int)hp.getMaxFrameDimension().getWidth());
			total_height += (int)hp.getMaxFrameDimension().getHeight();
			maxheight += hp.getHeight();

			int jifheight = jif.getHeight();
			// A frame that has not been laid out yet reports height 0, so the picture height is
			// used instead.
			if(jifheight <=0)  jifheight = hp.getPictureHeight(); 

			int prefheight = (int)hp.getMaxFrameDimension().getHeight(); 
			// The lesser of the current and the maximum frame height keeps a frame the user shrank
			// at its size, without growing past its content. Example: current 0, picture 150, max
			// 180 gives 150.
			int height = Math.min( jifheight, prefheight); 
			jif.setMaximumSize( new Dimension (max_pane_width, prefheight) ) ;
			jif.setMinimumSize( new Dimension (Math.min( hp.getPictureWidth(),maxwidth), 20)) ;
			jif.setPreferredSize( new Dimension (max_pane_width, height)) ;

			jif.setVisible(true);

			panel.add(jif);
			if(i<visible_items.size())
			{
				visible_items.get(i).setVisible(false);
			}
		}
		panel.setMaximumSize(new Dimension(total_maxwidth, total_height));

		for(HeaderedPicturePane hpp : panes)
		{
			hpp.setDividerLocation( divloc);
		}

		if(_iframe!=null)
		{
			// A new scroll pane wraps the rebuilt panel on every update.
			_iframe.setContentPane( new JScrollPane(panel));
			_iframe.updateUI();
		}
		if(_frame != null)
		{
			_frame.setContentPane( new JScrollPane(panel));
			Dimension d = _frame.getSize();

			// pack lays out the new content, and restoring the previous size afterwards keeps the
			// window from jumping to the packed size.
			_frame.pack();
			_frame.setSize(d);
			
		}
		if(_component !=null)
		{
			if(is_setup)
			{
			_component.setPreferredSize( new Dimension(total_maxwidth, total_height));
			}
			_component.setMaximumSize( new Dimension(total_maxwidth, total_height));
		}
	}
	public void setAutoSize()
	{
		
	}
	JPanel panel = null;
	/**
	 * Index-aligned lists, one entry per pane. visible_items stays empty when no outer window was
	 * given, which is why it is size-checked before each access.
	 */
	Vector<JInternalFrame> frames = new Vector<JInternalFrame>();
	Vector<HeaderedPicturePane> panes = new Vector<HeaderedPicturePane>();
	Vector<Boolean> hidden = new Vector<Boolean>();
	Vector<JMenuItem> visible_items = new Vector<JMenuItem>();

	/**
	 * A hidden pane's "show" item becomes visible so the pane can be restored. No relayout happens
	 * here; callers run update.
	 */
	public void setHidden(HeaderedPicturePane pane, boolean isHidden)
	{
		for(int i=0; i<panes.size();i++)
		{
			if(pane != panes.get(i))continue;
			System.out.println("WILL SET :"+pane.getName()+ " to hidde: "+isHidden); 
			hidden.set(i, isHidden);
			if(i < visible_items.size())
			{
				visible_items.get(i).setVisible(isHidden); 
			}
			break;
		}
	}
	public void setHidden(JInternalFrame ji, boolean isHidden)
	{
		for(int i=0; i<frames.size();i++)
		{
			if(ji != frames.get(i))continue;
			hidden.set(i, isHidden);
			if(i < visible_items.size())
			{
				visible_items.get(i).setVisible(isHidden); 
			}
			break;
		}
	}


/**
 * The "set visible" menu and its bar exist only when a frame or internal frame was given.
 */
JMenuBar jmb=null;
JMenu jm = null;;

public AbstractMultiPicPlane(JFrame frame, JInternalFrame iframe)
{
	_iframe = iframe;
	_frame = frame;

	if(_iframe != null || _frame!=null)
	{
		jmb = new JMenuBar(); 
		jm = new JMenu("set visible");
	}
	if(_iframe!=null) 
	{
		_iframe.setJMenuBar(jmb); 
		_component = _iframe; 
	}
	if(_frame != null)
	{	
		_frame.setJMenuBar(jmb); 
		_component = _frame;
	}

	iflistener = new IFListener(this);
	if(jmb!=null)
		jmb.add(jm);
	
	if(_component !=null)
	{
		_component.addComponentListener( ifchange_listener);
	}
}
/**
 * Empties every list and the menu and replaces the panel, but the windows keep their old content
 * until the next update; the frames are not disposed.
 */
public void clear()
{
	panel = new JPanel();
	if(jm!=null)jm.removeAll();
	panes.clear();
	frames.clear();
	visible_items.clear();
	hidden.clear();
}
/**
 * Removes only the first pane with that name: its frame is disposed and its index is dropped from
 * every list, without a relayout.
 */
public void removePane(String name)
{
	HeaderedPicturePane hpp = 
		ObjectGetter.first(ObjectGetter.filter(panes, hpp2->hpp2.name.equals(name))); 

	if(hpp==null) return;
	int idx = panes.indexOf(hpp); 
	if(idx<0) return;

	JInternalFrame jif = frames.get(idx);
	frames.remove(idx); 
	jif.dispose(); 
	panes.remove(idx); 
	hidden.remove(idx);
	if(idx < visible_items.size()) jm.remove(visible_items.remove(idx));
}
/**
 * Wraps the pane in a new internal frame and registers this plane for its divider, content and
 * scroll events. The pane starts visible with its "show" item hidden, and it appears on screen
 * only after update.
 */
public void addInfo(HeaderedPicturePane hpp)
{
	hpp.addPropertyChangeListener(this);
	JInternalFrame jif = new JInternalFrame(hpp.getName());

	JMenuBar jb = new JMenuBar(); 
	jif.setJMenuBar(jb); 
	hpp.setMenuBar(jb); 
	jif.setResizable(true);
	panes.add(hpp);
	hpp.addListener(this); 
	hpp.data_pane.getViewport().addChangeListener(this);

	if (jm != null)
	{
		JMenuItem ji = new JMenuItem("show "+hpp.getName()); 
		jm.add(ji);
		ji.setVisible(false); 
		visible_items.add(ji);
		ji.addActionListener(this);
	}

	frames.add(jif);
	hidden.add(false);
	jif.setContentPane(hpp);
	jif.setClosable(true);
	jif.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
	jif.setVisible(true);
	jif.setIconifiable(true);
	jif.addInternalFrameListener(iflistener);
	jif.addComponentListener( ifchange_listener);
	jif.pack();

	if(panel!=null) panel.add(jif);
}
/**
 * Sets each frame's preferred width to the outer width minus 20 and keeps its height. Example:
 * outer width 800 gives 780. Requires an outer component.
 */
void setIFSizes() 
{
	Dimension d = _component.getSize();
	for (int i=0; i< frames.size(); i++)
	{
		JInternalFrame jif = frames.get(i);
		HeaderedPicturePane pane = panes.get(i); 

		double h = jif.getPreferredSize().getHeight(); 
		jif.setPreferredSize( new Dimension (-20 + (int)d.getWidth(), (int)h)) ;
	}
}
/**
 * A positive maxheight caps the height. Example: maxheight 400 and a request of 600 x 900 give 600
 * x 400.
 */
public void setPreferredSize( Dimension d)
{
	int nh = (int)d.getHeight();
	if(maxheight>0)
	{
		nh = Math.min( maxheight, nh);
		d = new Dimension( (int)d.getWidth(), nh);
	}
	// A frame passes its size on to here, so the size is applied only when it changes.
	if(!d.equals(_component.getPreferredSize())) _component.setPreferredSize(d);

	setIFSizes(); 

}

}
