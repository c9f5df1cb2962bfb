/*
 * Holds the integer codes that callers pass as messages and values, and two static helpers that
 * hand a code, plus either an int or a string, straight to native socket-send functions and return
 * their boolean outcome. The helpers keep no state, check no arguments and do no conversion, so
 * the native side alone decides what a code means and whether sending succeeded.
 */
package com.meltelin.car;

public class AppSendMsg {

/**
 * Codes 1 to 49 are distinct within this block, so a new code appended after 49 keeps each value
 * unique.
 */
public final static int GPS_AUDIO            = 1;
public final static int MODEM_AUDIO          = 2;
public final static int BT_PHONE_AUDIO       = 3;
public final static int ARM_ENTERTAINMENT_AUDIO = 4;
public final static int BT_ENTERTAINMENT_AUDIO   = 5;
public final static int  DVD_AUDIO            = 6;
public final static int  AUX_AUDIO            = 7;
public final static int  FM_AUDIO             = 8;
public final static int TIP_AUDIO             = 9;
public final static int  WARNING_AUDIO        = 10;
public final static int  BUZZER_AUDIO         = 11;

public final static int  TIME_SYNC            = 12;
public final static int ANDROID_UPGRADE 		  = 13;
public final static int MCU_UPGRADE 		  = 14;
public final static int SOS_SET               = 15;
public final static int  BROADCAST_SETUP      = 16;
public final static int  VOLUME_SET           = 17;
public final static int  BKGROUND_SMS         = 18;
public final static int  BKGROUND_PHONE       = 19;
public final static int  DATE_SET             = 20;
public final static int MICROPHONE_MUTE 		  = 21;
public final static int  MICROPHONE_3G 		  = 22;
public final static int  MICROPHONE_BT 		  = 23;

public final static int AUDIO_MUTE       = 24;
public final static int AUDIO_CANCEL_MUTE     = 25;
public final static int MCU_REBOOT_ARM        = 26;
public final static int MICROPHONE_ARM         = 27;

public final static int RECORDER_AUDIO_MUTE   = 28;
public final static int RECORDER_AUDIO_CANCEL_MUTE = 29;
public final static int GPS_INFO        = 30;
public final static int BUTTON_BUZZER        = 31;
public final static int REQUEST_MCUSERVER_RESET        = 32;
public final static int MCUSERVER_RESET_REPORT        = 33;
public final static int TOUCH_BUZZER        = 34;
public final static int SOUND_MODE        = 35;
public final static int BASS_OUTPUT        = 36;
public final static int BT_SWITCH        = 37;
public final static int KEY_SET_MUTE        = 38;
public final static int BOOT_VOLUME_SET        = 39;
public final static int CALL_MODEM_OK	 = 40;
public final static int FAN_SWITCH 		 =41;
public final static int SEND_BROADCAST 		 =42;
public final static int IMEI_STRING 		 =43;
public final static int MCU_RESET_ARM 		 =44;
public final static int GPS_TEST_RESULT 		 =45;
public final static int FM_FREQUENCY_TEST 		 =46;
public final static int AM_FREQUENCY_TEST 		 =47;
public final static int MODEM_CALL_TEST_RESULT 		 =48;     
public final static int  DVR_DATA_T0_MCU      = 49;
       
/**
 * These groups reuse small numbers across groups: START, GPS_AUDIO, SOUND_STANDARD and
 * BASS_CLASS_NOE all equal 1. A bare value therefore can't say which group it came from.
 */
public final static int CLOSE                = 0;				
public final static int START                = 1;

public final static int SOUND_STANDARD       = 1;
public final static int SOUND_ROCK           = 2;
public final static int SOUND_CLASSIC        = 3;
public final static int SOUND_POPULAR        = 4;
public final static int SOUND_JAZZ           = 5;

/*bass result  is set by user*/

public final static int BASS_CLASS_NOE       = 1;
public final static int BASS_CLASS_TWO       = 2;
public final static int BASS_CLASS_THREE     = 3;
public final static int BASS_CLASS_FOUR      = 4;
public final static int BASS_CLASS_FIVE      = 5;


    /**
     * Returns the native result unchanged, with no range check on msg or reserve, so an unknown
     * code still reaches the native side.
     */
    public static boolean MCUSendCommand(int msg, int reserve){
        return native_socket_send_message(msg, reserve);
    }
    
    /**
     * The int pair and the string go to the native call as given, and a null string isn't rejected
     * here.
     */
    public static boolean MCUSendSyncInfo(int msg,int type,String time){
    	return native_socket_send_string(msg,type,time);
    	
    }
    /**
     * Native methods need their implementing library loaded before the first call, or Java throws
     * UnsatisfiedLinkError.
     */
    private static native boolean native_socket_send_string(int msg, int type,String time);
    private static native boolean native_socket_send_message(int msg, int reserve);
}
