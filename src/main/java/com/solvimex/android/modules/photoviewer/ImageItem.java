package com.solvimex.android.modules.photoviewer;

/**
 * One picture of an album: its id on the server (null for local pictures) and its name, which
 * for local pictures is the file path.
 */
public class ImageItem {
	public String id;
	public String name;

	public ImageItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
