package com.mibedor.wander.dao;

import android.graphics.Matrix;

import java.lang.reflect.Array;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AreaSVGText {
	private String text;
	private float[][] matrixValues;
	private float[] affineMatrix;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float[][] getMatrixValues() {
		return matrixValues;
	}

	public void setMatrixValues(float[][] matrixValues) {
		this.matrixValues = matrixValues;
	}

	@JsonIgnore
	public void setMatrixValues(String affineTransformString){
		// Expects exactly six numbers split on single spaces, for example "1 0 0 1 10 20". Any
		// other count or a non-number leaves matrixValues unchanged.
		if(affineTransformString == null || affineTransformString.equals("")) return;
		String[] stringValues = affineTransformString.split(" ");
		if(stringValues.length!=6) return;
		try{
			float[] affineMatrixArray = new float[6];
			for(int i=0; i<stringValues.length; i++){
				affineMatrixArray[i] = Float.parseFloat(stringValues[i].trim());
			}
			this.setMatrixValues(affineMatrixArray);
		}catch(NumberFormatException e){
			//ignore
		}
	}

	@JsonIgnore
	public void setMatrixValues(float[] affineMatrixArray){
		// The six values a b c d e f are placed column by column into a 2x3 array [[a, c, e], [b,
		// d, f]]. "1 0 0 1 10 20" is then a translation by (10, 20).
		if(affineMatrixArray == null || affineMatrixArray.length != 6) return;
		int[] dimensions = new int[2];
		dimensions[0]=2;
		dimensions[1]=3;
		this.matrixValues = (float[][]) Array.newInstance(float.class, dimensions);
		this.matrixValues[0][0] = affineMatrixArray[0];
		this.matrixValues[1][0] = affineMatrixArray[1];
		this.matrixValues[0][1] = affineMatrixArray[2];
		this.matrixValues[1][1] = affineMatrixArray[3];
		this.matrixValues[0][2] = affineMatrixArray[4];
		this.matrixValues[1][2] = affineMatrixArray[5];		
	}

	/**
	 * Matrix.setValues takes nine row-major values. The two stored rows fill indexes 0 to 5 and
	 * the affine bottom row 0 0 1 is appended. matrixValues must be set.
	 */
	@JsonIgnore
	public Matrix getMatrix(){
		float[] values = new float[9];
		for(int row=0; row<2; row++){
			System.arraycopy(this.matrixValues[row], 0, values, row * 3, 3);
		}
		values[6] = 0f;
		values[7] = 0f;
		values[8] = 1f;
		Matrix matrix = new Matrix();
		matrix.setValues(values);
		return matrix;
	}

	@JsonIgnore
	/**
	 * In affine transform the bottom row of the 3x3 matrix is implied, we can convert a 2x3 matrix into
	 * a flat array of its six values.
	 */
	public float[] getAffineMatrix() {
		// Built once from matrixValues and cached. Later changes to matrixValues do not update it.
		if(this.affineMatrix == null && this.matrixValues!=null){
			//2D graphics usually use affine transformation matrix which is a 3x3 matrix with bottom row as 0, 0, 1
			//the 2x3 matrix is laid out as follows:
			//M = a c e
			//	  b d f
			this.affineMatrix = new float[6];

			this.affineMatrix[0] = this.matrixValues[0][0];
			this.affineMatrix[1] = this.matrixValues[1][0];
			this.affineMatrix[2] = this.matrixValues[0][1];
			this.affineMatrix[3] = this.matrixValues[1][1];
			this.affineMatrix[4] = this.matrixValues[0][2];
			this.affineMatrix[5] = this.matrixValues[1][2];			
		}
		return this.affineMatrix;
	}
}
