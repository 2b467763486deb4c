/*
 * Orders agenda items by ascending start time only, so items with equal starts compare as equal.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.agenda.Agenda;

import java.util.Comparator;

public class SortAgendaDate implements Comparator<Agenda> {

	@Override
	public int compare(Agenda m1, Agenda m2) {					
		 	return m1.getTime_start().compareTo(m2.getTime_start());		 			 
	}
}
