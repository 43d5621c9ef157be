/*
 * Holds one recommendation: id, title, subtitle, image and detailed text, all strings, with a
 * getter and setter each and no logic, so every field is null until it is set.
 */
package com.norlador.entity;

public class RecommendBean {

	private String id;
	private String title;
	private String subtitle;
	private String image;
	private String detailedInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDetailedInfo() {
		return detailedInfo;
	}

	public void setDetailedInfo(String detailedInfo) {
		this.detailedInfo = detailedInfo;
	}
}
