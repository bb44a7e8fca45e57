package algorithms.statistics;

import dataStorage.DoubleArrayFunctions;

import edu.uci.ics.jung.graph.util.Pair;

import interf.Plot2DFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jmat.data.AbstractMatrix;
import org.jmat.data.Matrix;
import org.jmat.data.RandomMatrix;
import org.jmat.data.matrixDecompositions.EigenvalueDecomposition;
import org.math.array.DoubleArray;
import org.math.array.StatisticSample;
import org.math.plot.Plot2DPanel;

/**
 * For the samples of 2 variables: the class PCA runs and displays the results for the 
 * samples. 
 */
public class PCA2D{
	
	public static Color scatPlotCol = new Color(238,0,0,255);//pale red
	public static Color scatPlotHighlCol= new Color(0, 0, 238, 255);//pale blue 
	public static Color eVCol1 = Color.black;
	public static Color eVCol2 = Color.black;
		
	protected final static Font fontLegend = new Font("Arial", Font.PLAIN, 15);
	protected final static Font fontAxis = new Font("Arial", Font.PLAIN, 14);
	
	private AbstractMatrix covarianceM, EigenVectorsM, EigenValuesM;
		
	/**to plot the data*/
	private double[][] X;
	private AbstractMatrix XM; 
	private Vector<Integer> highlSampleMembers = null;
	
	/**eigen: indices 0 & 2 are about the eigenvector 1, while 1 & 3 are about 2*/
	private double[][] eigenVectors;
	private double[] eigenValues;
	private double eValueRatio;
	/**in the original axis coordinates*/
	private double[] meanX;
	private double[] stdevX;
	
	private Pair<String> paramNames;
	private String paramUnit;
	
	protected Plot2DFrame spFrame;
	private Plot2DPanel plot;
	private String scatPlotTitle = null;
	
	public PCA2D(double[][] X){
		
		// Only the first row's width is checked. On a mismatch nothing is computed, so the getters
		// return null and viewing fails.
		if (X[0].length==2){
			this.X=X;
			XM = new Matrix(X);
			runPCA();
		}else{
			System.out.println("WARNING: class PCA2D is supposed to compute PCA for the samples of 2 variables!");
		}
	}
	
	public PCA2D(AbstractMatrix XM){
		
		if (XM.getColumnDimension()==2){
			this.X=XM.getArrayCopy();
			this.XM=XM;
			runPCA();
		}else{
			System.out.println("WARNING: class PCA2D is supposed to compute PCA for the samples of 2 variables!");
		}
	}		
	
	private void runPCA(){

		// This is the 2x2 covariance of the two columns.
		covarianceM =  new RandomMatrix(XM).covariance();

		/*
		 * The eigenvectors are unique up to a 
		 * change in sign so that the columns of V have unit length.
		 */
		EigenvalueDecomposition e = covarianceM.eig();
		EigenVectorsM = e.getV();
		EigenValuesM = e.getD();
		
		EigenVectorsM.transpose();
		this.eigenVectors = EigenVectorsM.getArrayCopy();
	
		EigenValuesM = e.getD().getDiagonal();
		this.eigenValues = e.getD().getDiagonal().getColumnArrayCopy(0);
		// This divides the smaller-magnitude eigenvalue by the larger, so the ratio's magnitude is
		// at most 1. For example, eigenvalues 4 and 1 give 0.25 either way round.
		if ( Math.abs(eigenValues[0]) < Math.abs(eigenValues[1]) ){
			eValueRatio= eigenValues[0]/eigenValues[1];
		}else{
			eValueRatio= eigenValues[1]/eigenValues[0];
		}
		//special consideration for 2D, either the eValueRatio<0 or >0.
		// this depends on the slope of the eigenvector
		// The column of the larger eigenvalue gives the slope. Its two entries' product keeps its
		// sign when the decomposition flips the column, and is negative for a falling slope, so
		// (0.8, -0.6) turns 0.25 into -0.25.
		int major = Math.abs(eigenValues[0]) < Math.abs(eigenValues[1]) ? 1 : 0;
		if ( eigenVectors[0][major]*eigenVectors[1][major] < 0 ){
			eValueRatio*= -1;
		}
		
		this.stdevX = StatisticSample.stddeviation(X);
		this.meanX= StatisticSample.mean(X);
 	}

	public AbstractMatrix getVectors(){
		return EigenVectorsM;
	}
	
	public double[][] getEigenVectors(){
		return eigenVectors;
	}
	
	public AbstractMatrix getValues(){
		return EigenValuesM;
	}
	
	public double[] getEigenValues(){
		return eigenValues;
	}
	
	public double getEValueRatio(){
		return eValueRatio;
	}
	
	public double[] getMeanX(){
		return meanX;
	}
	
	public double[] getStdevX(){
		return stdevX;
	}
	
