/*
 * Orders abstracts by stand text, ignoring case and comparing character by character, so "B10"
 * sorts before "B2".
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.abstracts.Abstract;

import java.util.Comparator;

public class SortStandAbstracts implements Comparator<Abstract> {

	@Override
	public int compare(Abstract s1, Abstract s2) {
		return s1.getStand().compareToIgnoreCase(s2.getStand());
	}

}
