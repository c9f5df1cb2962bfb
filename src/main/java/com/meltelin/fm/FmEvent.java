/*
 * Holds one fm module report built by FmManager's native callback: an event type code, plus length
 * entries in values. Its package-private constructor means only classes in this package create it.
 */
package com.meltelin.fm;

public class FmEvent{

	public static final int FM_EVENT_TYPE_SEARCH_BEGIN 	= 1;
	public static final int FM_EVENT_TYPE_SEARCHING 	= 2;
	public static final int FM_EVENT_TYPE_SEARCH_RESULT = 3;
	public static final int FM_EVENT_TYPE_SEARCH_FINISH = 4;
	public static final int FM_EVENT_TYPE_ST_ON 		= 5;
	public static final int FM_EVENT_TYPE_ST_OFF 		= 6;
	
    public int		eventType;
    public int 		length;
    public short[] values;

    FmEvent() {}
}
