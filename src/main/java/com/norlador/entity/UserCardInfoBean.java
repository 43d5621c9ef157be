/*
 * Holds twenty string fields of a user's card, with a getter and setter each and no logic.
 * GaikuoxiangqingActivity fills nine of them from the service's UserCardInfo object and
 * MoreCardDetailActivity fills the same nine from user_card_info; showCard reads only those nine,
 * so on these paths the rest stay null.
 */
package com.norlador.entity;

public class UserCardInfoBean {

	private String appId;
	/**
	 * Both timestamps are shown as text between the validity label and its separator, never
	 * parsed, so any format the source sends appears unchanged.
	 */
	private String begin_timestamp;
	private String brand_name;
	private String code;
	/**
	 * Text; showCard applies it only when it starts with '#'.
	 */
	private String color;
	private String default_detail;
	private String description;
	private String end_timestamp;
	private String getMan;
	private String getSource;
	private String getTime;
	private String id;
	/**
	 * Passed as it is to ImageLoadManager by showCard.
	 */
	private String logo_url;
	private String notice;
	private String scenicSpotId;
	/**
	 * The card's serial number: the confirm call sends it, MoreCardDetailActivity looks the cached
	 * row up by it, and showCard shows it under the card.
	 */
	private String serialNo;
	private String service_phone;
	private String state;
	private String sub_title;
	private String title;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getBegin_timestamp() {
		return begin_timestamp;
	}

	public void setBegin_timestamp(String begin_timestamp) {
		this.begin_timestamp = begin_timestamp;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getDefault_detail() {
		return default_detail;
	}

	public void setDefault_detail(String default_detail) {
		this.default_detail = default_detail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEnd_timestamp() {
		return end_timestamp;
	}

	public void setEnd_timestamp(String end_timestamp) {
		this.end_timestamp = end_timestamp;
	}

	public String getGetMan() {
		return getMan;
	}

	public void setGetMan(String getMan) {
		this.getMan = getMan;
	}

	public String getGetSource() {
		return getSource;
	}

	public void setGetSource(String getSource) {
		this.getSource = getSource;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getScenicSpotId() {
		return scenicSpotId;
	}

	public void setScenicSpotId(String scenicSpotId) {
		this.scenicSpotId = scenicSpotId;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getService_phone() {
		return service_phone;
	}

	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSub_title() {
		return sub_title;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
