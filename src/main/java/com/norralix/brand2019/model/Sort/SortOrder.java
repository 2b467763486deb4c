/*
 * Orders attendees by descending order value: 7 and 2 give 2-7 = -5, so 7 comes first.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.model.Attendee;

import java.util.Comparator;

public class SortOrder implements Comparator<Attendee> {
	
	@Override
	public int compare(Attendee o1, Attendee o2) {
		return o2.getOrder()-o1.getOrder();
	}
}
