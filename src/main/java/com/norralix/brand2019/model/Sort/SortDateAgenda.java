/*
 * Orders agenda items by ascending date, using the date value's own compareTo ordering.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.agenda.Agenda;

import java.util.Comparator;

public class SortDateAgenda implements Comparator<Agenda> {
	
	@Override
	public int compare(Agenda m1, Agenda m2) {					
		return m1.getDate().compareTo(m2.getDate());		 			 
	}
}
