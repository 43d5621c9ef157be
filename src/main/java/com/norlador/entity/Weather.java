/*
 * Holds one weather record as plain strings: a day's forecast together with current temperature,
 * humidity and advice. Values go in and out only through the paired accessors, nothing is
 * validated or parsed, and any field never set stays null.
 */
package com.norlador.entity;

/**
 * 天气实体类
 * 
 * 
 */
public class Weather {

	private String sDay;//日期
	/**
	 * Temperatures are stored as text, so units and format are whatever the caller supplied.
	 */
	private String sTemp;//温度
	private String sWeather;//天气
	private String sWind;//风向
	private String sImgs;//图片URL
	private String sWeek;//星期
	private String sCurTemp;//实时温度
	private String sCurHumidity;//实时湿度
	private String sCurAdvice;//实时建议
	
	
	/**
	 * Accessor names keep the field's lowercase s prefix, so getsDay pairs with sDay.
	 */
	public String getsDay() {
		return sDay;
	}
	public void setsDay(String sDay) {
		this.sDay = sDay;
	}
	public String getsTemp() {
		return sTemp;
	}
	public void setsTemp(String sTemp) {
		this.sTemp = sTemp;
	}
	public String getsWeather() {
		return sWeather;
	}
	public void setsWeather(String sWeather) {
		this.sWeather = sWeather;
	}
	public String getsWind() {
		return sWind;
	}
	public void setsWind(String sWind) {
		this.sWind = sWind;
	}
	public String getsImgs() {
		return sImgs;
	}
	public void setsImgs(String sImgs) {
		this.sImgs = sImgs;
	}
	public String getsWeek() {
		return sWeek;
	}
	public void setsWeek(String sWeek) {
		this.sWeek = sWeek;
	}
	public String getsCurTemp() {
		return sCurTemp;
	}
	public void setsCurTemp(String sCurTemp) {
		this.sCurTemp = sCurTemp;
	}
	public String getsCurHumidity() {
		return sCurHumidity;
	}
	public void setsCurHumidity(String sCurHumidity) {
		this.sCurHumidity = sCurHumidity;
	}
	public String getsCurAdvice() {
		return sCurAdvice;
	}
	public void setsCurAdvice(String sCurAdvice) {
		this.sCurAdvice = sCurAdvice;
	}
	
	
	
}
