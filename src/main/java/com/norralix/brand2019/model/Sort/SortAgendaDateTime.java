/*
 * Orders agenda items by ascending date_time value, using that value's own compareTo ordering.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.agenda.Agenda;

import java.util.Comparator;

public class SortAgendaDateTime implements Comparator<Agenda> {

	@Override
	public int compare(Agenda m1, Agenda m2) {					
		return m1.getDate_time().compareTo(m2.getDate_time());
	}
}
