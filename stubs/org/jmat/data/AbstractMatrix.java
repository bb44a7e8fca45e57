/*
 * Stand-in for JMAT's org.jmat.data.AbstractMatrix, which no registry serves: only the members
 * that PCA2D calls, with the maths handed on to JAMA.
 */
package org.jmat.data;

import org.jmat.data.matrixDecompositions.EigenvalueDecomposition;

public abstract class AbstractMatrix {

	protected final Jama.Matrix A;

	protected AbstractMatrix(double[][] values) {
		A = new Jama.Matrix(values);
	}

	public int getColumnDimension() {
		return A.getColumnDimension();
	}

	public double[][] getArrayCopy() {
		return A.getArrayCopy();
	}

	public EigenvalueDecomposition eig() {
		return new EigenvalueDecomposition(this);
	}

	/** Returns a new matrix; this one stays as it is. */
	public AbstractMatrix transpose() {
		return new Matrix(A.transpose().getArray());
	}

	/** Returns the diagonal as an n x 1 column matrix. */
	public AbstractMatrix getDiagonal() {
		int n = Math.min(A.getRowDimension(), A.getColumnDimension());
		double[][] diagonal = new double[n][1];
		for (int i = 0; i < n; i++) {
			diagonal[i][0] = A.get(i, i);
		}
		return new Matrix(diagonal);
	}

	public double[] getColumnArrayCopy(int column) {
		return A.getMatrix(0, A.getRowDimension() - 1, column, column).getColumnPackedCopy();
	}
}
