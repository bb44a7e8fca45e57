/*
 * Shows numeric samples of many parameters as a parallel-coordinates plot in its own window: each
 * checked parameter becomes a vertical axis, and each sample in the current subsample becomes a
 * polyline that crosses every axis at its value. The constructor builds one ParmAxis per parameter
 * from the columns of the value table and draws a subsample. It then builds the toolbar, a
 * checkbox list for choosing and ordering axes, and a DrawPanel inside a scroll pane. Dragging
 * reorders axes from the list or the plot, and a shift-drag on the plot draws a box whose overlap
 * with axes selects samples, which are passed on to the MainFrame's scatterplots. The flags
 * dataChanged, sizeChanged and parmSelChanged tell DrawPanel when to resize or rebuild its
 * off-screen image, and a SubSamplingDialog changes how many samples are drawn and how they are
 * picked.
 */
package interf;

import io.IO;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame is the action listener for every toolbar button, popup item and legend button, and the
 * drag-gesture, drop-target and drag-source listener for both the checkbox list and the draw
 * panel, so each callback first branches on the component the event came from.
 */
public class ParallelCoordsViewer extends JFrame implements ActionListener, ComponentListener, DragGestureListener, DropTargetListener, DragSourceListener {

	private static final long serialVersionUID = 1L;

	protected static final String ICON_DIR = "/resources/icons/";

	protected static final int DEFAULT_FONT_SIZE = 13;
	protected static final int SMALL_FONT_SIZE = 11;
	protected static final String DEFAULT_FONT_TYPE = "monospaced";
	public static final Font DEFAULT_FONT = new Font(DEFAULT_FONT_TYPE, Font.PLAIN, DEFAULT_FONT_SIZE);
	public static final Font DEFAULT_FONT_BOLD = new Font(DEFAULT_FONT_TYPE, Font.BOLD, DEFAULT_FONT_SIZE);
	public static final Font DEFAULT_FONT_SMALL = new Font(DEFAULT_FONT_TYPE, Font.PLAIN, SMALL_FONT_SIZE);

	/**
	 * Gap in pixels between neighbouring axes that computeMinimumWidth reserves; drawAxes may use
	 * a wider gap when the panel is wider.
	 */
	protected static final int MIN_AXES_SPACING = 100;
	/**
	 * Axis length in pixels at the minimum panel height; computeMinimumHeight adds padding and
	 * label room to it.
	 */
	protected static final int MIN_AXIS_HEIGHT = 400;
	/**
	 * Width in pixels of the filled rectangle that forms an axis; lines and ticks are placed
	 * relative to it.
	 */
	protected static final int STD_AXIS_WIDTH = 2;

	/**
	 * Characters per line of an axis label; MAX_NUM_LINE_BREAKS limits a label to that many lines,
	 * and longer names end in "...".
	 */
	private static final int STD_LABEL_WIDTH = 10;
	private static final int MAX_NUM_LINE_BREAKS = 2;
	/**
	 * Lower bounds for the frame size computed in initFrame; the upper bounds come from the screen
	 * size.
	 */
	private static final int MIN_WINDOW_WIDTH = 1000;
	private static final int MIN_WINDOW_HEIGHT = 600;
	private static final Color AXES_COLOR = Color.black;
	/**
	 * Opacity of the ghost axis that follows the pointer while an axis is dragged on the plot.
	 */
	private static final float AXES_HOVER_ALPHA = 0.3f;
	private static final Color SEL_BOX_COLOR = Color.gray;
	/**
	 * Lines of unselected samples use the standard scatterplot color, and lines of selected
	 * samples use the selected color, so the plot matches the MainFrame's scatterplots.
	 */
	private static final Color SAMPLE_MEMBER_COLOR_STD = MainFrame.scatPlotCol;
	private static final Color SAMPLE_MEMBER_COLOR_SELECTED = MainFrame.selScatPlotCol;

