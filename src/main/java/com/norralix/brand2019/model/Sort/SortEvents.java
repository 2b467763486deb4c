/*
 * Orders events by ascending start date, so the earliest start comes first.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.model.Event;

import java.util.Comparator;

public class SortEvents implements Comparator<Event> {
	
	@Override
	public int compare(Event m1, Event m2) {					
		return m1.getDate_start().compareTo(m2.getDate_start());		 			 
	}
}
