/*
 * Orders attendees by descending score: scores 80 and 50 give -30, so 80 comes first.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.model.Attendee;

import java.util.Comparator;

public class SortScore implements Comparator<Attendee> {
	
	@Override
	public int compare(Attendee o1, Attendee o2) {
		return o2.getScore()-o1.getScore();
	}
}
