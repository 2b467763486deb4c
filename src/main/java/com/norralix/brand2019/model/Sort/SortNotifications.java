/*
 * Orders notifications by descending date by comparing the second against the first, so the latest
 * date comes first.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.model.Notification;

import java.util.Comparator;

public class SortNotifications implements Comparator<Notification> {
	
	@Override
	public int compare(Notification m1, Notification m2) {					
		 	return m2.getDate().compareTo(m1.getDate());		 			 
	}
}
