/*
 * Orders events by descending start date by swapping the operands, so the latest start comes
 * first.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.model.Event;

import java.util.Comparator;

public class SortEventsReverse implements Comparator<Event> {
	
	@Override
	public int compare(Event m1, Event m2) {					
		return m2.getDate_start().compareTo(m1.getDate_start());		 			 
	}
}
