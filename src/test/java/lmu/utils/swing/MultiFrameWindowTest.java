/*
 * Checks MultiFrameWindow, which wraps each added component in an internal frame, stacks the shown
 * frames in a panel inside its scroll pane, and keeps one "show <title>" menu item per frame. An
 * item is visible only while its frame is hidden, and the frames' preferred width follows the
 * window width. Each test disposes its window.
 */
package lmu.utils.swing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.Test;

class MultiFrameWindowTest {
	static JPanel comp(int w, int h) {
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(w, h));
		return p;
	}

	static List<?> shown(MultiFrameWindow w) {
		// Reads the frames currently stacked in the panel inside the scroll pane's viewport, in
		// order.
		JPanel p = (JPanel) ((JScrollPane) w.getContentPane()).getViewport().getView();
		return List.of(p.getComponents());
	}

	@Test
	void hideAndShowThroughMenu() {
		MultiFrameWindow w = new MultiFrameWindow();
		try {
			w.addFrameComponent(comp(400, 300), "one");
			w.addFrameComponent(comp(200, 100), "two");
			JInternalFrame one = w.frames.get(0), two = w.frames.get(1);
			assertEquals("two", two.getTitle());
			// The window sets the frame's width, 380 rather than the component's 400, while the
			// height of 300 comes from the component.
			assertEquals(new Dimension(380, 300), one.getPreferredSize());
			w.update();
			assertEquals(List.of(one, two), shown(w));
			JMenu m = w.getJMenuBar().getMenu(0);
			assertEquals("show one", m.getItem(0).getText());
			assertFalse(m.getItem(0).isVisible());
			// Closing a frame hides it from the panel and reveals its menu item.
			one.doDefaultCloseAction();
			assertEquals(List.of(two), shown(w));
			assertTrue(m.getItem(0).isVisible());
			assertFalse(m.getItem(1).isVisible());
			// The menu item restores the frame in its original position, ahead of two.
			m.getItem(0).doClick();
			assertEquals(List.of(one, two), shown(w));
			assertFalse(m.getItem(0).isVisible());
			w.removeFrame(one);
			assertEquals(List.of(two), shown(w));
			// Removing a frame also removes its menu item, and removing it a second time changes
			// nothing.
			assertEquals(1, m.getItemCount());
			w.removeFrame(one);
			assertEquals(1, w.frames.size());
		} finally {
			w.dispose();
		}
	}

	@Test
	void framesFollowWindowWidth() throws Exception {
		MultiFrameWindow w = new MultiFrameWindow();
		w.addFrameComponent(comp(400, 300), "one");
		w.setSize(700, 500);
		// Running an empty task waits until the resize events queued before it have been handled.
		SwingUtilities.invokeAndWait(() -> {});
		// The preferred width follows the window width minus 20: 700 becomes 680.
		assertEquals(new Dimension(680, 300), w.frames.get(0).getPreferredSize());
		w.dispose();
	}
}
