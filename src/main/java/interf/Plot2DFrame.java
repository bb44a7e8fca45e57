package interf;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.math.plot.Plot2DPanel;

/**
 * A window with a 2D plot and an info panel below it. It does not show itself.
 */
public class Plot2DFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public Plot2DFrame(String title, Plot2DPanel plot, JPanel info) {
		super(title);
		add(plot, BorderLayout.CENTER);
		add(info, BorderLayout.SOUTH);
	}
}
