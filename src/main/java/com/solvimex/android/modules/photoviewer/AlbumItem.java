package com.solvimex.android.modules.photoviewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Instances of this class represent albums. At the client side, this
 * Class is used to store an album data (containing its name and all its images).
 * Usually, AlbumItem objects are stored in an array and used to render the list of
 * albums.
 */
public class AlbumItem {
	public String id;		// Album id
	public String name;		// Album name
	public ArrayList<ImageItem> imageArray;	// Array of images of that album
	
	public AlbumItem(String id, String name)
	{
		this.id = id;
		this.name = name;
		// The list starts empty and is never null, so callers can add to it or iterate it right
		// away.
		imageArray = new ArrayList<ImageItem>();
	}

    public void addImageItem(String id, String name)
    {
        imageArray.add(new ImageItem(id, name));
    }

    // Names starting with "%%%%" are displayed as "Photos"
	public String toString()
	{
		// The null check keeps toString from throwing for albums built without a name.
		if (name != null && name.startsWith("%%%%"))
			return "Photos";
		else
			return name;
	}

    public void sortImages()
    {
        Collections.sort(imageArray, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                // Image ids are compared as integers, not strings, so "10" sorts after "9". Any
                // null or non-numeric id throws NumberFormatException, so call this only when
                // every image has a numeric id.
                return Integer.valueOf(lhs.id).compareTo(Integer.valueOf(rhs.id));
            }
        });
    }

}
