/*
 * Holds a pair of image and caption entries, mImage0 with mText0 and mImage1 with mText1; images
 * are kept as int values and texts as strings, with plain getters and setters and no checks.
 */
package com.norlador.entity;

public class CharacteristicPlantBean {

	private int mImage0;
	private String mText0;
	private int mImage1;
	private String mText1;

	public int getmImage0() {
		return mImage0;
	}

	public void setmImage0(int mImage0) {
		this.mImage0 = mImage0;
	}

	public String getmText0() {
		return mText0;
	}

	public void setmText0(String mText0) {
		this.mText0 = mText0;
	}

	public int getmImage1() {
		return mImage1;
	}

	public void setmImage1(int mImage1) {
		this.mImage1 = mImage1;
	}

	public String getmText1() {
		return mText1;
	}

	public void setmText1(String mText1) {
		this.mText1 = mText1;
	}
}
