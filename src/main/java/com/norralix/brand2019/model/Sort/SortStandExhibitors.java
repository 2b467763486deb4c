/*
 * Orders exhibitors by stand text, ignoring case and comparing character by character, so "B10"
 * sorts before "B2".
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.exhibitor.Exhibitor;

import java.util.Comparator;

public class SortStandExhibitors implements Comparator<Exhibitor> {

	@Override
	public int compare(Exhibitor s1, Exhibitor s2) {
		return s1.getStand().compareToIgnoreCase(s2.getStand());
	}

}
