package interf;

import algorithms.statistics.PCA2D;

import edu.uci.ics.jung.graph.util.Pair;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Joins the views: keeps the scatterplots it opened, keyed by K, and passes the sample
 * selection of the parallel coordinates on to each of them.
 */
public class MainFrame<K, S extends PCA2D> {

	public static Color scatPlotCol = PCA2D.scatPlotCol;
	public static Color selScatPlotCol = PCA2D.scatPlotHighlCol;

	protected HashMap<K, S> scatterplots = new HashMap<>();

	/**
	 * Highlights the given sample rows in every scatterplot; null means nothing is selected.
	 */
	public void handleUpdateSelectionsInAllScatterplots(Vector<Integer> rows) {
		for (S scatterplot : this.scatterplots.values()) {
			scatterplot.highlightSampleMembers(rows);
		}
	}

	/**
	 * Opens a PCA scatterplot of p1 and p2 and the parallel coordinates of all parameters, for
	 * 1000 random samples.
	 */
	public static void main(String args[]) {
		String[] paramString = {"p1", "p2", "p3", "p4", "p5"};
		HashMap<String, Integer> paramIndices = new HashMap<>();
		double[][] paramValues = new double[1000][paramString.length];
		double[][] pairValues = new double[paramValues.length][];
		for (int i = 0; i < paramString.length; i++) {
			paramIndices.put(paramString[i], i);
			for (int j = 0; j < paramValues.length; j++) {
				paramValues[j][i] = Math.random();
			}
		}
		for (int j = 0; j < paramValues.length; j++) {
			pairValues[j] = new double[] {paramValues[j][0], paramValues[j][1]};
		}

		MainFrame<Pair<String>, PCA2D> mainFrame = new MainFrame<>();
		PCA2D pca = new PCA2D(pairValues);
		pca.setParamNames(new Pair<>(paramString[0], paramString[1]));
		pca.viewResults();
		pca.setLocationRelativeTo(null);
		pca.setVisible();
		mainFrame.scatterplots.put(pca.getParamNames(), pca);

		new ParallelCoordsViewer("Parameters - Parallel Coordinates", paramString, paramIndices, new Vector<>(Arrays.asList(paramString)), paramValues, mainFrame);
	}
}