	public void setParamNames(Pair<String> paramNames){
		this.paramNames = paramNames;
	}
	
	public Pair<String> getParamNames(){
		return paramNames;
	}
	
	public void setParamUnit(String paramUnit){
		this.paramUnit = paramUnit;
	}
	
	public String getParamUnit(){
		return paramUnit;
	}

	/**
	 * Replaces the samples, reruns the PCA and updates the plot.
	 */
	public void setSamples(double[][] X){
		
		if (X[0].length==2){
			this.X=X;
			XM = new Matrix(X);
			runPCA();
			// This redraws through plot, so viewResults must have run before it.
			updatePlot();
		}else{
			System.out.println("WARNING: class PCA2D is supposed to compute PCA for the samples of 2 variables!");
		}
	}
		
	public void highlightSampleMembers(Vector<Integer> sampleMembers){
			
		highlSampleMembers = null;
			
		if (sampleMembers==null){
			highlSampleMembers = null;
		}else{
			// order the members by index
			Collections.sort(sampleMembers);
			highlSampleMembers = (Vector<Integer>)sampleMembers.clone();
		}
		updatePlot();
	}
		
	/**
	 * spFrame exists only after viewResults, and the same holds for setIcon, setTitle and
	 * setLocationRelativeTo.
	 */
	public void close(){
		spFrame.setVisible(false);
	}
		
	public void setVisible(){
		if (spFrame!=null){
			spFrame.setVisible(true);
		}
	}
	
	public boolean isVisible(){
		if(spFrame!=null){
			return spFrame.isVisible();
		}
		return false;
	}

	public void setIcon(ImageIcon iconFrame){
		spFrame.setIconImage(iconFrame.getImage());
	}
	
	public void setTitle(String title){
		spFrame.setTitle(title);
	}
		
		private void view(String frameTitle, String scatPlotTitle){
		
			this.scatPlotTitle = scatPlotTitle;
			view( frameTitle);
		}

