package dataStorage;

import org.math.array.DoubleArray;

/**
 * Functions on double arrays.
 */
public class DoubleArrayFunctions {

	/**
	 * Returns a new array without the given rows; M stays as it is.
	 */
	public static double[][] deleteRows(double[][] M, int[] rows) {
		return DoubleArray.deleteRows(M, rows);
	}
}
