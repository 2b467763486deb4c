/*
 * Orders attendees by their last_name_search value, ignoring case. A surname that opens with a
 * listed symbol joins that symbol's group, and the groups are ordered by the symbol's array index.
 */
package com.norralix.brand2019.model.Sort;

import android.content.Context;

import com.norralix.brand2019.model.Attendee;

import java.text.Normalizer;
import java.util.Comparator;

public class SortSurname implements Comparator<Attendee> {

	private Context mContext;
	public SortSurname(Context context) {
		mContext = context;
	}
	
	/**
	 * Each symbol's position in this array decides the order between symbol groups; a surname
	 * starting with none of them gets -1.
	 */
	private final String[] specialChars ={"_",">","!","#","$","%","&","(",")","{","}","|","~",":",";","<","=","?","@","*","+",",",".","-","/","'","^", "\t","-"};

	
	@Override
	public int compare(Attendee s1, Attendee s2) {

		String a = s1.getLast_name_search();
		String b = s2.getLast_name_search();
		
		int a_special = -1;
		int b_special = -1;
		
		// The loop keeps the index of the last entry the surname starts with.
		for (int i = 0; i < specialChars.length; i++) {
			if(a.startsWith(specialChars[i])){
				a_special = i;
			}
			if(b.startsWith(specialChars[i])){
				b_special = i;
			}
		}
		
		// names starting with a special character go after plain names
		if(a_special != -1 && a_special == b_special){				
			return a.compareToIgnoreCase(b);							
		}else if(a_special != -1 && b_special != -1){
			// Here '_' is index 0 and '#' is index 3, so a at '_' against b at '#' returns 3 and a
			// sorts after b.
			return b_special - a_special;
		}else if(a_special != -1){
			return 1;
		}else if(b_special != -1) {
			return -1;
		}else {
			return a.compareToIgnoreCase(b);				 
		}		
		
		
	}
	
	public static String removeDiacriticalMarks(String string) {
	    return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
