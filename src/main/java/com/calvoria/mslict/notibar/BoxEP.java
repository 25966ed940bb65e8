/*
 * Box holding a list of BoxIO entries kept sorted by idx when added through AddIO.
 */
package com.calvoria.mslict.notibar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BoxEP extends BoxBase
{
	public ArrayList< BoxIO > ioList;
	public void AddIO(BoxIO io) { //用这个方法将自动排序
		Comparator< BoxIO > c =new Comparator<BoxIO>() { //将按idx生序排列
			@Override
			public int compare(BoxIO o1, BoxIO o2) {
				return o1.idx.compareTo( o2.idx );
			}
		};
		if ( ioList == null ) {
			ioList = new ArrayList<>();
		}
		ioList.add( io );
		// Re-sorts the whole list on every add, and idx compares as text, so "10" sorts before
		// "9".
		Collections.sort( ioList, c ); //自动排序
	}
}
