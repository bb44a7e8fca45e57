/*
 * Drives the parallel coordinates window on the event thread, by direct clicks and, where drags
 * and brushes need it, with the real mouse through Robot. Private state is read by reflection
 * (get, call) and compared with the checkbox list that the user sees. paint renders the draw panel
 * into an image so that pixels of the sample-line colour can be counted. open builds each fixture,
 * and close disposes every window after each test.
 */
package interf;

import static org.junit.jupiter.api.Assertions.*;

import algorithms.statistics.PCA2D;

import edu.uci.ics.jung.graph.util.Pair;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ParallelCoordsViewerTest {

	/**
	 * These are the three parameter names, in the list's starting order.
	 */
	static final String[] NAMES = {"p1", "p2", "p3"};

	ParallelCoordsViewer viewer;

	/**
	 * Unlike Runnable, this lets the test lambdas throw checked exceptions.
	 */
	interface Action {
		void run() throws Exception;
	}

	/**
	 * Runs the action on the event thread and waits for it. A checked exception is wrapped so that
	 * invokeAndWait passes it back and the test fails.
	 */
	static void edt(Action action) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Reads a private field, for the state that the windows do not show. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object object, String name) throws Exception {
		// Walks up the superclasses, so fields declared by a parent class are found too.
		for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	static Object call(Object object, String name, int arg) throws Exception {
		// Finds only methods declared on the object's own class that take one int.
		Method method = object.getClass().getDeclaredMethod(name, int.class);
		method.setAccessible(true);
		return method.invoke(object, arg);
	}

	/** Rows: p1 = i, p2 = i % 2, p3 = 2i, for i below n. */
	void open(int n, MainFrame<?, ?> mFrame, String... selected) throws Exception {
		double[][] values = new double[n][];
		HashMap<String, Integer> indices = new HashMap<>();
		for (int i = 0; i < n; i++) {
			// For example, with n = 10, row 3 is {3, 1, 6}.
			values[i] = new double[] {i, i % 2, 2 * i};
		}
		for (int i = 0; i < NAMES.length; i++) {
			indices.put(NAMES[i], i);
		}
		// The listed names become the starting axes.
		edt(() -> viewer = new ParallelCoordsViewer("test", NAMES, indices, new Vector<>(Arrays.asList(selected)), values, mFrame));
		paint();
	}

	Object axis(int index) throws Exception {
		// The axes are held in the order that axisOrder reports.
		return ((Vector<?>) get(viewer, "sortedParms")).get(index);
	}

	@AfterEach
	void close() throws Exception {
		// Every window is disposed after each test, including scatterplots and dialogs, so that
		// none is left over for the next test.
		for (Window window : Window.getWindows()) {
			edt(window::dispose);
		}
	}

	List<String> checked() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < viewer.paramsListModel.size(); i++) {
			if (viewer.paramsListModel.get(i).isSelected()) {
				names.add(viewer.paramsListModel.get(i).getText());
			}
		}
		return names;
	}

	List<String> axisOrder() throws Exception {
		List<String> names = new ArrayList<>();
		for (Object axis : ParallelCoordsViewerTest.<Vector<?>>get(viewer, "sortedParms")) {
			names.add(get(axis, "parmName"));
		}
		return names;
	}

	JPanel panel() {
		return viewer.drawPanel;
	}

	BufferedImage paint() throws Exception {
		JPanel panel = panel();
		// The image takes the panel's current size, so the panel must already be laid out with a
		// non-zero size.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		// the first pass rebuilds the screen buffer, the second draws it
		edt(() -> panel.print(image.getGraphics()));
		edt(() -> panel.print(image.getGraphics()));
		return image;
	}

	static int count(BufferedImage image, Color color) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Only exact RGB matches count, so blended pixels are missed; that is why the
				// callers only ask for more than 100.
				n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	void openSelectsTheListedAxesAndPaintsThem() throws Exception {
		// Listing p2 alone still leaves all three checked, while two listed names check only those
		// two.
		open(10, null, "p2");
		assertEquals(List.of("p1", "p2", "p3"), checked());
		viewer.dispose();

		open(10, null, "p1", "p3");
		assertEquals(List.of("p1", "p3"), checked());
		assertEquals(List.of("p1", "p3"), get(viewer, "selectedParms"));
		BufferedImage image = paint();
		Object p1 = axis(0);
		// 50 pixels below the top of p1, the pixel must be black, the axis colour.
		assertEquals(Color.black.getRGB(), image.getRGB((int) get(p1, "x"), (int) get(p1, "y") + 50));
		assertTrue(count(image, MainFrame.scatPlotCol) > 100, "sample lines in the lines colour");
	}

	@Test
	void checkboxesAndSelectAll() throws Exception {
		open(10, null, "p1", "p2");
		// a click on the third row of the list checks p3
		Point row = viewer.parmsCBL.indexToLocation(2);
		edt(() -> {
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
				viewer.parmsCBL.dispatchEvent(new MouseEvent(viewer.parmsCBL, id, 0, 0, row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(List.of("p1", "p2", "p3"), checked());
		assertEquals(List.of("p1", "p2", "p3"), get(viewer, "selectedParms"));
		// Changing a list item in the model also updates selectedParms, with no click.
		edt(() -> viewer.paramsListModel.get(0).setSelected(false));
		assertEquals(List.of("p2", "p3"), get(viewer, "selectedParms"));

		edt(viewer.bDeselAll::doClick);
		assertEquals(List.of(), checked());
		assertEquals(List.of(), get(viewer, "selectedParms"));
		edt(viewer.bSelAll::doClick);
		assertEquals(List.of("p1", "p2", "p3"), checked());
		assertEquals(List.of("p1", "p2", "p3"), get(viewer, "selectedParms"));
	}

	@Test
	void moveButtonsMoveTheFocusedAxis() throws Exception {
		open(10, null, "p1");
		edt(() -> {
			// Setting focus on row 0 and moving it up changes nothing. Focus then follows p1, so
			// two moves down take it to the end and a later up swaps it with p3.
			viewer.parmsCBL.focusedElement = 0;
			viewer.bMoveUp.doClick();
		});
		assertEquals(List.of("p1", "p2", "p3"), axisOrder());
		edt(viewer.bMoveDown::doClick);
		edt(viewer.bMoveDown::doClick);
		assertEquals(List.of("p2", "p3", "p1"), axisOrder());
		assertEquals(List.of("p2", "p3", "p1"), checked());
		edt(viewer.bMoveDown::doClick);
		edt(viewer.bMoveUp::doClick);
		assertEquals(List.of("p2", "p1", "p3"), axisOrder());
		assertEquals(List.of("p2", "p1", "p3"), checked());
	}

	/** Shift-drags with the real mouse from value 'from' to value 'to' (fractions of the axis, 0 bottom, 1 top). */
	void brush(Robot robot, int axis, double from, double to) throws Exception {
		Object parmAxis = axis(axis);
		int x = get(parmAxis, "x");
		int y = get(parmAxis, "y");
		int height = get(parmAxis, "height");
		Point origin = panel().getLocationOnScreen();
		// Fractions map top-down: with a height of 200, from = 1.05 gives y - 10, just above the
		// axis; the drag runs from 20 px left to 20 px right of the axis with Shift held.
		int y1 = origin.y + y + (int) Math.round((1 - from) * height);
		int y2 = origin.y + y + (int) Math.round((1 - to) * height);
		robot.keyPress(KeyEvent.VK_SHIFT);
		robot.mouseMove(origin.x + x - 20, y1);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		move(robot, new Point(origin.x + x - 20, y1), new Point(origin.x + x + 20, y2));
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.keyRelease(KeyEvent.VK_SHIFT);
		settle(robot);
	}

	/**
	 * Waits for the mouse queue, lets the view react, then runs an empty event-thread task so that
	 * queued events are finished.
	 */
	static void settle(Robot robot) throws Exception {
		robot.waitForIdle();
		Thread.sleep(300);
		edt(() -> { });
	}

	@Test
	void brushingSelectsRowsAndReachesTheScatterplots() throws Exception {
		double[][] pairs = new double[10][];
		for (int i = 0; i < 10; i++) {
			pairs[i] = new double[] {i, i % 2};
		}
		PCA2D pca = new PCA2D(pairs);
		MainFrame<Pair<String>, PCA2D> mainFrame = new MainFrame<>();
		// The scatterplot is keyed by the pair p1, p2, so the viewer's selection reaches it
		// through MainFrame.
		mainFrame.scatterplots.put(new Pair<>("p1", "p2"), pca);
		edt(pca::viewResults);
		open(10, mainFrame, "p1");
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		settle(robot);

		// downwards from above the top of p1 to its middle: 5..9, the maximum included
		brush(robot, 0, 1.05, 0.5);
		// p1 = i over 0..9; the top half, 4.5 to 9, holds rows 5 to 9.
		assertEquals(List.of(5, 6, 7, 8, 9), get(viewer, "selectedSampleMembers"));
		assertEquals(List.of(5, 6, 7, 8, 9), get(pca, "highlSampleMembers"));
		// upwards from below the bottom of p2 to its middle: the even rows, minimum included;
		// with p1's range still standing, the intersection
		brush(robot, 1, -0.05, 0.5);
		// p2 = i % 2 gives the even rows, and intersecting them with 5..9 leaves 6 and 8.
		assertEquals(List.of(6, 8), get(pca, "highlSampleMembers"));

		// a right click clears everything
		Point origin = panel().getLocationOnScreen();
		// This point, 300 px right and 20 px down of the panel's corner, lies on the plot.
		robot.mouseMove(origin.x + 300, origin.y + 20);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		settle(robot);
		assertNull(get(viewer, "selectedSampleMembers"));
		assertNull(get(pca, "highlSampleMembers"));

		// a range of p2 that holds no value clears too
		brush(robot, 0, 1.05, 0.5);
		assertNotNull(get(pca, "highlSampleMembers"));
		// No row has p2 between 0.3 and 0.7, so the selection is null, not an empty list.
		brush(robot, 1, 0.3, 0.7);
		assertNull(get(viewer, "selectedSampleMembers"));
		assertNull(get(pca, "highlSampleMembers"));
	}

	/**
	 * Ten steps give the drag listeners motion events along the way; integer division may place a
	 * step a pixel short, but the last step lands exactly on the target.
	 */
	static void move(Robot robot, Point from, Point to) {
		for (int step = 1; step <= 10; step++) {
			robot.mouseMove(from.x + (to.x - from.x) * step / 10, from.y + (to.y - from.y) * step / 10);
		}
	}

	/**
	 * Returns a point dx pixels right of the axis and 50 below its top.
	 */
	Point onPlot(int axis, int dx) throws Exception {
		Point origin = panel().getLocationOnScreen();
		return new Point(origin.x + (int) get(axis(axis), "x") + dx, origin.y + (int) get(axis(axis), "y") + 50);
	}

	@Test
	void draggingAxesAndListRowsReordersThem() throws Exception {
		open(10, null, "p1", "p2", "p3");
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		settle(robot);
		// p1 dragged on the plot to between p2 and p3, leaving the plot on the way: a repaint
		// then draws no ghost axis
		Point start = onPlot(0, 0);
		// This point is 10 px above the panel, outside the plot.
		Point above = new Point(start.x, panel().getLocationOnScreen().y - 10);
		robot.mouseMove(start.x, start.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		move(robot, start, above);
		settle(robot);
		paint();
		// Dropping 30 px right of p2 puts p1 between p2 and p3.
		move(robot, above, onPlot(1, 30));
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle(robot);
		assertEquals(List.of("p2", "p1", "p3"), axisOrder());
		assertEquals(List.of("p2", "p1", "p3"), checked());

		// the row of p2 dragged down the list to the last row and out onto the plot: the axes
		// take the list's order
		Point list = viewer.parmsCBL.getLocationOnScreen();
		Point first = viewer.parmsCBL.indexToLocation(0);
		// translate turns list coordinates into screen coordinates.
		first.translate(list.x + 30, list.y + 5);
		Point last = viewer.parmsCBL.indexToLocation(2);
		last.translate(list.x + 30, list.y + 5);
		Point plot = onPlot(0, 30);
		robot.mouseMove(first.x, first.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		move(robot, first, last);
		// The drag leaves the list sideways, then moves down onto the plot.
		move(robot, last, new Point(plot.x, last.y));
		move(robot, new Point(plot.x, last.y), plot);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle(robot);
		assertEquals(List.of("p1", "p3", "p2"), checked());
		assertEquals(List.of("p1", "p3", "p2"), axisOrder());
	}

	@Test
	void globalMinMaxSharesOneScale() throws Exception {
		open(10, null, "p1");
		Object p2 = axis(1);
		int top = get(p2, "y");
		// p2 = i % 2, so the top of its axis stands for the local maximum 1.
		assertEquals(1.0, (double) call(p2, "getValue4Location", top), 1e-9);
		edt(() -> ((AbstractButton) get(viewer, "pmGlobalExtremes")).doClick());
		// With global extremes, every axis uses the largest value of all parameters, 2·9 = 18 from
		// p3.
		assertEquals(18.0, (double) call(p2, "getValue4Location", top), 1e-9);
		edt(() -> ((AbstractButton) get(viewer, "pmLocalExtremes")).doClick());
		assertEquals(1.0, (double) call(p2, "getValue4Location", top), 1e-9);
	}

	@Test
	void subsamplingDialog() throws Exception {
		// A US locale makes the rate print with a dot, as in 2.5%.
		Locale.setDefault(Locale.US);
		open(1000, null, "p1");
		// Toolbar component 3 is the subsampling button; component 0 saves.
		AbstractButton subsampling = (AbstractButton) viewer.toolBar.getComponent(3);
		edt(subsampling::doClick);
		ParallelCoordsViewer.SubSamplingDialog dialog = get(viewer, "subSamplingDialog");
		JTextField count = get(dialog, "tfNumOfSubsamples");
		JTextField rate = get(dialog, "tfSubsamplingRate");
		// The dialog matches count and rate when focus leaves a field, so these events stand in
		// for the user tabbing away.
		Action[] leave = {
			() -> dialog.focusLost(new FocusEvent(count, FocusEvent.FOCUS_LOST)),
			() -> dialog.focusLost(new FocusEvent(rate, FocusEvent.FOCUS_LOST))};
		// By default it takes 100 of 1000 rows, 10%.
		assertEquals("100", count.getText());
		assertEquals("10%", rate.getText());

		edt(() -> count.setText("25"));
		edt(leave[0]);
		assertEquals("2.5%", rate.getText());
		// leaving the rate field as it shows keeps 2.5 %
		edt(leave[1]);
		assertEquals("25", count.getText());
		assertEquals("2.5%", rate.getText());
		edt(() -> rate.setText("12.5%"));
		edt(leave[1]);
		assertEquals("125", count.getText());
		edt(() -> count.setText("5000"));
		edt(leave[0]);
		// 5000 is capped at the 1000 rows there are, that is 100%.
		assertEquals("1000", count.getText());
		assertEquals("100%", rate.getText());
		// The slider counts hundredths of a percent: 2550 is 25.50% of 1000, which is 255 rows.
		edt(() -> ((JSlider) get(dialog, "slSubsample")).setValue(2550));
		assertEquals("255", count.getText());
		assertEquals("25.5%", rate.getText());

		// Discard, reopen: the dialog shows the subsampling in effect; Apply keeps the subset
		Vector<Integer> subset = get(viewer, "subSampleMembers");
		edt(((AbstractButton) get(dialog, "bCancel"))::doClick);
		edt(subsampling::doClick);
		assertEquals("100", count.getText());
		assertEquals("10%", rate.getText());
		edt(((AbstractButton) get(dialog, "bApply"))::doClick);
		// Applying unchanged settings keeps the very same Vector.
		assertSame(subset, get(viewer, "subSampleMembers"));

		edt(() -> {
			((AbstractButton) get(dialog, "rbRegular")).setSelected(true);
			count.setText("3");
			leave[0].run();
			((AbstractButton) get(dialog, "bApply")).doClick();
		});
		// Regular spacing of 3 over 1000 rounds 333.3 and 666.7 to 333 and 667.
		assertEquals(List.of(0, 333, 667), get(viewer, "subSampleMembers"));

		edt(() -> {
			((AbstractButton) get(dialog, "rbRandom")).setSelected(true);
			count.setText("50");
			leave[0].run();
			((AbstractButton) get(dialog, "bApply")).doClick();
		});
		subset = get(viewer, "subSampleMembers");
		// Random sampling may give fewer than 50 rows; all must be distinct and in range.
		assertTrue(subset.size() <= 50 && subset.size() > 40);
		assertEquals(subset.size(), new HashSet<>(subset).size());
		assertTrue(subset.stream().allMatch(row -> row >= 0 && row < 1000));

		// 100 of 7000 is 1.428... %, more exact than the slider: the dialog still shows 100
		viewer.dispose();
		open(7000, null, "p1");
		edt(((AbstractButton) viewer.toolBar.getComponent(3))::doClick);
		// 100 of 7000 is about 1.43%, and the count field keeps the exact 100.
		assertEquals("100", ((JTextField) get(get(viewer, "subSamplingDialog"), "tfNumOfSubsamples")).getText());
	}

	@Test
	void savesThePlotAsPng(@TempDir Path dir) throws Exception {
		open(10, null, "p1");
		File file = dir.resolve("plot.png").toFile();
		// The temp file does not exist yet, so no question is asked.
		assertTrue(io.IO.confirmOverwrite(viewer, file));
		// invokeLater is used because the modal chooser would block a waiting call.
		SwingUtilities.invokeLater(((AbstractButton) viewer.toolBar.getComponent(0))::doClick);
		JFileChooser chooser = null;
		// Polls up to 100 times, 100 ms apart, for a showing window other than the viewer that
		// holds a file chooser.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window != viewer) {
					chooser = find(window, JFileChooser.class);
				}
			}
		}
		JFileChooser found = chooser;
		edt(() -> {
			found.setSelectedFile(file);
			found.approveSelection();
		});
		// An empty task waits until the save queued after approval has run.
		edt(() -> { });
		BufferedImage image = ImageIO.read(file);
		// The PNG has the panel's size.
		assertEquals(panel().getWidth(), image.getWidth());
		assertEquals(panel().getHeight(), image.getHeight());
		assertTrue(count(image, MainFrame.scatPlotCol) > 100);
	}

	/**
	 * Searches depth-first and returns the first component of the given type, or null.
	 */
	static <T> T find(java.awt.Container container, Class<T> type) {
		for (java.awt.Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof java.awt.Container) {
				T inner = find((java.awt.Container) c, type);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	@Test
	void selectAndUnselectParm() throws Exception {
		open(10, null, "p1", "p2");
		edt(() -> viewer.unselectParm("p1"));
		assertEquals(List.of("p2"), checked());
		assertEquals(List.of("p2"), get(viewer, "selectedParms"));
		// A newly selected p3 is appended after the remaining checked names.
		edt(() -> viewer.selectParm("p3"));
		assertEquals(List.of("p2", "p3"), checked());
		assertEquals(List.of("p2", "p3"), get(viewer, "selectedParms"));
	}
}
