/*
 * Holds three strings, type, content and AndroidHideContent, each with a getter and setter;
 * nothing is checked or derived, and every field starts null.
 */
package com.norlador.entity;

public class RecommendMoreBean {

	private String type;
	private String content;
	private String AndroidHideContent;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAndroidHideContent() {
		return AndroidHideContent;
	}

	public void setAndroidHideContent(String AndroidHideContent) {
		this.AndroidHideContent = AndroidHideContent;
	}
}
