/*
 * Stand-in for JMAT's org.jmat.data.RandomMatrix, which no registry serves: the rows of the
 * matrix are samples, its columns variables.
 */
package org.jmat.data;

import org.math.array.StatisticSample;

public class RandomMatrix extends AbstractMatrix {

	public RandomMatrix(AbstractMatrix samples) {
		super(samples.getArrayCopy());
	}

	/** The covariance matrix of the columns, divided by n-1. */
	public AbstractMatrix covariance() {
		return new Matrix(StatisticSample.covariance(A.getArray()));
	}
}
