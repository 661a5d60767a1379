/*
 * Holds shared integer constants that mark the start and end of a behavior-info period.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

public class CommonConstant{

	// common int use
	public static final int COMMON_BEHAVIOR_INFO_PEROID_START = 	0;
	public static final int COMMON_BEHAVIOR_INFO_PEROID_END = 		1;
		
}
