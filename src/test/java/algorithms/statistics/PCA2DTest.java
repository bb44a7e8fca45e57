/*
 * Checks the two-variable PCA class through its getters, its printed results text and its plot
 * window. The first test compares the eigenpairs with a covariance worked by hand. The second
 * checks how the printed numbers are cut to three decimals. The third reads the plot series by
 * name, using the reflective field reader of the viewer test.
 */
package algorithms.statistics;

import static interf.ParallelCoordsViewerTest.get;
import static org.junit.jupiter.api.Assertions.*;

import edu.uci.ics.jung.graph.util.Pair;

import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.jmat.data.Matrix;
import org.junit.jupiter.api.Test;
import org.math.plot.Plot2DPanel;
import org.math.plot.plots.Plot;

class PCA2DTest {

	/** Covariance [[10/3, 8/3], [8/3, 10/3]]: eigenvalues 2/3 along (1,-1) and 6 along (1,1). */
	static final double[][] ROWS = {{2, 1}, {-2, -1}, {1, 2}, {-1, -2}};

	@Test
	void pcaOfTwoVariables() {
		PCA2D pca = new PCA2D(ROWS);
		double[] values = pca.getEigenValues();
		double[][] vectors = pca.getEigenVectors();
		// The eigenvalues are expected in ascending order, the smaller one first.
		assertArrayEquals(new double[] {2 / 3., 6}, values, 1e-9);
		double[][] covariance = {{10 / 3., 8 / 3.}, {8 / 3., 10 / 3.}};
		// The sign of each eigenvector column is left open: each column must have unit length and
		// satisfy C v = λ v.
		for (int j = 0; j < 2; j++) {
			assertEquals(1, Math.hypot(vectors[0][j], vectors[1][j]), 1e-9);
			for (int i = 0; i < 2; i++) {
				assertEquals(values[j] * vectors[i][j], covariance[i][0] * vectors[0][j] + covariance[i][1] * vectors[1][j], 1e-9);
			}
		}
		// smaller over larger, negated for a falling slope
		assertEquals(1 / 9., pca.getEValueRatio(), 1e-9);
		// Mirroring y turns the covariance into -8/3, so the major axis becomes (1,-1) and the
		// ratio takes a minus sign.
		assertEquals(-1 / 9., new PCA2D(new double[][] {{2, -1}, {-2, 1}, {1, -2}, {-1, 2}}).getEValueRatio(), 1e-9);
		assertArrayEquals(new double[] {0, 0}, pca.getMeanX(), 1e-9);
		// The spread divides by n-1 = 3: (4+4+1+1)/3 = 10/3 for both columns.
		assertArrayEquals(new double[] {Math.sqrt(10 / 3.), Math.sqrt(10 / 3.)}, pca.getStdevX(), 1e-9);

		// Built from a Matrix, the same rows must give the same eigenvalues and ratio.
		PCA2D fromMatrix = new PCA2D(new Matrix(ROWS));
		assertArrayEquals(values, fromMatrix.getEigenValues(), 1e-12);
		assertEquals(pca.getEValueRatio(), fromMatrix.getEValueRatio(), 1e-12);

		// With three columns, both getters are expected to return null.
		assertNull(new PCA2D(new double[][] {{1, 2, 3}, {2, 3, 5}}).getEigenValues());
		assertNull(new PCA2D(new Matrix(new double[][] {{1, 2, 3}, {2, 3, 5}})).getEigenVectors());
	}

	@Test
	void resultsAreCutToThreeDecimals() {
		PCA2D pca = new PCA2D(ROWS);
		String results = pca.getPCAresults();
		// 2/3 shows as 0.666, not the rounded 0.667, and 6 shows as 6.0.
		assertTrue(results.contains("eigVal1=0.666 eigVal2=6.0"), results);
		assertTrue(results.contains("<p> v1: 0.666*[0.707,") && results.contains(" v2: 6.0*["), results);
		// With names set, the first parameter name replaces the label v1.
		pca.setParamNames(new Pair<>("a", "b"));
		assertTrue(pca.getPCAresults().contains("<p> a: 0.666*[0.707,"), pca.getPCAresults());

		// numbers that Java writes in E notation: 10^7 and above, and below 0.001
		PCA2D large = new PCA2D(new double[][] {{2e4, 1e4}, {-2e4, -1e4}, {1e4, 2e4}, {-1e4, -2e4}});
		// Scaling the rows by 1e4 multiplies the eigenvalues by 1e8, to 66666666.666... and 6e8,
		// and both are printed in full.
		assertTrue(large.getPCAresults().contains("eigVal1=66666666.666 eigVal2=600000000.000"), large.getPCAresults());

		PCA2D correlated = new PCA2D(new double[][] {{1, 2}, {2, 4.1}, {3, 5.9}, {4, 8.2}, {5, 9.9}, {6, 12.1}, {2.5, 4.4}});
		assertEquals(8.078224400155815E-4, correlated.getEValueRatio(), 1e-12);
		// A ratio of about 8.08e-4 shows as 0.000.
		assertTrue(correlated.getPCAresults().contains("eigValueRatio=0.000"), correlated.getPCAresults());
		assertFalse(correlated.getPCAresults().contains("E-"), correlated.getPCAresults());
	}

	/**
	 * Returns the data of the first plot with this name, or null when no plot has it.
	 */
	static double[][] plotData(PCA2D pca, String name) throws Exception {
		Plot2DPanel plot = get(pca, "plot");
		for (Plot p : plot.getPlots()) {
			if (p.getName().equals(name)) {
				return p.getData();
			}
		}
		return null;
	}

	@Test
	void windowShowsSamplesHighlightsAndEigenvectors() throws Exception {
		PCA2D pca = new PCA2D(ROWS);
		// The window is built and shown on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			pca.viewResults();
			pca.setVisible();
		});
		assertTrue(pca.isVisible());
		assertArrayEquals(ROWS, plotData(pca, "values"));
		// the first eigenvector line runs from the mean to mean + 2/3 * (first column)
		double[][] line = plotData(pca, "eigVal1");
		assertEquals(2 / 3. * pca.getEigenVectors()[0][0], line[1][0], 1e-9);

		// The rows are given as 3, 1 but come back in ascending order, and the remaining rows stay
		// in the values series.
		SwingUtilities.invokeAndWait(() -> pca.highlightSampleMembers(new Vector<>(List.of(3, 1))));
		assertArrayEquals(new double[][] {ROWS[1], ROWS[3]}, plotData(pca, "highlighted values"));
		assertArrayEquals(new double[][] {ROWS[0], ROWS[2]}, plotData(pca, "values"));
		// Passing null removes the highlighted series entirely.
		SwingUtilities.invokeAndWait(() -> pca.highlightSampleMembers(null));
		assertNull(plotData(pca, "highlighted values"));
		assertArrayEquals(ROWS, plotData(pca, "values"));

		double[][] moved = {{3, 2}, {-1, 0}, {2, 3}, {0, -1}};
		SwingUtilities.invokeAndWait(() -> pca.setSamples(moved));
		// The moved rows are ROWS plus (1,1), so the mean becomes (1,1) and the eigenvector line
		// starts one unit further right.
		assertArrayEquals(new double[] {1, 1}, pca.getMeanX(), 1e-9);
		assertArrayEquals(moved, plotData(pca, "values"));
		assertEquals(1 + 2 / 3. * pca.getEigenVectors()[0][0], plotData(pca, "eigVal1")[1][0], 1e-9);

		SwingUtilities.invokeAndWait(pca::close);
		assertFalse(pca.isVisible());
	}
}
