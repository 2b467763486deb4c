/*
 * Orders exhibitors by name, ignoring case and accents. A name that opens with a listed symbol
 * joins that symbol's group, and the groups are ordered by the symbol's array index.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.exhibitor.Exhibitor;

import java.text.Normalizer;
import java.util.Comparator;

public class SortAlphabeticalExhibitors implements Comparator<Exhibitor> {

	private final String[] specialChars ={"¢","_",">","!","#","$","%","&","(",")","{","}","|","~",":",";","<","=","?","@","*","+",",",".","-","/","'","^", "\t","-"};


	@Override
	public int compare(Exhibitor s1, Exhibitor s2) {

		String a = removeDiacriticalMarks(s1.getName());
		String b = removeDiacriticalMarks(s2.getName());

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
			// With different symbols, the higher index sorts first: a at '_' (1) and b at '#' (4)
			// return 3, which puts a after b.
			return b_special - a_special;
		}else if(a_special != -1){
			return 1;
		}else if(b_special != -1) {
			return -1;
		}else {
			return a.compareToIgnoreCase(b);
		}

	}

	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and the regex
	 * strips the marks, so "é" compares as "e".
	 */
	public static String removeDiacriticalMarks(String string) {
		return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
