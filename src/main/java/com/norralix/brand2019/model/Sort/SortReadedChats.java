/*
 * Orders attendees by descending noRead value: 6 and 1 give -5, so 6 comes first.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.model.Attendee;

import java.util.Comparator;

public class SortReadedChats implements Comparator<Attendee> {
	
	@Override
	public int compare(Attendee o1, Attendee o2) {
		return o2.getNoRead()-o1.getNoRead();
	}
}
