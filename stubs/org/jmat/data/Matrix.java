/*
 * Stand-in for JMAT's org.jmat.data.Matrix, which no registry serves: a plain matrix of the
 * given values.
 */
package org.jmat.data;

public class Matrix extends AbstractMatrix {

	public Matrix(double[][] values) {
		super(values);
	}
}