	/**
	 * Dashed one-pixel stroke with 2-pixel dashes and 2-pixel gaps, used only for the selection
	 * box outline.
	 */
	private static final Stroke DASCHED_STROKE = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, new float[] { 2.0F }, 0.0F);
	private static final Stroke SOLID_STROKE_THIN = new BasicStroke(1.0F);
	private static final Stroke SOLID_STROKE_THICK = new BasicStroke(1.5f);

	private static final String LABEL_EXPORT_PNG = "Export table as image (.png)";
	private static final String LABEL_EXTREMES = "Choose between global or local Min/Max";
	private static final String LABEL_SUBSAMPLING = "Open options dialog for Sub-Sampling";
	private static final String LABEL_SEL_RANGE = "Toggle showing of Sample-Selection-Range";

	private static final String LABEL_GLOBAL = "global";

	private static final String LABEL_LOCAL = "local";

	/**
	 * Starting subsample size; with the 10000 rows of main that is 1 %.
	 */
	private static final int DEFAULT_NUMBER_OF_SUBSAMPLES = 100;

	private static final SubsamplingTechnique DEFAULT_SUBSAMPLING_TECHNIQUE = SubsamplingTechnique.randomly;

	//ToolBar
	public JToolBar toolBar;
	//Buttons
	private JButton tbSavePNG;
	/**
	 * Opens the popup that switches between per-axis and shared min/max scaling.
	 */
	private JButton tbExtremes;
	/**
	 * Opens the subsampling dialog, creating it on the first click.
	 */
	private JButton tbSubSampling;
	/**
	 * Its pressed state is copied into showSampleSelRange, which controls the range ticks drawn on
	 * axes.
	 */
	private JToggleButton tbSampleSelRange;

	/**
	 * Holds the global and local radio items; a ButtonGroup keeps exactly one of them checked.
	 */
	private JPopupMenu pMenuExtremes;
	//RadioItems for Extremes PopUpMenu
	private JRadioButtonMenuItem pmGlobalExtremes;

	private JRadioButtonMenuItem pmLocalExtremes;
	//Scroll Panel (container for Draw Panel)
	protected ScrollPanel scrollPanel;

	//Draw Panel for Plotting the Parameter Axes
	protected DrawPanel drawPanel;

	//CheckBox list to (de)select Parameters
	protected JCheckBoxList parmsCBL;

	//Elements for the CheckBox list
	protected DefaultListModel<JCheckBox> paramsListModel;

	//Buttons to select and move Parameters
	protected JButton bSelAll, bDeselAll, bMoveUp, bMoveDown;

	/**
	 * Created lazily on the first click of tbSubSampling and reused afterwards, so its pending
	 * values survive between openings until updateComponents resets them.
	 */
	private SubSamplingDialog subSamplingDialog = null;

	/**
	 * May be null, as main passes; every call into it is guarded by a null check.
	 */
	private MainFrame<?, ?> mFrame = null;

	/**
	 * All axes in display order, checked or not; the checked ones are drawn left to right in this
	 * order, and the rows of paramsListModel are kept in the same order so a row index is also an
	 * index here.
	 */
	private Vector<ParmAxis> sortedParms = null;

	/**
	 * Names of the checked axes, kept in step by each checkbox's change listener; its order is the
	 * order in which boxes were checked, not the display order, so drawing always walks
	 * sortedParms instead.
	 */
	private Vector<String> selectedParms = null;

	/**
	 * Finds an axis from a name held in selectedParms or passed to selectParm and unselectParm.
	 */
	private HashMap<String, ParmAxis> parmsByName = null;

	/**
	 * Number of rows in the value table, and so the number of samples each axis holds.
	 */
	private int numOfSamples = 0;

	/**
	 * Start at the opposite extremes so the first axis passed to updateGlobalMinMax replaces both
	 * bounds.
	 */
	private double globalMin = Double.MAX_VALUE;

	private double globalMax = -Double.MAX_VALUE;

	/**
	 * globalMax minus globalMin, recomputed after every axis; it scales values when useMinMax is
	 * global.
	 */
	private double globalRange = 0.0D;

	/**
	 * Requested subsample size; in random mode the actual member count can be smaller because
	 * repeated draws are skipped.
	 */
	private int numOfSubsamples = DEFAULT_NUMBER_OF_SUBSAMPLES;

	private SubsamplingTechnique subsamplingTechnique = DEFAULT_SUBSAMPLING_TECHNIQUE;

	/**
	 * Row indices of the samples that are drawn, rebuilt by doSubsampling; only these rows appear
	 * as lines.
	 */
	private Vector<Integer> subSampleMembers = null;

	/**
	 * Null means no sample selection; otherwise the intersection of the selections of all checked
	 * axes that have one.
	 */
	private Vector<Integer> selectedSampleMembers = null;

	/**
	 * Local scales each axis to its own min and max; global puts all axes on one shared scale.
	 */
	private MinMaxType useMinMax = MinMaxType.local;

	/**
	 * Index in sortedParms of the axis being dragged, or -1 when no axis drag is running.
	 */
	private int dragParmIndex = -1;

	/**
	 * Target index in sortedParms for the dragged axis, set during drop and cleared in
	 * dragDropEnd.
	 */
	private int dropParmIndex = -1;

	/**
	 * List row currently under a drag started in the list; it stays -1 for drags started on the
	 * plot, which is how drop and paint tell the two kinds apart.
	 */
	private int hoveredParmIndex = -1;

	/**
	 * Corners of the selection box in draw-panel pixels; the begin point is set when a shift-drag
	 * starts, the end point while the pointer moves, and both are reset after the drop.
	 */
	private Point selBoxBegin = null;

	private Point selBoxEnd = null;

	/**
	 * When true the next paint rebuilds the off-screen image; draw sets it back to false.
	 */
	private boolean dataChanged = false;

	/**
	 * Set to false during select all and deselect all so each toggled checkbox only updates
	 * selectedParms instead of recomputing and repainting once per box.
	 */
	private boolean keepDrawPanelUpdated = true;

	/**
	 * Set by componentResized so the next paint refits the panel to its viewport.
	 */
	private boolean sizeChanged = false;

	/**
	 * Set when the set of checked axes changes so the next paint recomputes the minimum width
	 * before refitting.
	 */
	private boolean parmSelChanged = false;

	/**
	 * False while the constructor runs, so checkbox listeners and resize events do nothing before
	 * drawPanel and the layout exist.
	 */
	private boolean isInitialized = false;

	/**
	 * Whether the two selection-range ticks are drawn on axes that hold a sample selection.
	 */
	private boolean showSampleSelRange = true;

	/**
	 * Each row of paramValues is one sample and parmIndices gives the column of every name in
	 * parmNames; every name must have an entry there. Axes start checked when their name is in
	 * selParms, or all of them when selParms holds exactly one entry.
	 */
	public ParallelCoordsViewer(String wTitle, String[] parmNames, HashMap<String,Integer> parmIndices, Vector<String> selParms, double[][] paramValues, MainFrame<?,?> mFrame) {
		super();
		this.mFrame = mFrame;
		this.numOfSamples = paramValues.length;
		this.sortedParms = new Vector<>(parmNames.length);
		this.parmsByName  = new HashMap<>(parmNames.length);
		this.selectedParms = new Vector<>(parmNames.length);

		int parmIndex;
		ParmAxis tmpParmAxis;
		for(int i = 0; i < parmNames.length; i++) {

			// The map returns an Integer that is unboxed here, so a name without an entry throws
			// NullPointerException.
			parmIndex = parmIndices.get(parmNames[i]);

			tmpParmAxis = new ParmAxis(parmNames[i], numOfSamples);

			// With a single-entry selParms every axis starts checked, not only the named one.
			if(selParms.size() == 1 || (selParms.contains(parmNames[i]))) {
				// Checking the box fires the axis' change listener, which adds the name to
				// selectedParms; that is how selectedParms is filled, and because isInitialized is
				// still false no redraw is attempted.
				tmpParmAxis.setSelected(true);
			}

			// Copies column parmIndex of every row into the axis in row order, so sample i of
			// every axis belongs to row i.
			for(int j = 0; j < paramValues.length; j++) {
				tmpParmAxis.addSample(paramValues[j][parmIndex]);
			}

			// Runs after all samples are added so the shared bounds see this axis' final min and
			// max.
			tmpParmAxis.updateGlobalMinMax();

			sortedParms.add(tmpParmAxis);
			parmsByName.put(parmNames[i], tmpParmAxis);
		}

		// The subsample must exist before initFrame, because the frame is shown and painted from
		// there.
		this.doSubsampling();

		this.dataChanged = true;

		// initFrame creates drawPanel through ScrollPanel and makes the frame visible; only after
		// that may listeners repaint, so isInitialized is set last.
		initFrame(wTitle);
		this.isInitialized = true;
	}

	/**
	 * The name must be known, or the lookup yields null and isSelected throws. Checking the box
	 * runs the axis listener, which updates selectedParms and, once initialized, the plot.
	 */
	public void selectParm(String paraName) {
		ParmAxis parmAxis = this.parmsByName.get(paraName);
		if(!parmAxis.isSelected()) {
			parmAxis.setSelected(true);
		}
	}

	/**
	 * Mirrors selectParm: the name must be known, and unchecking runs the axis listener, which
	 * removes the name and redraws.
	 */
	public void unselectParm(String paraName) {
		ParmAxis parmAxis = this.parmsByName.get(paraName);
		if(parmAxis.isSelected()) {
			parmAxis.setSelected(false);
		}
	}

	/**
	 * Drops the selection everywhere: in the viewer, on each axis, including its range ticks, and
	 * in the MainFrame's scatterplots, which receive null; the off-screen image is then rebuilt.
	 */
	private void handleClearSampleMemberSelection() {
		this.selectedSampleMembers = null;
		for(ParmAxis parmAxis: this.sortedParms) {
			parmAxis.clearSampleSelection();
		}
		if(this.mFrame != null) {
			this.mFrame.handleUpdateSelectionsInAllScatterplots(null);
		}
		this.dataChanged = true;
		this.drawPanel.repaint();
	}

	/**
	 * Only switches the scale; axis positions stay, while lines, labels and ticks are recomputed
	 * on the rebuild.
	 */
	private void handleMinMaxChange(MinMaxType selectedMinMax) {
		this.useMinMax = selectedMinMax;
		this.dataChanged = true;
		this.drawPanel.repaint();
	}

	/**
	 * Reads the toggle's state instead of flipping the field, so the two cannot drift apart.
	 */
	private void handleToggleSampleSelRange() {
		this.showSampleSelRange = this.tbSampleSelRange.isSelected();
		this.dataChanged = true;
		this.drawPanel.repaint();
	}

	/**
	 * The destination counts positions after the removal. Moving 0 to 2 in [A,B,C,D] gives [B,C,D]
	 * and then [B,C,A,D]. The checkbox list must be moved with the same indices, as moveElement
	 * does, to keep rows and axes aligned.
	 */
	private void handleMoveParm(int sourceIndex, int destionationIndex) {
		ParmAxis tmpParm = sortedParms.get(sourceIndex);
		sortedParms.remove(sourceIndex);
		sortedParms.add(destionationIndex, tmpParm);
		this.dataChanged = true;
		this.drawPanel.repaint();
	}

	/**
	 * First, each checked axis whose x lies inside the box's horizontal span gets a new selection
	 * of the samples between the values at the box's top and bottom. Then the selections of all
	 * checked axes are intersected: {1,4,7} on one axis and {4,7,9} on another leave {4,7}. Axes
	 * without a selection do not narrow the result.
	 */
	private void handleShowSelectedSampleMembers() {

		ParmAxis parmAxis = null;
		double selBegin = 0;
		double selEnd = 0;

		this.selectedSampleMembers = null;

		for(String parmName: this.selectedParms) {
			parmAxis = this.parmsByName.get(parmName);
			if(this.selBoxBegin != null && this.selBoxEnd != null) {
				// Tests both orders because the box may be dragged leftwards, so selBoxEnd.x can
				// be smaller than selBoxBegin.x.
				if((parmAxis.x >= this.selBoxBegin.x && parmAxis.x <= this.selBoxEnd.x) || (parmAxis.x >= this.selBoxEnd.x && parmAxis.x <= this.selBoxBegin.x)) {
					// Box corners are pixels; getValue4Location turns them into values on this
					// axis' current scale.
					selBegin = parmAxis.getValue4Location(this.selBoxBegin.y);
					selEnd = parmAxis.getValue4Location(this.selBoxEnd.y);
					parmAxis.selectSamples(selBegin, selEnd);
				}
			}
			if(parmAxis.selectedSamples != null) {
				if(this.selectedSampleMembers == null) { // not yet initialized
					// copy, so the intersection does not alter the axis' own selection
					this.selectedSampleMembers = new Vector<>(parmAxis.getSelectedSamples());
				}
				else {
					this.selectedSampleMembers.retainAll(parmAxis.getSelectedSamples());
				}
			}
		}
		// It stays null when no checked axis has a selection; then neither the scatterplots nor
		// the axes are changed.
		if(this.selectedSampleMembers != null) {
			// Only subsample members are drawn, so a selection made up only of undrawn rows would
			// show nothing; in that case, or when the intersection is empty, all selections are
			// cleared instead.
			Vector<Integer> tmpVec = new Vector<>(this.subSampleMembers);
			tmpVec.retainAll(this.selectedSampleMembers);
			if(!this.selectedSampleMembers.isEmpty() && !tmpVec.isEmpty()) {
				if(this.mFrame != null) {
					this.mFrame.handleUpdateSelectionsInAllScatterplots(this.selectedSampleMembers);
				}
			} else {
				this.handleClearSampleMemberSelection();
			}
		}
	}

	/**
	 * Renders the panel through its own paint code into an RGB image of the panel's current size
	 * and writes it as PNG; nothing is written unless the save dialog is approved and
	 * IO.confirmOverwrite returns true.
	 */
	private void handleSaveToPng() {
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle("Save to png");
		jfc.setDialogType(JFileChooser.SAVE_DIALOG);
		int ret = jfc.showSaveDialog(ParallelCoordsViewer.this);
		if(ret == JFileChooser.APPROVE_OPTION) {
			File chosenFile = jfc.getSelectedFile();
			if(IO.confirmOverwrite(ParallelCoordsViewer.this, chosenFile)) {
				BufferedImage bufferedImage = new BufferedImage(this.drawPanel.getWidth(), this.drawPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = bufferedImage.createGraphics();
				this.drawPanel.paintComponent(g2d);
				try {
					// A write failure is only reported on standard error; the dialog is not
					// reopened.
					ImageIO.write(bufferedImage, "png", chosenFile);
					System.out.println("File " + chosenFile.getPath() + " saved.");
				} catch (IOException e) {
					System.err.println("Error while trying to write to PNG file " + chosenFile.getPath());
				}
			}
		}
	}

	/**
	 * Builds the toolbar, the extremes popup, the plot area, the legend with its buttons, and the
	 * drag and drop wiring, then sizes and shows the frame. The order matters: drawPanel is
	 * created inside the ScrollPanel constructor, so every use of drawPanel must come after that.
	 */
	private void initFrame(String wTitle) {

		this.setTitle(wTitle);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setLocation(0,0);
		// Lets componentResized mark the plot for refitting whenever the frame changes size.
		this.addComponentListener(this);

		// Create ToolBar
		this.toolBar = new JToolBar();
		this.toolBar.setVisible(true);
		ImageIcon icon_save = new ImageIcon(getClass().getResource(ICON_DIR + "Save.png"));

		this.tbSavePNG = new JButton(icon_save);
		this.tbSavePNG.setFocusPainted(false);
		this.tbSavePNG.setToolTipText(LABEL_EXPORT_PNG);
		this.tbSavePNG.addActionListener(this);
		this.toolBar.add(this.tbSavePNG);

		this.toolBar.addSeparator();

		this.tbExtremes = new JButton("<>");
		this.tbExtremes.setFocusPainted(false);
		this.tbExtremes.setToolTipText(LABEL_EXTREMES);
		this.tbExtremes.addActionListener(this);
		this.tbExtremes.setPreferredSize(new Dimension(this.tbSavePNG.getWidth(), this.tbSavePNG.getHeight()));
		this.toolBar.add(this.tbExtremes);

		this.tbSubSampling = new JButton("{}");
		this.tbSubSampling.setFocusPainted(false);
		this.tbSubSampling.setToolTipText(LABEL_SUBSAMPLING);
		this.tbSubSampling.addActionListener(this);
		this.tbSubSampling.setPreferredSize(new Dimension(this.tbSavePNG.getWidth(), this.tbSavePNG.getHeight()));
		this.toolBar.add(this.tbSubSampling);

		this.toolBar.addSeparator();

		this.tbSampleSelRange = new JToggleButton("*");
		this.tbSampleSelRange.setFocusPainted(false);
		this.tbSampleSelRange.setToolTipText(LABEL_SEL_RANGE);
		this.tbSampleSelRange.addActionListener(this);
		this.tbSampleSelRange.setPreferredSize(new Dimension(this.tbSavePNG.getWidth(), this.tbSavePNG.getHeight()));
		this.tbSampleSelRange.setSelected(this.showSampleSelRange);
		this.toolBar.add(this.tbSampleSelRange);

		add(this.toolBar, BorderLayout.NORTH);

		// Both radio items report to actionPerformed, which maps them to handleMinMaxChange; the
		// popup is shown from the tbExtremes branch.
		this.pMenuExtremes = new JPopupMenu();
		this.pmGlobalExtremes = new JRadioButtonMenuItem(LABEL_GLOBAL);
		this.pmGlobalExtremes.addActionListener(this);
		this.pmLocalExtremes = new JRadioButtonMenuItem(LABEL_LOCAL);
		this.pmLocalExtremes.addActionListener(this);
		ButtonGroup groupExtremes = new ButtonGroup();
		groupExtremes.add(this.pmGlobalExtremes);
		groupExtremes.add(this.pmLocalExtremes);
		this.pMenuExtremes.add(this.pmGlobalExtremes);
		this.pMenuExtremes.add(this.pmLocalExtremes);

		// Constructing ScrollPanel also creates drawPanel, which the drag recognizer, the drop
		// target and the mouse listener below depend on.
		this.scrollPanel = new ScrollPanel();
		this.scrollPanel.setOpaque(true);
		add(this.scrollPanel, BorderLayout.CENTER);


		// The list model holds the same JCheckBox objects the axes own, so ticking a row checks
		// the axis directly, and the rows start in sortedParms order.
		this.parmsCBL = new JCheckBoxList();
		this.paramsListModel = new DefaultListModel<>();
		this.parmsCBL.setModel(this.paramsListModel);
		this.parmsCBL.setFixedCellHeight(25);

		for(ParmAxis parmAxis: this.sortedParms)
		{
			this.paramsListModel.addElement(parmAxis.getParmSelCheckBox());
		}

		JScrollPane legendScrollPane = new JScrollPane(this.parmsCBL);
		legendScrollPane.setPreferredSize(new Dimension(50,50));
		legendScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		legendScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		legendScrollPane.setAutoscrolls(true);

		this.bSelAll = new JButton("Select all");
		this.bSelAll.addActionListener(this);
		this.bDeselAll = new JButton("Deselect all");
		this.bDeselAll.addActionListener(this);

		this.bMoveUp = new JButton("\u2191");
		this.bMoveUp.addActionListener(this);
		this.bMoveDown = new JButton("\u2193");
		this.bMoveDown.addActionListener(this);

		JPanel legendPanel = new JPanel();
		GroupLayout layout = new GroupLayout(legendPanel);
		legendPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// Gives the four legend buttons one shared width.
		layout.linkSize(SwingConstants.HORIZONTAL, this.bMoveDown, this.bMoveUp, this.bSelAll, this.bDeselAll);

		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(legendScrollPane)
				.addGroup(layout.createSequentialGroup()
						.addComponent(this.bMoveUp)
						.addComponent(this.bMoveDown))
						.addGroup(layout.createSequentialGroup()
								.addComponent(this.bSelAll)
								.addComponent(this.bDeselAll))
		);
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(legendScrollPane)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.bMoveUp)
						.addComponent(this.bMoveDown))
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(this.bSelAll)
								.addComponent(this.bDeselAll))
		);
		add(legendPanel, BorderLayout.EAST);

		// One DragSource recognizes move gestures on both the list and the plot, and both are drop
		// targets, all reporting to this frame; a list row can therefore be dropped on the plot
		// and the other way round.
		DragSource ds = new DragSource ();
		ds.createDefaultDragGestureRecognizer(this.parmsCBL, DnDConstants.ACTION_MOVE, this);

		ds.createDefaultDragGestureRecognizer(this.drawPanel, DnDConstants.ACTION_MOVE, this);

		new DropTarget(this.parmsCBL, this);
		new DropTarget(this.drawPanel, this);


		// A press on the plot focuses the list row of the axis under the pointer, or clears the
		// focus with -1 when no axis is within reach, so the move buttons act on the axis that was
		// clicked.
		this.drawPanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				ParallelCoordsViewer.this.parmsCBL.focusedElement = ParallelCoordsViewer.this.drawPanel.getParmIdx(evt.getPoint());
				ParallelCoordsViewer.this.parmsCBL.repaint();
				// Forwarding the press lets the popup-trigger check run for presses as well as
				// releases.
				mouseReleased(evt);
			}

			public void mouseReleased(MouseEvent evt) {
				// isPopupTrigger is checked on press and on release: X11 and macOS report it on the
				// press, Windows on the release.
				if(evt.isPopupTrigger()) {
					ParallelCoordsViewer.this.handleClearSampleMemberSelection();
				}
			}
		});

		//Resize the JFrame to match with specific Nr. of Parameters
		int xDim = this.drawPanel.dimX + legendPanel.getPreferredSize().width + 1 + 4 + 15;
		int yDim = this.drawPanel.dimY + 1 + 24 + 48;
		int maxWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int maxHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

		if (xDim < MIN_WINDOW_WIDTH) {
			xDim = MIN_WINDOW_WIDTH;
		}
		if (xDim > maxWidth) {
			xDim = maxWidth;
		}
		if (yDim < MIN_WINDOW_HEIGHT) {
			yDim = MIN_WINDOW_HEIGHT;
		}
		if (yDim > maxHeight) {
			yDim = maxHeight;
		}
		this.setPreferredSize(new Dimension(xDim, yDim));
		this.setMaximumSize(new Dimension(maxWidth, maxHeight));
		// pack applies the preferred size before the frame is shown.
		this.pack();


		this.setVisible(true);
	}

	/**
	 * Rebuilds subSampleMembers from numOfSubsamples and the technique; zero gives an empty set,
	 * so no lines are drawn. In regular mode rows are evenly spaced: 10000 rows and 100 subsamples
	 * give a step of 100 and rows 0, 100, … 9900, while 3 rows and 2 subsamples give a step of 1.5
	 * and rows 0 and 2.
	 */
	private void doSubsampling() {
		this.subSampleMembers = new Vector<>(this.numOfSubsamples);

		if (this.numOfSubsamples != 0) {
			switch(this.subsamplingTechnique) {
			case randomly:
				Random rand = new Random();
				Integer next;
				// Makes numOfSubsamples draws; a repeated row is skipped, not drawn again, so the
				// set can end up smaller than requested.
				for(int i = 0; i < this.numOfSubsamples; i++) {
					next = rand.nextInt(this.numOfSamples);
					if(!this.subSampleMembers.contains(next)) {
						this.subSampleMembers.add(next);
					}
				}
				break;
			case regularly:
				float stepSize = (float)this.numOfSamples / this.numOfSubsamples;
				for(int i = 0; i < this.numOfSubsamples; i++) {
					// Math.round on a float returns an int, which is boxed; the largest index is
					// round((n-1)·step), which stays below numOfSamples while n is at most
					// numOfSamples.
					this.subSampleMembers.add(Math.round(i * stepSize));
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Dispatches on the event source; each branch handles one toolbar button, popup item or legend
	 * button.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		Object eventSource = e.getSource();

		if (eventSource.equals(tbSavePNG)) {
			handleSaveToPng();
		}
		else if(eventSource.equals(tbExtremes)) {
			// Syncs the radio items with the current scale before showing the popup, so the
			// checked item is always the one in effect.
			switch(this.useMinMax) {
			case local:
				this.pmLocalExtremes.setSelected(true);
				break;
			case global:
				this.pmGlobalExtremes.setSelected(true);
				break;
			default:
				break;
			}
			// Popup coordinates are relative to this frame, so the button's screen position is
			// shifted by the frame's, and the button height places the popup just below the
			// button.
			this.pMenuExtremes.show(this, tbExtremes.getLocationOnScreen().x - this.getLocationOnScreen().x, tbExtremes.getLocationOnScreen().y - this.getLocationOnScreen().y + tbExtremes.getHeight());
		}
		else if(eventSource.equals(tbSubSampling)) {
			// The first click builds the dialog, whose constructor shows it centered on this
			// frame; later clicks refresh and reshow the same instance.
			if(this.subSamplingDialog == null) {
				int centerX = this.getLocationOnScreen().x + this.getWidth() / 2;
				int centerY = this.getLocationOnScreen().y + this.getHeight() / 2;

				this.subSamplingDialog = new SubSamplingDialog(centerX, centerY);
				this.subSamplingDialog.setIconImage(this.getIconImage());
			}
			else {
				// Resets the dialog to the values in effect, discarding any edits that were not
				// applied.
				this.subSamplingDialog.updateComponents();
				this.subSamplingDialog.setVisible(true);
			}
		}
		else if(eventSource.equals(this.pmLocalExtremes)) {
			this.handleMinMaxChange(MinMaxType.local);
		}
		else if (eventSource.equals(this.pmGlobalExtremes)) {
			this.handleMinMaxChange(MinMaxType.global);
		}
		else if(eventSource.equals(this.bMoveUp)) {
			// Acts on the focused row; moveElement refuses when the row is -1, when it is the top
			// row, so the target is -1, or at the bottom for move down, and then the axes are left
			// as they are.
			int elementIndex = this.parmsCBL.focusedElement;
			if(this.parmsCBL.moveElement(elementIndex, elementIndex - 1)) {
				this.handleMoveParm(elementIndex, elementIndex-1);
			}
		}
		else if(eventSource.equals(this.bMoveDown)) {
			int elementIndex = this.parmsCBL.focusedElement;
			if(this.parmsCBL.moveElement(elementIndex, elementIndex + 1)) {
				this.handleMoveParm(elementIndex, elementIndex+1);
			}
		}
		else if(eventSource.equals(this.bSelAll)) {
			// With updates suspended each checkbox change only edits selectedParms; the selection
			// intersection is then recomputed once, and parmSelChanged makes the repaint refit the
			// width to the new axis count.
			this.keepDrawPanelUpdated = false;
			this.parmsCBL.selectAll();
			this.handleShowSelectedSampleMembers();
			this.keepDrawPanelUpdated = true;
			this.parmSelChanged = true;
			this.drawPanel.repaint();
		}
		else if(eventSource.equals(this.bDeselAll)) {
			this.keepDrawPanelUpdated = false;
			this.parmsCBL.deselectAll();
			this.handleShowSelectedSampleMembers();
			this.keepDrawPanelUpdated = true;
			this.parmSelChanged = true;
			this.drawPanel.repaint();
		}
		else if(eventSource.equals(this.tbSampleSelRange)) {
			this.handleToggleSampleSelRange();
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		//not used
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		//not used
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Only the frame's own resizes after construction count; the repaint refits the panel to
		// the viewport.
		if (e.getSource() == this && this.isInitialized) {
			this.sizeChanged = true;
			this.drawPanel.repaint();
		}
	}

	@Override
	public void componentShown(ComponentEvent e) {
		//not used
	}

	/** Handles drag gestures; detects the source of the drag and starts the according drag operation */

	public void dragGestureRecognized(DragGestureEvent dge)
	{
		// A list drag remembers its row, marks that row as dragged and sets hoveredParmIndex to it
		// so dragOver can move the row live. On the plot, a shift-drag starts a selection box, and
		// a plain drag starts an axis move only when it begins within reach of an axis. The
		// transferable is never read; drop and dragDropEnd work from the index fields.
		Point dragOrigin = dge.getDragOrigin();
		 if(dge.getComponent().equals(this.parmsCBL)) {
			 this.dragParmIndex = this.parmsCBL.locationToIndex(dragOrigin);
			 this.hoveredParmIndex = this.dragParmIndex;
			 Transferable trans = new StringSelection("");
			 this.parmsCBL.elementIsDragged = true;
			 dge.getDragSource().startDrag(dge, DragSource.DefaultMoveDrop, trans, this);
		 }
		 else if(dge.getComponent().equals(this.drawPanel)) {
			 if(dge.getTriggerEvent().isShiftDown()) {
				this.selBoxBegin = dragOrigin;
				Transferable trans = new StringSelection("");
				dge.getDragSource().startDrag(dge, Cursor.getDefaultCursor(), trans, this);
			 }
			 else {
				 this.dragParmIndex = this.drawPanel.getParmIdx(dragOrigin);
				 if(this.dragParmIndex != -1) {
					 Transferable trans = new StringSelection("");
					 dge.getDragSource().startDrag(dge, DragSource.DefaultMoveDrop, trans, this);
				 }
			 }
		 }
	}

	/**
	 * Every drag that enters a target is accepted as a move; which component it is does not matter
	 * here.
	 */
	public void dragEnter(DropTargetDragEvent dtde)
	{
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	public void dragExit(DropTargetEvent dte)
	{
		//not used
	}

	/**
	 * Over the list, the dragged row is moved each time the pointer reaches another row, so the
	 * list shows the new order while sortedParms waits for dragDropEnd. Dragging row 2 to row 4
	 * moves it 2→4, and then back to row 3 moves it 4→3. Over the plot, the box end follows the
	 * pointer and the repaint redraws the box or the ghost axis.
	 */
	public void dragOver(DropTargetDragEvent dtde)
	{
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		Point location = dtde.getLocation();


		if(dtde.getDropTargetContext().getComponent().equals(this.parmsCBL))
		{
			int newHoveredIndex = this.parmsCBL.locationToIndex(location);
			if(newHoveredIndex != this.hoveredParmIndex) {
				this.parmsCBL.moveElement(this.hoveredParmIndex, newHoveredIndex);
				this.parmsCBL.repaint();
				this.hoveredParmIndex = newHoveredIndex;
			}
			// Keeps a 50-pixel square around the pointer visible so the list scrolls while
			// dragging near its edge.
			this.parmsCBL.scrollRectToVisible(new Rectangle(new Point(location.x - 25,location.y - 25), new Dimension(50,50)));

		}
		else if(dtde.getDropTargetContext().getComponent().equals(this.drawPanel)) {
			//If this is a selection operation, remember the end coordinates
			if(this.selBoxBegin != null) {
				this.selBoxEnd = location;
			}
			this.drawPanel.repaint();


			// Scrolls the plot so a 100-pixel square around the pointer stays visible during box
			// or axis drags.
			this.drawPanel.scrollRectToVisible(new Rectangle(new Point(location.x - 50,location.y - 50), new Dimension(100,100)));
		}
	}

	/**
	 * Records where the drag ended; the axes and rows are moved later in dragDropEnd. On the plot
	 * a drop outside the panel's bounds changes nothing, so the drag is later discarded.
	 */
	public void drop(DropTargetDropEvent dtde)
	{
		Point location = dtde.getLocation();

		if(dtde.getDropTargetContext().getComponent().equals(this.parmsCBL)) {
			this.dropParmIndex = this.parmsCBL.locationToIndex(location);
		}
		else if(dtde.getDropTargetContext().getComponent().equals(this.drawPanel)) {
			if(this.drawPanel.contains(location)) {
				if(this.selBoxBegin != null) {
					this.selBoxEnd = location;
				}
				// Only a drag started on the plot takes its slot from the axes; a list drag keeps
				// the row where the list has already moved it.
				else if(this.dragParmIndex != -1 && this.hoveredParmIndex == -1) {
					// For an axis drag, a right neighbour at or left of the dragged index means a
					// move to the left, so the axis takes the right neighbour's slot; otherwise it
					// takes the left neighbour's slot. With five checked axes, dropping axis 4
					// between 1 and 2 gives index 2; dropping axis 0 between 2 and 3 gives index
					// 2, and after removal the order is 1, 2, 0, 3, 4.
					int[] parmIndices = this.drawPanel.getSorroundingParmsIdx(location);
					if(parmIndices[1] != -1 && parmIndices[1] <= this.dragParmIndex) {
						this.dropParmIndex = parmIndices[1];
					} else if(parmIndices[0] != -1) {
						this.dropParmIndex = parmIndices[0];
					}
				}
			}
		}
		else {
			// Drops onto any component other than the list and the plot are refused.
			dtde.rejectDrop();
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	/**
	 * Finishes the drag at its source. For a list drag the row has already moved, so only
	 * sortedParms is moved here; when the drop landed outside the list, the last hovered row is
	 * taken as the target. For a plot drag a finished box applies the selection, a valid axis drop
	 * moves both the axis and its list row, and anything else just clears the drag and its ghost.
	 */
	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		if(dsde.getDragSourceContext().getComponent().equals(this.parmsCBL)) {
			if(this.dropParmIndex == -1) {
				this.dropParmIndex = this.hoveredParmIndex;
			}
			this.handleMoveParm(this.dragParmIndex, this.dropParmIndex);
			this.dragParmIndex = -1;
			this.dropParmIndex = -1;
			this.hoveredParmIndex = -1;
			this.parmsCBL.elementIsDragged = false;
			this.parmsCBL.repaint();
		}
		else if(dsde.getDragSourceContext().getComponent().equals(this.drawPanel)) {
			if(this.selBoxBegin != null && this.selBoxEnd != null) {
				this.handleShowSelectedSampleMembers();
				this.selBoxBegin = null;
				this.selBoxEnd = null;
				this.dataChanged = true;
				this.drawPanel.repaint();
			}
			else {
				if(this.dragParmIndex != -1 && this.dropParmIndex != -1) {
					this.handleMoveParm(this.dragParmIndex, this.dropParmIndex);
					// Plot drags do not touch the list while moving, so the row is moved here with
					// the same indices as the axis.
					this.parmsCBL.moveElement(this.dragParmIndex, this.dropParmIndex);
					this.parmsCBL.repaint();
					this.dragParmIndex = -1;
					this.dropParmIndex = -1;
					this.hoveredParmIndex = -1;
				}
				else if(this.dropParmIndex == -1){
					this.dragParmIndex = -1;
					this.drawPanel.repaint();
				}
			}
		}
	}

	public void dragEnter(DragSourceDragEvent e)
	{
		//not used
	}

	public void dragExit(DragSourceEvent e)
	{
		//not used
	}

	public void dragOver(DragSourceDragEvent e)
	{
		//not used
	}

	public void dropActionChanged(DragSourceDragEvent e)
	{
		//not used
	}

	/**
	 * Demo: 19 parameters, one with a name long enough to be cut off under its axis, each holding
	 * 10000 uniform random values, with no MainFrame; two parameters are checked, so two axes show
	 * at start.
	 */
	public static void main(String args[])
	{		MainFrame<?,?> mF = null;
		String[] paramString = {"p1","p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9abcdefghijklmnopqrstuvwxyz1234567890","p10","p11","p12","p13","p14","p15","p16","p17","p18","p19"};
		HashMap<String,Integer> paramIndices = new HashMap<>();
		Vector<String> selectedParms = new Vector<>();
		selectedParms.add(paramString[0]);
		selectedParms.add(paramString[2]);
		double[][] paramValues = new double[10000][paramString.length];
		for(int i = 0; i < paramString.length; i++) {
			paramIndices.put(paramString[i], i);
			for(int j = 0; j < paramValues.length; j++) {
				paramValues[j][i] = Math.random();
			}
		}
		new ParallelCoordsViewer("Parameters - Parallel Coordinates", paramString, paramIndices, selectedParms, paramValues, mF);
	}

	/**
	 * Local scales each axis by its own min and max, global by the bounds over all axes.
	 */
	protected enum MinMaxType {
		local, global
	}

	/**
	 * Randomly draws rows at random, skipping repeats; regularly takes evenly spaced rows.
	 */
	protected enum SubsamplingTechnique {
		randomly, regularly
	}

	/**
	 * One parameter's column: its samples in row order, their min and max, an optional range
	 * selection, the checkbox that decides whether it is drawn, and the screen position recorded
	 * by the last draw with storeCoords. Hit testing, value conversion and line drawing all read
	 * that recorded position, so they assume updateScreenBuffer has run.
	 */
	private class ParmAxis {

		private String parmName = null;

		private Vector<Double> samples = null;

		/**
		 * Row indices whose values fall inside sampleSelRange, or null when the axis has no
		 * selection.
		 */
		private Vector<Integer> selectedSamples = null;

		/**
		 * The two values bounding the current selection, in drag order; draw marks them with
		 * ticks.
		 */
		private double [] sampleSelRange = null;

		private double min = Double.MAX_VALUE;
		private double max = -Double.MAX_VALUE;
		private double range = 0.0D;

		/**
		 * Set only by draw with storeCoords true; they stay zero until the first rebuild of the
		 * plot.
		 */
		public int x = 0;
		public int y = 0;
		public int height = 0;

		private boolean drawParameterLabel = true;
		private boolean drawMinMaxLabel = true;

		private JCheckBox selectionCB = null;

		public ParmAxis(String parameterName, int numberOfDataPoints) {
			this.parmName = parameterName;
			this.samples = new Vector<>(numberOfDataPoints);
			this.selectionCB = new JCheckBox(parameterName);
			// Keeps selectedParms in step with the box: the name is added when the box reads
			// checked and removed otherwise. Once the viewer is built and no bulk operation is
			// running, it also recomputes the sample selection and repaints with parmSelChanged
			// set, so the width is refitted.
			this.selectionCB.addChangeListener(new ChangeListener()
					{
				@Override
				public void stateChanged(ChangeEvent e) {
					if (ParmAxis.this.isSelected())
					{
						ParallelCoordsViewer.this.selectedParms.add(ParmAxis.this.parmName);
					}
					else
					{
						ParallelCoordsViewer.this.selectedParms.remove(ParmAxis.this.parmName);
					}
					if(ParallelCoordsViewer.this.isInitialized && ParallelCoordsViewer.this.keepDrawPanelUpdated) {
						ParallelCoordsViewer.this.parmSelChanged = true;
						ParallelCoordsViewer.this.handleShowSelectedSampleMembers();
						ParallelCoordsViewer.this.drawPanel.repaint();
					}
				}
					});
		}

		public boolean isSelected()
		{
			return this.selectionCB.isSelected();
		}

		public void setSelected(boolean value) {
			this.selectionCB.setSelected(value);
		}

		public JCheckBox getParmSelCheckBox()
		{
			return this.selectionCB;
		}

		/**
		 * Turns a pixel y into a value on the current scale, with the top of the axis at the
		 * maximum. With y 40, height 400 and locationY 140, u is 0.25, so local min 0 and max 8
		 * give 0.75·8 = 6. Points above or below the axis are clamped to max or min.
		 */
		public double getValue4Location(int locationY) {
			double value = 0;
			double u = (float)(locationY - this.y) / this.height;
			if(u < 0.0D) {
				u = 0.0D;
			}
			if(u > 1.0D) {
				u = 1.0D;
			}
			if(ParallelCoordsViewer.this.useMinMax == MinMaxType.global) {
				value = (1.0D - u) * ParallelCoordsViewer.this.globalMax + u * ParallelCoordsViewer.this.globalMin;
			}
			else if(ParallelCoordsViewer.this.useMinMax == MinMaxType.local) {
				value = (1.0D - u) * this.max + u * this.min;
			}
			return value;
		}

		public Vector<Integer> getSelectedSamples() {
			return this.selectedSamples;
		}

		public void clearSampleSelection() {
			this.selectedSamples = null;
			this.sampleSelRange = null;
		}

		/**
		 * Selects rows whose value lies between the two bounds inclusive, in either order, and
		 * reuses the existing vector. With values 3, 7 and 5, selectSamples(6, 4) selects only row
		 * 2.
		 */
		public void selectSamples(double value1, double value2) {
			if(this.selectedSamples == null) {
				this.selectedSamples = new Vector<>();
			} else {
				this.selectedSamples.clear();
			}
			if(this.sampleSelRange == null) {
				this.sampleSelRange = new double[2];
			}
			this.sampleSelRange[0] = value1;
			this.sampleSelRange[1] = value2;
			for(int i = 0; i < this.samples.size(); i++) {
				if( (this.samples.get(i) >= value1 && this.samples.get(i) <= value2) ||
						(this.samples.get(i) >= value2 && this.samples.get(i) <= value1)	)	{
					this.selectedSamples.add(i);
				}
			}
		}

		/**
		 * Keeps min, max and range current after every sample, so they are valid however many
		 * samples follow.
		 */
		public void addSample(double value) {
			this.samples.add(value);
			if(value < this.min) {
				this.min = value;
			}
			if(value > this.max) {
				this.max = value;
			}
			this.range = this.max - this.min;
		}

		/**
		 * Widens the viewer's shared bounds with this axis; it must run after this axis' last
		 * addSample.
		 */
		public void updateGlobalMinMax() {
			if(this.min < ParallelCoordsViewer.this.globalMin) {
				ParallelCoordsViewer.this.globalMin = this.min;
			}
			if(this.max > ParallelCoordsViewer.this.globalMax) {
				ParallelCoordsViewer.this.globalMax = this.max;
			}
			ParallelCoordsViewer.this.globalRange = ParallelCoordsViewer.this.globalMax - ParallelCoordsViewer.this.globalMin;
		}

		/*Draws the axis at the given position using the stored axis height*/

		public void draw(Graphics2D g2d, int x, int y, boolean storeCoords) {

			this.draw(g2d, x, y, this.height, storeCoords);
		}

		/**
		 * storeCoords true, from drawAxes, records where the axis sits for hit tests and lines;
		 * the ghost axis passes false so a drag does not move those recorded positions.
		 */
		public void draw(Graphics2D g2d, int axisX, int axisY, int axisHeight, boolean storeCoords) {
			if(storeCoords) {
				this.x = axisX;
				this.y = axisY;
				this.height = axisHeight;
			}
			g2d.fillRect(axisX, axisY, STD_AXIS_WIDTH, axisHeight);

			// Ticks use the recorded position through getSampleCoords, and each extends 2 pixels
			// past both sides of the axis.
			if(ParallelCoordsViewer.this.showSampleSelRange && this.sampleSelRange != null) {
				Point startPoint, endPoint;
				for(double value: this.sampleSelRange) {
					startPoint = new Point(this.x - 2, this.getSampleCoords(value).y);
					endPoint = new Point(this.x + STD_AXIS_WIDTH + 2, startPoint.y);
					g2d.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
				}
			}

			//Draw Minima/Maxima Labels
			if(drawMinMaxLabel) {
				g2d.setFont(DEFAULT_FONT_SMALL);
				// "#.##" keeps at most two decimals, so 0.98765 prints as 0.99 and 2.0 as 2.
				DecimalFormat df = new DecimalFormat("#.##");
				FontMetrics fm = g2d.getFontMetrics();
				String minStr, maxStr;

				if(ParallelCoordsViewer.this.useMinMax == MinMaxType.global) {
					minStr = df.format(ParallelCoordsViewer.this.globalMin);
					maxStr = df.format(ParallelCoordsViewer.this.globalMax);
				}
				else {
					minStr = df.format(this.min);
					maxStr = df.format(this.max);
				}

				int stringHeight = fm.getHeight();
				int stringWidth = fm.stringWidth(maxStr);

				// The max label sits centered just above the axis top and the min label one text
				// line below the bottom.
				g2d.drawString(maxStr, axisX - stringWidth / 2, axisY - fm.getDescent());
				stringWidth = fm.stringWidth(minStr);
				g2d.drawString(minStr, axisX - stringWidth / 2, axisY + axisHeight + stringHeight - fm.getDescent());
			}

			//Draw Names of Parameters beneath the corresponding Axes
			if(this.drawParameterLabel) {
				g2d.setFont(DEFAULT_FONT_BOLD);
				FontMetrics fm = g2d.getFontMetrics();
				int stringWidth = 0;
				int stringHeight = fm.getHeight();
				String processedStr = "", unProcessedStr = this.parmName;
				int lineCounter = 1;
				// The name is cut into lines of STD_LABEL_WIDTH characters, at most
				// MAX_NUM_LINE_BREAKS of them. For the demo name starting p9 the lines are
				// "p9abcdefgh" and "ijklmnopqr"; the name does not end with the second line, so
				// that line becomes "ijklmno...".
				while(unProcessedStr.length() > 0 && lineCounter <= MAX_NUM_LINE_BREAKS){
					//Separate String, if necessary
					processedStr = unProcessedStr.substring(0, Math.min(STD_LABEL_WIDTH, unProcessedStr.length()));
					unProcessedStr = unProcessedStr.substring(Math.min(STD_LABEL_WIDTH, unProcessedStr.length()));
					//Putting "..." if the parameter name is longer than the number of lines can provide
					if(lineCounter == MAX_NUM_LINE_BREAKS && !this.parmName.endsWith(processedStr)) {
						processedStr = processedStr.substring(0, 7) + "...";
					}
					stringWidth = fm.stringWidth(processedStr);
					// The first line sits two text heights below the axis bottom, under the min
					// label, and each later line one text height lower.
					g2d.drawString(processedStr, axisX - stringWidth / 2, axisY + axisHeight + 2 * stringHeight + (lineCounter - 1) * stringHeight);
					lineCounter++;
				}
			}
		}

		public Point getSampleCoords(int sampleIdx) {
			return getSampleCoords(this.samples.get(sampleIdx));
		}

		/**
		 * Maps a value to the axis' recorded pixels, with the maximum at the top and the minimum
		 * at the bottom; it is the inverse of getValue4Location. With y 40, height 400, min 0 and
		 * max 8, value 6 gives u 0.75 and y = 0.75·40 + 0.25·440 = 140.
		 */
		public Point getSampleCoords(double value) {
			Point pointCoordinates = new Point(0,0);
			double u = 0;
			if(ParallelCoordsViewer.this.useMinMax == MinMaxType.global) {
				u = (value - ParallelCoordsViewer.this.globalMin) / ParallelCoordsViewer.this.globalRange;
			}
			else if(ParallelCoordsViewer.this.useMinMax == MinMaxType.local) {
				u = (value - this.min) / this.range;
			}
			pointCoordinates.y = (int)Math.round(u * this.y + (1.0D - u) * (this.y + this.height));
			// x + 1 is the middle of the 2-pixel-wide axis.
			pointCoordinates.x = this.x + 1;
			return pointCoordinates;
		}
	}

	/** Create JPanel to insert Scrollbars and put them inside the Container*/

	private class ScrollPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		JScrollPane scroller;

		public ScrollPanel() {
			super(new BorderLayout());
			initScrollPanel();
		}

		/**
		 * Creates drawPanel when it does not exist yet and wraps it in a scroll pane whose
		 * preferred size is the panel size, capped to the screen size less fixed margins.
		 */
		private void initScrollPanel()
		{
			if (ParallelCoordsViewer.this.drawPanel == null)
			{
				ParallelCoordsViewer.this.drawPanel = new DrawPanel();
				ParallelCoordsViewer.this.drawPanel.setBackground(Color.white);
			}

			int xDim = ParallelCoordsViewer.this.drawPanel.dimX;
			int yDim = ParallelCoordsViewer.this.drawPanel.dimY;
			int maxWidth = Toolkit.getDefaultToolkit().getScreenSize().width - 20;
			int maxHeight = Toolkit.getDefaultToolkit().getScreenSize().height - 110;
			if (xDim > maxWidth) {
				xDim = maxWidth;
			}
			if (yDim > maxHeight) {
				yDim = maxHeight;
			}

			this.scroller = new JScrollPane(ParallelCoordsViewer.this.drawPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.scroller.setAutoscrolls(true);

			this.scroller.setPreferredSize(new Dimension(xDim, yDim));
			this.scroller.setMaximumSize(new Dimension(xDim, yDim));

			add(this.scroller, BorderLayout.CENTER);
		}
	}

	/** Creates a Sub-Classed JList to display Checkboxes*/

	protected class JCheckBoxList extends JList<JCheckBox> {

		private static final long serialVersionUID = 1L;
		/**
		 * Row that is highlighted and that the move buttons act on, or -1 for none; both the list
		 * and the plot set it on a press.
		 */
		public int focusedElement = -1;
		/**
		 * Row under the last press; a release toggles a box only when it lands on this same row.
		 */
		private int pressedIndex = -1;
		/**
		 * True while a list row is dragged, so the renderer can indent the focused row.
		 */
		public boolean elementIsDragged = false;



		public JCheckBoxList()
		{
			super();
			setCellRenderer(new CellRenderer());

			// The checkbox is toggled by hand because a list renders its cells and does not pass
			// clicks to them; requiring press and release on the same row keeps a drag to another
			// row from toggling a box.
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e)
				{
					JCheckBoxList.this.focusedElement = JCheckBoxList.this.locationToIndex(e.getPoint());
					JCheckBoxList.this.pressedIndex = JCheckBoxList.this.focusedElement;
				}

				@Override
				public void mouseReleased(MouseEvent e)
				{
					int index = JCheckBoxList.this.locationToIndex(e.getPoint());
					if(index == JCheckBoxList.this.pressedIndex) {
						JCheckBox checkBox = JCheckBoxList.this.getModel().getElementAt(JCheckBoxList.this.focusedElement);
						checkBox.setSelected(!checkBox.isSelected());
						JCheckBoxList.this.repaint();
					}


				}
			});
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		/**
		 * Each setSelected fires that axis' change listener, so selectedParms follows; callers in
		 * actionPerformed suspend redraws around this.
		 */
		public void deselectAll() {
			ListModel<JCheckBox> model = getModel();
			JCheckBox checkBox;
			for(int i = 0; i < model.getSize(); i++) {
				checkBox = model.getElementAt(i);
				checkBox.setSelected(false);
			}
			this.repaint();
		}

		public void selectAll() {
			ListModel<JCheckBox> model = getModel();
			JCheckBox checkBox;
			for(int i = 0; i < model.getSize(); i++) {
				checkBox = model.getElementAt(i);
				checkBox.setSelected(true);
			}
			this.repaint();
		}

		/**
		 * Moves a row to a new position with the same remove-then-insert rule as handleMoveParm.
		 * It returns false and changes nothing when the indices are equal or either is outside the
		 * model, and when a row is focused the focus moves to the destination.
		 */
		public boolean moveElement(int indexOfSource, int indexOfDestination){
			DefaultListModel<JCheckBox> model = (DefaultListModel<JCheckBox>) getModel();
			if(indexOfSource == indexOfDestination || indexOfSource < 0 || indexOfSource >= model.getSize() || indexOfDestination < 0 || indexOfDestination >= model.getSize()) {
				return false;
			}
			else {
				JCheckBox checkBox = model.getElementAt(indexOfSource);
				model.remove(indexOfSource);
				model.add(indexOfDestination, checkBox);
				if(this.focusedElement != -1) {
					this.focusedElement = indexOfDestination;
				}
				this.repaint();
				return true;
			}
		}

		/**
		 * Renders the JCheckBox objects themselves: the focused row gets the list's selection
		 * background, the others alternate light gray and white, and the focused row is indented
		 * 10 pixels instead of 5 while it is dragged.
		 */
		private class CellRenderer implements ListCellRenderer<Object> {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JCheckBox checkbox = (JCheckBox)value;
				if(index == JCheckBoxList.this.focusedElement) {
					checkbox.setBackground(UIManager.getDefaults().getColor ("List.selectionBackground"));
				}
				else {
					checkbox.setBackground(((index % 2) == 0) ? new Color(235, 235, 235) : Color.white);
				}
				checkbox.setForeground(Colors.getSuitableFontGrayColorForBackground(Color.darkGray, checkbox.getBackground()));
				if(JCheckBoxList.this.elementIsDragged && index == JCheckBoxList.this.focusedElement) {
					checkbox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
					checkbox.setBorderPainted(true);
				}
				else {
					checkbox.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
					checkbox.setBorderPainted(false);
				}
				return checkbox;
			}
		}
	}

	/** Creates an own Class for drawing the Plots*/

	private class DrawPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;

		//DrawPanel Parameter
		protected static final int PADDING_HORIZONTAL = 40;

		protected static final int PADDING_VERTICAL = PADDING_HORIZONTAL;

		/**
		 * Current panel size, refitted to the viewport in draw but never smaller than minWidth and
		 * minHeight.
		 */
		protected int dimX, dimY;

		protected int minWidth;
		protected int minHeight;

		/** Image taken from the screen buffer
	 * 	@see			ScreenBuffer
		*/
		private Image backgroundImage = null;

		/**
		 * Off-screen image holding the axes and sample lines; it is rebuilt only when draw decides
		 * to, and the paints in between just copy it.
		 */
		private ScreenBuffer screenBuffer;



		/**
		 * Reads selectedParms for its minimum width, so it relies on the axes having been checked
		 * in the viewer's constructor before initFrame runs.
		 */
		public DrawPanel()
		{
			setBackground(Color.white);
			this.minWidth = computeMinimumWidth();
			this.minHeight = computeMinimumHeight();
			this.dimX = this.minWidth;
			this.dimY = this.minHeight;
			setSize(this.dimX,this.dimY);
			setPreferredSize(new Dimension(this.dimX,this.dimY));
			this.revalidate();
		}

		/**
		 * Room for the padding, the minimum gap between neighbouring axes and the axis widths.
		 * Three checked axes need 80 + 2·100 + 3·2 = 286 pixels, and none needs 80.
		 */
		public int computeMinimumWidth() {
			int minWidth = 2 * PADDING_HORIZONTAL;
			if(ParallelCoordsViewer.this.selectedParms.size() > 0) {
				minWidth = 2 * PADDING_HORIZONTAL + (ParallelCoordsViewer.this.selectedParms.size() - 1) * MIN_AXES_SPACING + ParallelCoordsViewer.this.selectedParms.size() * STD_AXIS_WIDTH;
			}
			return minWidth;
		}

		/**
		 * 80 + 400 + 13 + 26 = 519; drawAxes subtracts the same fixed amounts, so at this height
		 * each axis is exactly MIN_AXIS_HEIGHT long.
		 */
		public int computeMinimumHeight() {
			return 2 * PADDING_VERTICAL + MIN_AXIS_HEIGHT + 13 + 26;
		}

		/**
		 * Overridden method. Gets called when JPanel is created/resized/etc. Updates the {@link ScreenBuffer} if needed and sets up redrawing.
		 */

		protected void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			draw(g2d);
		}

		/*** Draws the background image from the screen buffer; if no valid buffer exists yet, it is (re)created first */
		public void draw(Graphics2D g2d) {
			g2d.setBackground(Color.white);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			boolean resizePanel = false;

			// The parent is the scroll pane's viewport, whose size the panel fills when it is
			// large enough.
			int parentWidth = this.getParent().getWidth();
			int parentHeight = this.getParent().getHeight();

			if(ParallelCoordsViewer.this.sizeChanged || ParallelCoordsViewer.this.parmSelChanged) {

				if(ParallelCoordsViewer.this.parmSelChanged) {
					this.minWidth = this.computeMinimumWidth();
				}

				// A wide viewport is filled completely; a narrower one keeps the minimum width, so
				// the scroll pane shows a scrollbar.
				if(parentWidth >= this.minWidth) {
					this.dimX = parentWidth;
					resizePanel = true;
				}
				else if(this.dimX != this.minWidth){
					this.dimX = this.minWidth;
					resizePanel = true;
				}
				if(parentHeight >= this.minHeight) {
					this.dimY = parentHeight;
					resizePanel = true;
				}
				else if(this.dimY != this.minHeight){
					this.dimY = this.minHeight;
					resizePanel = true;
				}

				this.setSize(this.dimX, this.dimY);
				this.setPreferredSize(new Dimension(this.dimX, this.dimY));

				// Both flags are cleared together because one refit covers a resize and a change
				// of checked axes.
				ParallelCoordsViewer.this.sizeChanged = false;
				ParallelCoordsViewer.this.parmSelChanged = false;
			}

			// The rebuild pass draws nothing to g2d itself; the repaint it queues takes the else
			// branch and shows the new image. Clearing backgroundImage makes that pass fetch the
			// image again from the buffer.
			if (this.screenBuffer == null || resizePanel || ParallelCoordsViewer.this.dataChanged) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				this.updateScreenBuffer();
				ParallelCoordsViewer.this.dataChanged = false;
				this.backgroundImage = null;
				this.repaint();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			else  {
				if (this.backgroundImage == null) {
					this.backgroundImage = this.screenBuffer.getImage();
				}

				// display image from offscreen buffer
				g2d.drawImage(this.backgroundImage, 0, 0, this);

				if(ParallelCoordsViewer.this.selBoxBegin != null && ParallelCoordsViewer.this.selBoxEnd != null) {
					this.drawSelBox(g2d);
				}

				// hoveredParmIndex stays -1 only for drags started on the draw panel, so the
				// translucent ghost axis follows the mouse for those drags and not for list drags.
				// While the mouse is off the panel there is no position and no ghost.
				Point mousePosition = this.getMousePosition();
				if(ParallelCoordsViewer.this.dragParmIndex != -1 && ParallelCoordsViewer.this.hoveredParmIndex == -1 && mousePosition != null) {
					ParmAxis parm = ParallelCoordsViewer.this.sortedParms.get(ParallelCoordsViewer.this.dragParmIndex);
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ParallelCoordsViewer.AXES_HOVER_ALPHA));
					// The ghost uses the height recorded at the last rebuild and is placed at the
					// pointer's x, at the top padding.
					parm.draw(g2d, mousePosition.x, PADDING_VERTICAL, false);
				}
			}
		}

		/**
		 * Returns the sortedParms index of the first checked axis, in selectedParms order, whose
		 * recorded x is within 10 pixels of the point, or -1. With axes at x 40 and 346, a press
		 * at 48 hits the first axis and one at 200 hits none.
		 */
		public int getParmIdx(Point pLocation) {
			int eps = 10;
			int index = -1;
			ParmAxis tmpParmAxis = null;
			for(String parmName: ParallelCoordsViewer.this.selectedParms) {
				tmpParmAxis = ParallelCoordsViewer.this.parmsByName.get(parmName);
				if(Math.abs(pLocation.x - tmpParmAxis.x) <= eps) {
					index = ParallelCoordsViewer.this.sortedParms.indexOf(tmpParmAxis);
					break;
				}
			}
			return index;
		}

		/**
		 * Walks the checked axes pairwise from the left and returns sortedParms indices {left,
		 * right}. A point left of the first checked axis gives {-1, first}, a point between two
		 * neighbours gives both, and a point right of the last pair falls through to {last checked
		 * axis at or left of it, -1}. With checked axes 0, 2 and 3 at x 40, 140 and 240, x 190
		 * gives {2, 3}, x 300 gives {3, -1} and x 20 gives {-1, 0}.
		 */
		public int[] getSorroundingParmsIdx(Point location) {
			int[] indices = {-1,-1};
			ParmAxis parmLeft = null;
			ParmAxis parmRight = null;
			int i = 0;
			int j = 0;
			while(i < ParallelCoordsViewer.this.sortedParms.size() - 1) {
				if(ParallelCoordsViewer.this.sortedParms.get(i).isSelected()){
					parmLeft = ParallelCoordsViewer.this.sortedParms.get(i);
					for(j = i + 1; j < ParallelCoordsViewer.this.sortedParms.size(); j++) {
						if(ParallelCoordsViewer.this.sortedParms.get(j).isSelected()){
							parmRight = ParallelCoordsViewer.this.sortedParms.get(j);
							break;
						}
					}
				}
				else {
					// skip unselected axes
					j = i + 1;
				}
				if(parmLeft != null && parmRight != null) {
					if(parmLeft.x > location.x) {
						indices[1] = i;
						break;
					}
					else if(parmLeft.x <= location.x && parmRight.x >= location.x) {
						indices[0] = i;
						indices[1] = j;
						break;
					}
				}
				// Continues from the right axis of the pair just tested, or from the next index
				// when the current axis was unchecked; the pair is reset so a half-found pair is
				// not reused.
				i = j;
				parmLeft = null;
				parmRight = null;
			}
			// Runs only when no pair matched; an empty plot or a point left of every checked axis
			// leaves {-1, -1}.
			if(indices[0] == -1 && indices[1] == -1) {
				for(i = ParallelCoordsViewer.this.sortedParms.size() - 1; i >= 0; i--) {
					if(ParallelCoordsViewer.this.sortedParms.get(i).isSelected() && ParallelCoordsViewer.this.sortedParms.get(i).x <= location.x) {
						indices[0] = i;
						return indices;
					}
				}
			}
			return indices;
		}

		/**
		 * Axes are drawn first because drawing with storeCoords records the positions the lines
		 * are then drawn from; lines need at least two checked axes.
		 */
		private void updateScreenBuffer() {
			if (this.screenBuffer == null) {
				this.screenBuffer = new ScreenBuffer(this);
			}
			this.screenBuffer.clear();
			Graphics2D g2d = this.screenBuffer.getGraphics();
			g2d.setColor(Color.white);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			this.drawAxes(g2d);

			if(ParallelCoordsViewer.this.selectedParms.size() > 1) {
				this.drawSampleMember(g2d);
			}
		}

		/**
		 * Draws the four edges from the two corners, so the box is right for any drag direction.
		 */
		private void drawSelBox(Graphics2D g2d) {
			g2d.setColor(ParallelCoordsViewer.SEL_BOX_COLOR);
			g2d.setStroke(ParallelCoordsViewer.DASCHED_STROKE);
			g2d.drawLine(ParallelCoordsViewer.this.selBoxBegin.x, ParallelCoordsViewer.this.selBoxBegin.y, ParallelCoordsViewer.this.selBoxEnd.x, ParallelCoordsViewer.this.selBoxBegin.y);
			g2d.drawLine(ParallelCoordsViewer.this.selBoxBegin.x, ParallelCoordsViewer.this.selBoxBegin.y, ParallelCoordsViewer.this.selBoxBegin.x, ParallelCoordsViewer.this.selBoxEnd.y);
			g2d.drawLine(ParallelCoordsViewer.this.selBoxBegin.x, ParallelCoordsViewer.this.selBoxEnd.y, ParallelCoordsViewer.this.selBoxEnd.x, ParallelCoordsViewer.this.selBoxEnd.y);
			g2d.drawLine(ParallelCoordsViewer.this.selBoxEnd.x, ParallelCoordsViewer.this.selBoxBegin.y, ParallelCoordsViewer.this.selBoxEnd.x, ParallelCoordsViewer.this.selBoxEnd.y);
		}

		/**
		 * Spreads the checked axes across the panel width. With dimX 1000 and four axes the gap is
		 * (1000 − 80 − 8) / 3 = 304, putting axes at x 40, 346, 652 and 958. A single axis is
		 * centered, and the gap never drops below STD_AXIS_WIDTH.
		 */
		private void drawAxes(Graphics2D g2d) {
			int x, y, axesSpacing;
			y = PADDING_VERTICAL;
			x = PADDING_HORIZONTAL;
			axesSpacing = 0;
			if(ParallelCoordsViewer.this.selectedParms.size() > 1) {
				axesSpacing = (this.dimX - 2 * PADDING_HORIZONTAL - ParallelCoordsViewer.this.selectedParms.size() * STD_AXIS_WIDTH) / (ParallelCoordsViewer.this.selectedParms.size() - 1);
				if(axesSpacing < STD_AXIS_WIDTH) {
					axesSpacing = STD_AXIS_WIDTH;
				}
			}
			else if(ParallelCoordsViewer.this.selectedParms.size() == 1){
				x = (int) Math.round((double)this.dimX / 2);
				axesSpacing = 0;
			}

			// At the minimum height of 519 this gives 519 − 80 − 39 = 400 pixels.
			int axesHeight = this.dimY - 2 * PADDING_VERTICAL - 26 - 13;

			for(ParmAxis parmAxis: ParallelCoordsViewer.this.sortedParms) {
				if(parmAxis.isSelected()) {
					g2d.setColor(ParallelCoordsViewer.AXES_COLOR);
					g2d.setStroke(ParallelCoordsViewer.SOLID_STROKE_THIN);
					parmAxis.draw(g2d, x, y, axesHeight, true);
					x += STD_AXIS_WIDTH + axesSpacing;
				}
			}
		}

		/**
		 * Only subsample rows are drawn. Selected rows are moved to the end of the list so their
		 * thicker, highlighted lines are drawn last and lie on top of the others.
		 */
		private void drawSampleMember(Graphics2D g2d) {

			Vector<Integer> paintableSamples = new Vector<>(ParallelCoordsViewer.this.subSampleMembers);

			if(ParallelCoordsViewer.this.selectedSampleMembers != null) {
				paintableSamples.removeAll(ParallelCoordsViewer.this.selectedSampleMembers);
				Vector<Integer> tmp = new Vector<>(ParallelCoordsViewer.this.subSampleMembers);
				tmp.retainAll(ParallelCoordsViewer.this.selectedSampleMembers);
				paintableSamples.addAll(tmp);
			}

			// Each row becomes one polyline joining its value on every checked axis in display
			// order.
			for(int sampleMemberIndex: paintableSamples) {
				ParmAxis previousParmAxis = null;
				int numOfVisitedParmAxes = 0;

				if(ParallelCoordsViewer.this.selectedSampleMembers != null && ParallelCoordsViewer.this.selectedSampleMembers.contains(sampleMemberIndex)) {
					g2d.setColor(ParallelCoordsViewer.SAMPLE_MEMBER_COLOR_SELECTED);
					g2d.setStroke(ParallelCoordsViewer.SOLID_STROKE_THICK);
				}
				else {
					g2d.setColor(ParallelCoordsViewer.SAMPLE_MEMBER_COLOR_STD);
					g2d.setStroke(ParallelCoordsViewer.SOLID_STROKE_THIN);
				}
				for(ParmAxis parmAxis: ParallelCoordsViewer.this.sortedParms) {
					if(parmAxis.isSelected()) {
						if(previousParmAxis != null) {
							Point startPoint = previousParmAxis.getSampleCoords(sampleMemberIndex);
							Point endPoint = parmAxis.getSampleCoords(sampleMemberIndex);
							// Each line runs from the right edge of the previous 2-pixel-wide axis
							// (x + STD_AXIS_WIDTH) to just left of the current axis.
							g2d.drawLine(previousParmAxis.x + STD_AXIS_WIDTH, startPoint.y, parmAxis.x - 1, endPoint.y);
						}
						numOfVisitedParmAxes++;
						// Stops after the last checked axis instead of scanning the remaining
						// unchecked ones.
						if(numOfVisitedParmAxes == ParallelCoordsViewer.this.selectedParms.size()) {
							break;
						}
						previousParmAxis = parmAxis;
					}
				}
			}
		}


	}

	/**
	 * A separate window for editing a pending subsample count, rate and technique. The three
	 * inputs are coupled: changing the count, the percent rate or the slider recomputes the other
	 * two. Apply copies the pending values into the viewer and resamples, and Discard only hides
	 * the window.
	 */
	protected class SubSamplingDialog extends JFrame implements FocusListener, ChangeListener, ActionListener {

		private static final long serialVersionUID = 1L;
		private static final String WINDOW_TITLE = "Subsampling";
		private static final String LABEL_NUMBER_SAMPLES = "Number of Samples:";
		private static final String LABEL_NUMBER_SUBSAMPLES = "Number of Subsamples:";
		private static final String LABEL_SUBSAMPLING_RATE = "Subsampling rate:";
		private static final String LABEL_RANDOM_TECHNIQUE = "Randomly";
		private static final String LABEL_REGULAR_TECHNIQUE = "Regularly";
		private static final String LABEL_APPLY = "Apply";
		private static final String LABEL_CANCEL = "Discard";

		private JSlider slSubsample;
		private JTextField tfNumOfSamples;
		private JTextField tfNumOfSubsamples;
		private JTextField tfSubsamplingRate;

		private JRadioButton rbRandom;
		private JRadioButton rbRegular;

		private JButton bApply;
		private JButton bCancel;

		/**
		 * Pending values that reach the viewer only through applyChanges; the rate is in percent.
		 */
		private int tmpNumOfSubsamples;
		private float tmpSubsamplingRate;
		private SubsamplingTechnique tmpTechnique;

		/**
		 * Set before each programmatic slider change so the resulting change event does not
		 * recompute the count from the truncated slider value; stateChanged clears it again.
		 */
		private boolean sliderModifiedInternally;

		DecimalFormat df;

		/**
		 * Builds, fills, sizes and shows the window centered on the given point, which the caller
		 * computes as the center of the viewer.
		 */
		public SubSamplingDialog(int parentCenterX, int parentCenterY) {
			this.tmpTechnique = ParallelCoordsViewer.this.subsamplingTechnique;
			this.sliderModifiedInternally = false;
			this.df = new DecimalFormat("#.##");

			this.initFrame(parentCenterX, parentCenterY);
			this.updateComponents();
			this.pack();
			this.setLocation(parentCenterX - this.getWidth() / 2, parentCenterY - this.getHeight() / 2);
			this.setVisible(true);

		}

		/**
		 * The viewer resamples and redraws only when the count or technique actually changed, so
		 * applying unchanged settings keeps the current random draw.
		 */
		private void applyChanges() {
			if(this.rbRegular.isSelected()) {
				this.tmpTechnique = SubsamplingTechnique.regularly;
			}
			else if(this.rbRandom.isSelected()) {
				this.tmpTechnique = SubsamplingTechnique.randomly;
			}
			if(this.tmpNumOfSubsamples != ParallelCoordsViewer.this.numOfSubsamples || this.tmpTechnique != ParallelCoordsViewer.this.subsamplingTechnique) {
				ParallelCoordsViewer.this.numOfSubsamples = this.tmpNumOfSubsamples;
				ParallelCoordsViewer.this.subsamplingTechnique = this.tmpTechnique;
				ParallelCoordsViewer.this.doSubsampling();
				ParallelCoordsViewer.this.dataChanged = true;
				ParallelCoordsViewer.this.drawPanel.repaint();
			}
		}

		/**
		 * Updates the pending count and rate from whichever input changed, then writes both back
		 * into all three inputs. With 10000 samples, entering 250 gives a rate of 2.5 and a slider
		 * value of 250; a rate of 12.5 gives round(0.125·10000) = 1250; a slider value of 375
		 * gives 3.75 % and 375 samples.
		 */
		private void handleComponentChanged(Object changedComponent) {
			String regexSamples = "[^0-9]";
			// Keeps only digits, dots, commas and '$'. Commas then become dots, so "12,5%" parses
			// as 12.5.
			String regexRate = "[^0-9,.0-9$]";
			if(changedComponent.equals(this.tfNumOfSubsamples)) {
				// Non-digits are stripped, so "1.000" reads as 1000. Values above the number of
				// samples are capped below. Without any digit the count stays as it was.
				String enteredDigits = this.tfNumOfSubsamples.getText().replaceAll(regexSamples, "");
				int enteredNumber = enteredDigits.isEmpty() ? this.tmpNumOfSubsamples : Integer.parseInt(enteredDigits);
				if(enteredNumber != this.tmpNumOfSubsamples) {
					// The count is capped at the number of samples, and the rate is then derived
					// from the capped count.
					if(enteredNumber > ParallelCoordsViewer.this.numOfSamples) {
						this.tmpNumOfSubsamples = ParallelCoordsViewer.this.numOfSamples;
					}
					else {
						this.tmpNumOfSubsamples = enteredNumber;
					}
					this.tmpSubsamplingRate = (float) this.tmpNumOfSubsamples / ParallelCoordsViewer.this.numOfSamples * 100;
				}
			}
			else if(changedComponent.equals(this.tfSubsamplingRate)) {
				String enteredString = this.tfSubsamplingRate.getText().replaceAll(regexRate, "").replaceAll(",", ".");
				// The rate is recomputed only when the text differs from the current rate as
				// formatted, so leaving the field unchanged keeps the exact rate instead of its
				// rounded display. When nothing is left of the text, the rate stays as it was.
				if(!enteredString.isEmpty() && !enteredString.equals(this.df.format(this.tmpSubsamplingRate))) {
					// Rates above 100 % are capped, so the derived count never exceeds the number
					// of samples.
					if(Float.parseFloat(enteredString) > 100) {
						this.tmpSubsamplingRate = 100;
					}
					else {
						this.tmpSubsamplingRate = Float.parseFloat(enteredString);
					}
					this.tmpNumOfSubsamples = Math.round(this.tmpSubsamplingRate / 100 * ParallelCoordsViewer.this.numOfSamples);
				}
			}
			else if(changedComponent.equals(this.slSubsample) && !this.sliderModifiedInternally) {
				// The slider counts hundredths of a percent, so its value is divided by 100 to
				// give percent.
				this.tmpSubsamplingRate = (float) this.slSubsample.getValue() / 100;
				this.tmpNumOfSubsamples = Math.round(this.tmpSubsamplingRate / 100 * ParallelCoordsViewer.this.numOfSamples);
			}

			this.tfNumOfSubsamples.setText(Integer.toString(this.tmpNumOfSubsamples));
			this.tfSubsamplingRate.setText(this.df.format(this.tmpSubsamplingRate) + "%");
			// The write-back below moves the slider, so the flag keeps its change event from
			// recomputing the values just set.
			this.sliderModifiedInternally = true;
			this.slSubsample.setValue((int)(this.tmpSubsamplingRate * 100));
		}

		private void initFrame(int parentCenterX, int parentCenterY) {

			this.setTitle(WINDOW_TITLE);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setResizable(false);

			JPanel backgroundContainer = new JPanel();
			backgroundContainer.setBackground(Color.white);

			JLabel lNumOfSamples = new JLabel(LABEL_NUMBER_SAMPLES);
			JLabel lNumOfSubsamples = new JLabel(LABEL_NUMBER_SUBSAMPLES);
			JLabel lSubsamplingRate = new JLabel(LABEL_SUBSAMPLING_RATE);


			this.tfNumOfSamples = new JTextField(7);
			this.tfNumOfSamples.setEditable(false);
			this.tfNumOfSamples.setHorizontalAlignment(SwingConstants.RIGHT);

			this.tfNumOfSubsamples = new JTextField(7);
			this.tfNumOfSubsamples.setHorizontalAlignment(SwingConstants.RIGHT);
			this.tfNumOfSubsamples.addFocusListener(this);

			this.tfSubsamplingRate = new JTextField(7);
			this.tfSubsamplingRate.setHorizontalAlignment(SwingConstants.RIGHT);
			this.tfSubsamplingRate.addFocusListener(this);

			// Range 0 to 10000 in hundredths of a percent, which is 0 to 100 %, with a major tick
			// every 50 %.
			this.slSubsample = new JSlider(0, 10000);
			this.slSubsample.setBackground(Color.white);
			this.slSubsample.setMajorTickSpacing(5000);
			this.slSubsample.setPaintTicks(true);
			this.slSubsample.addChangeListener(this);

			this.rbRandom = new JRadioButton(LABEL_RANDOM_TECHNIQUE);
			this.rbRandom.setBackground(Color.white);

			this.rbRegular = new JRadioButton(LABEL_REGULAR_TECHNIQUE);
			this.rbRegular.setBackground(Color.white);

			ButtonGroup techniqueGroup = new ButtonGroup();
			techniqueGroup.add(this.rbRandom);
			techniqueGroup.add(this.rbRegular);

			this.bApply = new JButton(LABEL_APPLY);
			this.bApply.addActionListener(this);
			this.bCancel = new JButton(LABEL_CANCEL);
			this.bCancel.addActionListener(this);

			JSeparator separator = new JSeparator(JSeparator.VERTICAL);

			GroupLayout layout = new GroupLayout(backgroundContainer);
			backgroundContainer.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);

			layout.linkSize(SwingConstants.HORIZONTAL, this.bApply,this.bCancel);
			layout.linkSize(SwingConstants.HORIZONTAL, this.rbRandom, this.rbRegular);
			layout.linkSize(SwingConstants.HORIZONTAL, this.tfNumOfSamples, this.tfNumOfSubsamples, this.tfSubsamplingRate);

			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(layout.createSequentialGroup()
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
											.addComponent(lNumOfSamples)
											.addComponent(lNumOfSubsamples)
											.addComponent(lSubsamplingRate))
											.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
													.addComponent(this.tfNumOfSamples)
													.addComponent(this.tfNumOfSubsamples)
													.addComponent(this.tfSubsamplingRate)))
													.addComponent(this.slSubsample)
													.addGroup(layout.createSequentialGroup()
															.addComponent(this.rbRandom)
															.addComponent(this.rbRegular)))
															.addComponent(separator)
															.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																	.addComponent(this.bApply)
																	.addComponent(this.bCancel))
					);

			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createSequentialGroup()
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
											.addComponent(lNumOfSamples)
											.addComponent(this.tfNumOfSamples))
											.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
													.addComponent(lNumOfSubsamples)
													.addComponent(this.tfNumOfSubsamples))
													.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
															.addComponent(lSubsamplingRate)
															.addComponent(this.tfSubsamplingRate)))
															.addComponent(this.slSubsample)
															.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
																	.addComponent(this.rbRandom)
																	.addComponent(this.rbRegular)))
																	.addComponent(separator)
																	.addGroup(layout.createSequentialGroup()
																			.addComponent(this.bApply)
																			.addComponent(this.bCancel))
					);

			this.add(backgroundContainer);
		}


		public void updateComponents() {
			// Shows the subsampling in effect, so edits that were discarded are gone.
			this.tmpNumOfSubsamples = ParallelCoordsViewer.this.numOfSubsamples;
			// In percent: 100 of 10000 samples gives 1.0 and a slider value of 100.
			this.tmpSubsamplingRate = (float) ParallelCoordsViewer.this.numOfSubsamples / ParallelCoordsViewer.this.numOfSamples * 100;
			this.tfNumOfSamples.setText(Integer.toString(ParallelCoordsViewer.this.numOfSamples));
			this.tfNumOfSubsamples.setText(Integer.toString(this.tmpNumOfSubsamples));
			this.tfSubsamplingRate.setText(this.df.format(this.tmpSubsamplingRate) + "%");
			// The slider shows the rate in hundredths of a percent, so 1 % becomes 100. As in
			// handleComponentChanged, the flag keeps the slider's truncated value from changing
			// the rate.
			this.sliderModifiedInternally = true;
			this.slSubsample.setValue((int)(this.tmpSubsamplingRate * 100));
			this.sliderModifiedInternally = false;
			switch(ParallelCoordsViewer.this.subsamplingTechnique) {
			case randomly:
				this.rbRandom.setSelected(true);
				break;
			case regularly:
				this.rbRegular.setSelected(true);
				break;
			default:
				break;
			}
		}

		/**
		 * Selecting the whole text lets typing replace the old value.
		 */
		@Override
		public void focusGained(FocusEvent e) {

			Object eventSource = e.getSource();

			if (eventSource.equals(this.tfNumOfSubsamples)) {
				this.tfNumOfSubsamples.selectAll();
			} else if (eventSource.equals(this.tfSubsamplingRate)) {
				this.tfSubsamplingRate.selectAll();
			}
		}

		/**
		 * Typed values are parsed only when a field loses focus; the rate field's text carries a
		 * "%" suffix, which the rate pattern strips.
		 */
		@Override
		public void focusLost(FocusEvent e) {

			Object eventSource = e.getSource();

			if (eventSource.equals(this.tfNumOfSubsamples)) {
				this.handleComponentChanged(this.tfNumOfSubsamples);
			} else if (eventSource.equals(this.tfSubsamplingRate)) {
				this.handleComponentChanged(this.tfSubsamplingRate);
			}
		}

		@Override
		public void stateChanged(ChangeEvent e) {

			Object eventSource = e.getSource();

			if (eventSource.equals(this.slSubsample)) {
				this.handleComponentChanged(this.slSubsample);
				// Cleared here, after the handler ran, so later changes made by the user are
				// handled normally.
				this.sliderModifiedInternally = false;
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Object eventSource = e.getSource();

			// Both buttons only hide the window; it stays alive for reuse, and updateComponents
			// resets it on the next opening.
			if(eventSource == this.bApply) {
				this.applyChanges();
				this.setVisible(false);
			}
			else if(eventSource == this.bCancel) {
				this.setVisible(false);
			}
		}

	}
}
