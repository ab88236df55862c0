/*
 * Stacks closable internal frames vertically inside one scrollable window and lets closed frames
 * be reopened from a "set visible" menu. Three parallel vectors (frames, hidden flags and menu
 * items) share one index per frame, so adding, removing and clearing must change all three
 * together. Closing a frame goes through IFListener to frameClosed, and choosing a menu item goes
 * through actionPerformed. Both set the hidden flag and call update, which rebuilds the content
 * from the flags and packs the window. Resizing the window pushes a new preferred width into every
 * frame.
 */
package lmu.utils.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import lmu.utils.LogConfig;

import org.apache.logging.log4j.Logger;

public class MultiFrameWindow extends JFrame implements ActionListener {

    Logger log = LogConfig.getLogger();

    /**
     * Listens both on the window itself and on each added internal frame, and tells the two apart
     * by the event source; moves, shows and hides are ignored.
     */
    class IFChangeListener implements ComponentListener {

        @Override
        public void componentResized(ComponentEvent e) {
            Component c = (Component) e.getSource();
            if (c == MultiFrameWindow.this) {
                int nh = c.getHeight();
                if (maxheight > 0) {
                    nh = Math.min(nh, (int) MultiFrameWindow.this.getSize()
                        .getHeight());
                }
                Dimension d = new Dimension(c.getWidth(), nh);
                // A window resize re-derives every frame's preferred width from the new window
                // width.
                setIFSizes();
                return;
            }

            int fi = -1;
            // Components that are neither the window nor a listed frame are ignored.
            if (0 > (fi = frames.indexOf(c))) {
                return;
            }
            // stretch the internal frame to the window width, keeping its height
            int w = MultiFrameWindow.this.getWidth();
            int nheight = (int) c.getSize().getHeight();
            // The preferred size only takes effect when the layout is next computed, for example
            // by the pack in update.
            c.setPreferredSize(new Dimension(w, nheight));
            return;

        }

        @Override
        public void componentMoved(ComponentEvent e) {
            Component c = (Component) e.getSource();
        }

        @Override
        public void componentShown(ComponentEvent e) {
            Component c = (Component) e.getSource();
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            Component c = (Component) e.getSource();

        }

    }

    /**
     * Holds its window explicitly because the class is static; only the closing event is acted on.
     */
    static class IFListener implements InternalFrameListener {

        MultiFrameWindow parent;

        IFListener(MultiFrameWindow parent) {
            this.parent = parent;
        }

        @Override
        public void internalFrameActivated(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameOpened(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            parent.frameClosed(e.getInternalFrame());
        }

        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameIconified(InternalFrameEvent e) {

        }

        @Override
        public void internalFrameDeiconified(InternalFrameEvent e) {

        }

    }

    boolean is_setup = false;

    IFListener iflistener = new IFListener(this);

    public void setVisible(boolean b) {
        if (b) {
            is_setup = true;
        }
        super.setVisible(b);
    }

    public void actionPerformed(ActionEvent ae) {
        int toshow = -1;
        // Menu item i belongs to frame i, so the matching index selects the frame to show again.
        for (int i = 0; i < visible_items.size(); i++) {
            if (ae.getSource() == visible_items.get(i)) {
                toshow = i;
            }
        }
        if (toshow < 0)
            return;
        hidden.set(toshow, false);
        update();
    }

    public void frameClosed(JInternalFrame ji) {
        setHidden(ji, true);
        update();
    }

    /**
     * Starts at -1 and is set to 0 by each update; the resize handler only reads it.
     */
    int maxheight = -1;

    public void update() {
        // A fresh panel is built on every call, and only frames whose flag is false are added to
        // it. The menu item is shown exactly when its frame is hidden.
        panel = new JPanel();
        maxheight = 0;
        int divloc = 0;
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (int i = 0; i < frames.size(); i++) {
            JInternalFrame jif = frames.get(i);
            if (hidden.get(i)) {
                visible_items.get(i).setVisible(true);
            } else {
                jif.setVisible(true);
                log.debug("frmae: " + jif.getTitle() + " pref size: "
                    + jif.getPreferredSize());
                panel.add(jif);
                visible_items.get(i).setVisible(false);
            }
        }
        this.setContentPane(new JScrollPane(panel));
        log.debug("panel pref size: " + panel.getPreferredSize());
        // Packing sizes the window to the scroll pane; the window's preferred size then follows
        // the panel.
        this.pack();
        setPreferredSize(panel.getPreferredSize());
    }