	private void view(String frameTitle){
			
		plot = new Plot2DPanel();
		plot.getAxis(0).setLabelFont(PCA2D.fontAxis);
		plot.getAxis(1).setLabelFont(PCA2D.fontAxis);
		addPlotComponents();
			
         // add a legend to the plot
        plot.addLegend("SOUTH");
	        
		plot.setFont(PCA2D.fontLegend);
		plot.plotLegend.setFont(PCA2D.fontLegend);
		
			if (paramNames!=null){
				if (paramUnit!=null){
					plot.setAxisLabels(
						paramNames.getFirst()+"("+paramUnit+")",paramNames.getSecond()+"("+paramUnit+")");
				}else{
					plot.setAxisLabels(paramNames.getFirst(),paramNames.getSecond());
				}
				plot.getAxis(0).setLightLabelAngle(-Math.PI/4.);
				plot.getAxis(0).setLabelPosition(0.5, -0.15);
				plot.getAxis(1).setLightLabelAngle(-Math.PI/4.);
				plot.getAxis(1).setLabelPosition(-0.15, 0.5);
				plot.getAxis(1).setLabelAngle( - Math.PI / 2.0);
			}
		// put the PlotPanel and info in a JFrame, 
        // as JPanels
        JPanel infoP = new JPanel();
        infoP.add(new JLabel( getPCAresults() ));
        
        spFrame = new Plot2DFrame(frameTitle, plot, infoP);
        spFrame.setSize(new Dimension(500, 600));
        // Closing the window disposes the frame, after which isVisible reports false.
        spFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
	
	private void updatePlot(){
		// This drops only the data plots. The legend, axis labels and frame are kept.
		plot.removeAllPlots();
		addPlotComponents();
	}
	
	private void addPlotComponents(){
		
		// This default also applies when viewResults() passes a null title.
		if (scatPlotTitle==null){
			scatPlotTitle="values";
		}
	
		if (highlSampleMembers!=null){
			double[][]highlMembers = new double[highlSampleMembers.size()][2];
			int idx;
			// Rows are removed from the highest index down, which relies on the ascending sort in
			// highlightSampleMembers. Each deletion shrinks X, so going downward keeps the smaller
			// indices still to come pointing at their original rows.
			for (int i=highlSampleMembers.size()-1;i>=0;i--){
				idx= highlSampleMembers.get(i).intValue();
				highlMembers[i] = X[idx];
				X = DoubleArrayFunctions.deleteRows(X, new int[]{idx});
			}
				
			plot.addScatterPlot("highlighted "+scatPlotTitle, scatPlotHighlCol, highlMembers);
		}
		
		// add scatter plot to the plot canvas
		plot.addScatterPlot(scatPlotTitle, scatPlotCol, X);
		if (highlSampleMembers!=null){
			// The deletions above replaced X with a reduced array, so it is rebuilt from XM so
			// that later redraws and the grid extent see every sample.
			X=XM.getArrayCopy();
		}
			 
		// add eigenvectors and eigenvalues as line plots	
		double[] p1 = new double[meanX.length];
		// Each segment runs from the mean along a column of eigenVectors, scaled by its
		// eigenvalue. For example, mean (1,2), eigenvalue 3 and column (0.6,0.8) give the endpoint
		// (2.8,4.4).
		p1[0]=meanX[0]+(eigenValues[0]*eigenVectors[0][0]);
		p1[1]=meanX[1]+(eigenValues[0]*eigenVectors[1][0]);
		double[] p2 = new double[meanX.length];
		p2[0]=meanX[0]+(eigenValues[1]*eigenVectors[0][1]);
		p2[1]=meanX[1]+(eigenValues[1]*eigenVectors[1][1]);
		
		plot.addLinePlot("eigVal1", eVCol1, meanX, p1);
		plot.addLinePlot("eigVal2", eVCol2, meanX, p2);
	}
	
	protected void updateGridExtent(Plot2DPanel plot){
	
		// fix both axes to the data range, rounded to one decimal
        double min = DoubleArray.min(DoubleArray.min(X));
        double max = DoubleArray.max(DoubleArray.max(X));
        
        // The minimum is rounded down and the maximum to the nearest tenth. For example, -1.27
        // becomes -1.3 and 3.46 becomes 3.5. Both axes share these bounds, so they have the same
        // scale.
        min*=10.;
        max*=10.;
        min=Math.floor(min);
        max=Math.floor(max+0.5);
        min/=10.;
        max/=10.;
        
        plot.plotCanvas.setFixedBounds(0, min, max);
        plot.plotCanvas.setFixedBounds(1, min, max);
	}
	
	public void viewResults(String frameTitle, String scatPlotTitle){
		view(frameTitle, scatPlotTitle);
	}
	
	public void viewResults(){
		view(null, null);
	}
	
	/**
	 * Collects the eigenvectors, associates them to the parameters,
	 * and formats the results for display on a panel.
	 */
	public String getPCAresults(){
		String desc = "<html>PCA Results:";
		desc +="<p> Eigenvectors";
		
		String eVS = DoubleArray.toString(eigenVectors);
		eVS = eVS.replaceAll("\n", " ");
		String[] eVectors = eVS.split(" ");
		int i=0;
		for (String s: eVectors){
			// This keeps at most three digits after the decimal point by cutting, not rounding, so
			// "0.70710678" becomes "0.707". A number in E notation is cut in its plain decimal form,
			// so "6.1E-5" becomes "0.000".
			s=plain(s);
			if ((s.indexOf(".")+4)<s.length()){
				s=s.substring(0, s.indexOf(".")+4);
			}
			eVectors[i]=s;
			i++;
		}
		// The tokens come row by row, so tokens 0 and 2 form the first column.
		desc += "  eigVec1: ["+eVectors[0]+","+eVectors[2]+"]";
		desc += "  eigVec2: ["+eVectors[1]+","+eVectors[3]+"]";
		
		String[] eValues = DoubleArray.toString(new double[][]{eigenValues}).split(" ");
		i=0;
		for (String s: eValues){
			s=plain(s);
			if ((s.indexOf(".")+4)<s.length()){
				s=s.substring(0, s.indexOf(".")+4);
			}
			eValues[i]=s;
			i++;
		}
		desc +="<p> Eigenvalues eigVal1="+eValues[0]+" eigVal2="+eValues[1];
		String corr = plain(String.valueOf(eValueRatio));
		if ((corr.indexOf(".")+4)<corr.length()){
			corr=corr.substring(0, corr.indexOf(".")+4);
		}
		desc +=" >> eigValueRatio="+corr;
		if (paramNames!=null){
			desc +="<p> "+paramNames.getFirst()+": "+eValues[0]+"*["+eVectors[0]+","+eVectors[2]+"]";
			desc +=" "+paramNames.getSecond()+": "+eValues[1]+"*["+eVectors[1]+","+eVectors[3]+"]";
		}else{
			desc +="<p> v1: "+eValues[0]+"*["+eVectors[0]+","+eVectors[2]+"]";
			desc +=" v2: "+eValues[1]+"*["+eVectors[1]+","+eVectors[3]+"]";			
		}
		desc +="</html>";
		return desc;
	}
	
	private static String plain(String number){
		return number.contains("E") ? new BigDecimal(number).setScale(3, RoundingMode.DOWN).toPlainString() : number;
	}

	public void print(){

		System.out.println("Eigenvectors:\n"+DoubleArray.toString(eigenVectors));
		System.out.println("Eigenvalues:\n"+DoubleArray.toString(new double[][]{eigenValues}));		
	}
		
	public void setLocationRelativeTo(Component comp){
		spFrame.setLocationRelativeTo(comp);
	}
}
