/*
 * Orders photos by descending like count: likes 9 and 4 give -5, so 9 comes first.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.gallery.Photo;

import java.util.Comparator;

public class SortGalleryLikes implements Comparator<Photo> {
	
	@Override
	public int compare(Photo o1, Photo o2) {
		return o2.getLikes()-o1.getLikes();
	}
}
