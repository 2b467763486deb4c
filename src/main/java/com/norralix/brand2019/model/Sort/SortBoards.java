/*
 * Orders boards by descending readed count: readed 5 and 2 give 2-5, so 5 comes first.
 */
package com.norralix.brand2019.model.Sort;

import com.norralix.brand2019.model.Board;

import java.util.Comparator;

public class SortBoards implements Comparator<Board> {
	
	@Override
	public int compare(Board o1, Board o2) {
		return o2.getReaded()-o1.getReaded();
	}
}
