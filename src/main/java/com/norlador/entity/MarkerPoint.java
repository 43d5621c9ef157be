/*
 * Holds one sight, filled through the seven-argument constructor; only title, count, photo and
 * info have setters, so x, y and audio are fixed once built and stay 0 or null after the empty
 * constructor. VSightDataManager keys the sights by getTitle.
 */
package com.norlador.entity;

import java.io.Serializable;

/**
 * One sight of the park: its name, its place on the guide map (pixels of man_map.jpg), and the
 * asset names of its album photos, info text and audio.
 */
public class MarkerPoint implements Serializable {

	/**
	 * Serializable version id; it needs changing only when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String count;
	private String photo;
	private String info;
	private String audio;
	private double x;
	private double y;

	public MarkerPoint() {
	}

	public MarkerPoint(String title, double x, double y, String count, String photo, String info, String audio) {
		this.title = title;
		this.x = x;
		this.y = y;
		this.count = count;
		this.photo = photo;
		this.info = info;
		this.audio = audio;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAudio() {
		return audio;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
