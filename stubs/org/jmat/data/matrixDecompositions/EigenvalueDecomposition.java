/*
 * Stand-in for JMAT's org.jmat.data.matrixDecompositions.EigenvalueDecomposition, which no
 * registry serves: hands the decomposition on to JAMA.
 */
package org.jmat.data.matrixDecompositions;

import org.jmat.data.AbstractMatrix;
import org.jmat.data.Matrix;

public class EigenvalueDecomposition {

	private final Jama.EigenvalueDecomposition decomposition;

	public EigenvalueDecomposition(AbstractMatrix matrix) {
		decomposition = new Jama.Matrix(matrix.getArrayCopy()).eig();
	}

	/** The eigenvectors, one unit-length column each. */
	public AbstractMatrix getV() {
		return new Matrix(decomposition.getV().getArray());
	}

	/** The eigenvalues on the diagonal, in the order of the columns of getV(). */
	public AbstractMatrix getD() {
		return new Matrix(decomposition.getD().getArray());
	}
}
