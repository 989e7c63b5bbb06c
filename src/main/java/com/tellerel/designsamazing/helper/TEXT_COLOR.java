/*
 * Defines five package-private color constants with no behavior attached.
 */
package com.tellerel.designsamazing.helper;

enum TEXT_COLOR{
	
	BLUE,
	RED,
	WHITE,
	BLACK,
	BROWN
	
}
