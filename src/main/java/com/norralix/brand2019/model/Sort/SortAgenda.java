/*
 * Orders agenda items by ascending start time.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.agenda.Agenda;

import java.util.Comparator;

public class SortAgenda implements Comparator<Agenda> {

	@Override
	public int compare(Agenda m1, Agenda m2) {					
		 	int res = m1.getTime_start().compareTo(m2.getTime_start());	
		 	// With equal starts, ids 3 and 5 give -2, so id 3 sorts first.
		 	if(res == 0)res = m1.getId()-m2.getId();	
		 	return res;
	}
}
