/*
 * Holds showType, title and showContent as strings with plain getters and setters; there is no
 * logic, and each field is null until set.
 */
package com.norlador.entity;

public class TicketServiceBean {

	private String showType;
	private String title;
	private String showContent;

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShowContent() {
		return showContent;
	}

	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}
}
