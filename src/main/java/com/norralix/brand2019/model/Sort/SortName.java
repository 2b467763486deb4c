/*
 * Orders attendees by their name_search value, ignoring case. A name that opens with a listed
 * symbol joins that symbol's group, and the groups are ordered by the symbol's array index.
 */
package com.norralix.brand2019.model.Sort;

import android.content.Context;

import com.norralix.brand2019.model.Attendee;

import java.text.Normalizer;
import java.util.Comparator;

public class SortName implements Comparator<Attendee> {


	private Context mContext;
	public SortName(Context context) {
		mContext = context;
	}

	/**
	 * This list has no leading cent sign, so each symbol's index is one lower than in the abstract
	 * and exhibitor sorters.
	 */
	private final String[] specialChars ={"_",">","!","#","$","%","&","(",")","{","}","|","~",":",";","<","=","?","@","*","+",",",".","-","/","'","^", "\t","-"};


	@Override
	public int compare(Attendee s1, Attendee s2) {

		// The name_search strings are compared exactly as returned, with no accent stripping.
		String a = s1.getName_search();
		String b = s2.getName_search();

		int a_special = -1;
		int b_special = -1;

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