    void setIFSizes() {
        for (JInternalFrame jif : frames)
            jif.setPreferredSize(new Dimension(getWidth() - 20, (int) jif.getPreferredSize().getHeight()));
    }

    JPanel panel = new JPanel();

    Vector<JInternalFrame> frames = new Vector<JInternalFrame>();

    Vector<Boolean> hidden = new Vector<Boolean>();

    Vector<JMenuItem> visible_items = new Vector<JMenuItem>();

    /**
     * Matches by identity; a frame that is not listed leaves everything unchanged.
     */
    public void setHidden(JInternalFrame ji, boolean b) {
        for (int i = 0; i < frames.size(); i++) {
            if (ji == frames.get(i)) {
                hidden.set(i, b);
                visible_items.get(i).setVisible(true);
                return;
            }
        }
    }

    JMenuBar jmb = new JMenuBar();

    JMenu jm = new JMenu("set visible");

    /**
     * Installs the menu bar and registers the resize listener on the window.
     */
    public MultiFrameWindow() {
        setJMenuBar(jmb);
        jmb.add(jm);
        this.addComponentListener(ifchange_listener);

    }

    /**
     * Empties the menu and all three vectors together and starts a new empty panel. The displayed
     * content stays as it is until update runs.
     */
    public void clear() {
        panel = new JPanel();
        jm.removeAll();
        frames.clear();
        visible_items.clear();
        hidden.clear();

    }

    IFChangeListener ifchange_listener = new IFChangeListener();

    public void addFrameComponent(Container c, String name) {
        JInternalFrame jif = new JInternalFrame();
        jif.setClosable(true);
        // The content is wrapped in a scroll pane, and the preferred width is 20 less than the
        // content's, so a 400x300 component gives a 380x300 frame.
        jif.setContentPane(new JScrollPane(c));
        jif.setPreferredSize(c.getPreferredSize());
        Dimension d = c.getPreferredSize();
        jif.setPreferredSize(new Dimension((int) (d.getWidth() - 20), (int) d
            .getHeight()));
        jif.pack();
        jif.setAutoscrolls(true);
        log.debug("add componenet: " + name + " pref size: "
            + c.getPreferredSize());
        addFrame(jif, name);
    }

    /**
     * Removes the entry at one identity-matched index from all three vectors and from the menu,
     * then rebuilds the layout.
     */
    public void removeFrame(JInternalFrame jif) {
        int idx = -1;
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i) == jif) {
                idx = i;
                break;
            }
        }
        if (idx < 0) {
            return;
        }
        frames.removeElementAt(idx);
        hidden.removeElementAt(idx);
        jm.remove(visible_items.get(idx));
        visible_items.removeElementAt(idx);
        panel.remove(jif);
        update();
    }

    /**
     * Appends the frame at the same index in all three vectors. Its menu item starts hidden
     * because the frame starts shown. The frame is added to the current panel, but only update
     * rebuilds and packs the window.
     */
    public void addFrame(final JInternalFrame jif, String name) {
        log.debug("MFW add internal frame: " + name);
        jif.setTitle(name);
        jif.setAutoscrolls(true);
        jif.setResizable(true);
        JMenuItem ji = new JMenuItem("show " + name);
        jm.add(ji);
        ji.setVisible(false);
        visible_items.add(ji);
        ji.addActionListener(this);
        frames.add(jif);
        hidden.add(false);
        jif.setClosable(true);

        // Hiding rather than disposing keeps the frame object intact so its menu item can show it
        // again.
        jif.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);

        jif.setVisible(true);
        jif.addInternalFrameListener(iflistener);
        jif.addComponentListener(ifchange_listener);
        jif.pack();

        panel.add(jif);
        log.debug("MFW add frame: " + name + " pref size: "
            + jif.getPreferredSize());

    }
}
