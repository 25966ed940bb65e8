/*
 * Plain data subclass of BoxBase; idx is the string that BoxEP sorts entries by.
 */
package com.calvoria.mslict.notibar;

public class BoxIO extends BoxBase
{
	public String me;
	public String idx;
	public int value;
	public int type;
}
