/*
 * Three int constants naming video recording quality levels, from low at 0 to high at 2.
 */
package com.zalsaza.live.video;

public class VideoProfile {

	public static final int VideoRecordQualityLow = 0;
	public static final int VideoRecorderMediaQualityMedium = 1;
	public static final int VideoRecorderMediaQualityHigh = 2;
}
