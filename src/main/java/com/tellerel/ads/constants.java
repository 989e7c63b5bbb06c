/*
 * Holds mutable static click counters and limits as class-wide fields.
 */
package com.tellerel.ads;

public class constants {
	public static int photos_clicked=0;
	public static int photos_clicks_max=12;

	public static int ads_swap=1;
}
