/*
 * Empty subclass of BoxBase that adds no fields or behaviour.
 */
package com.calvoria.mslict.notibar;

public class BoxAI extends BoxBase
{
}
