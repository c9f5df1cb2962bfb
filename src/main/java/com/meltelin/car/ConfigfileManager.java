package com.meltelin.car;

import android.content.Context;
import android.util.Log;

/**
 * Wraps native config storage, where every entry is addressed by the ordinal of a CAR_CONFIG_ID
 * constant.
 */
public class ConfigfileManager {
	private static final String TAG = "ConfigfileManager";

	private final Context mContext;
	/**
	 * The ordinal of each constant is the id given to native code. CAR_MACHINE_SN_INFO is 0,
	 * CAR_FACTORY_INFO is 1 and NET_TCP_HOST_INFO is 6. Inserting, removing or reordering an entry
	 * shifts every later id, so stored values would be read under the wrong key. New ids go in by
	 * renaming a CAR_CONFIG_RESERVEDx entry, which keeps every ordinal in place.
	 */
	public static enum CAR_CONFIG_ID {

		CAR_MACHINE_SN_INFO,          	//机器SN码信息
		CAR_FACTORY_INFO,				//厂家,方案信息
		CAR_TYPE_INFO,					//车型信息，品牌，车系，年款等等
		CAR_CONFIG_INFO,				//车机配置信息，如：LCD型号，分辨率等等
		CAR_OBD_INFO,					//OBD信息，如OBD接口，数据解析参数等等
		CAR_CANBUS_INFO,				//CANBUS信息，如CANBUS接口，数据解析参数等
		
		/*start:在此配置主机连接的服务器的IP地址,端口信息，主机上电或者插上网线或者主机连接上无线网络的时候
		 *主机都会连接该服务器并发送该主机的信息
		 **/
		NET_TCP_HOST_INFO,             //TCP服务器地址信息，如服务器的IP地址
		NET_TCP_PORT_INFO,             //TCP服务器端口信息 
		NET_HTTP_HOST_INFO,            //HTTP服务器地址信息，如服务器的IP地址
		NET_HTTP_PORT_INFO,            //HTTP服务器端口信息
		NET_DOMAIN_NAME,               //网域名信息
		/*end*/
		
		/*start:CANBUS键值配置信息*/
		CANBUS_KEYS_ENABLE,            //CANBUS按键是否可用  0代表不用,1代表要用
		CANBUS_KEYS_TYPE_VOL_INC,      //方向盘音量加的键值配置信息
		CANBUS_KEYS_TYPE_VOL_DEC,      //方向盘音量减的键值配置信息
		CANBUS_KEYS_TYPE_MODE,         //方向盘模式键的键值配置信息
		CANBUS_KEYS_TYPE_MUTE,         //方向盘静音键的键值配置信息
		CANBUS_KEYS_TYPE_LEFT,         //方向盘左键的键值配置信息
		CANBUS_KEYS_TYPE_RIGHT,        //方向盘右键的键值配置信息
		CANBUS_KEYS_TYPE_UP,           //方向盘上键的键值配置信息
		CANBUS_KEYS_TYPE_DOWN,         //方向盘下键的键值配置信息
		CANBUS_KEYS_TYPE_TALK,         //方向盘触摸频道按键的键值配置信息
		CANBUS_KEYS_TYPE_TEL_ON,       //方向盘接听电话按键的键值配置信息
		CANBUS_KEYS_TYPE_TEL_OFF,      //方向盘挂机键的键值配置信息
		CANBUS_KEYS_TYPE_BACK,         //方向盘回到功能菜单键的键值配置信息
		CANBUS_KEYS_TYPE_OK,           //方向盘功能菜单确定键的键值配置信息
		CANBUS_KEYS_TYPE_SEEK_INC,     //方向盘搜台+键的键值配置信息
		CANBUS_KEYS_TYPE_SEEK_DEC,     //方向盘搜台-键的键值配置信息
		/*end*/
		
		/*start:AD键值配置信息*/		
		AD_KEYS_ENABLE,                //AD按键是否可用  0代表不用,1代表要用
		AD_KEYS_TYPE_VOL_INC,          //AD按键的音量加键的键值配置信息
		AD_KEYS_TYPE_VOL_DEC,          //AD按键的音量减键的键值配置信息
		AD_KEYS_TYPE_MODE,             //AD按键的模式键的键值配置信息
		AD_KEYS_TYPE_MUTE,             //AD按键的静音键的键值配置信息
		AD_KEYS_TYPE_LEFT,             //AD按键的左键的键值配置信息
		AD_KEYS_TYPE_RIGHT,            //AD按键的右键的键值配置信息
		AD_KEYS_TYPE_UP,               //AD按键的上键的键值配置信息
		AD_KEYS_TYPE_DOWN,             //AD按键的下键的键值配置信息
		AD_KEYS_TYPE_TALK,             //AD按键的触摸频道按键的键值配置信息
		AD_KEYS_TYPE_TEL_ON,           //AD按键的接听电话按键的键值配置信息
		AD_KEYS_TYPE_TEL_OFF,          //AD按键的挂机键的键值配置信息
		AD_KEYS_TYPE_BACK,             //AD按键的回到功能菜单键的键值配置信息
		AD_KEYS_TYPE_OK,               //AD按键的功能菜单确定键的键值配置信息
		AD_KEYS_TYPE_SEEK_INC,         //AD按键的搜台+键的键值配置信息
		AD_KEYS_TYPE_SEEK_DEC,         //AD按键的搜台-键的键值配置信息
		/*end*/
		
		/*start:CANBUS功能配置信息*/
		CANBUS_FUNC_CURRENT_OIL,             //CANBUS功能的当前油耗
		CANBUS_FUNC_AVERAGE_OIL,             //CANBUS功能的平均油耗,L/100KM
		CANBUS_FUNC_LEFT_TEMPERATURE,        //CANBUS功能的左温度,度
		CANBUS_FUNC_RIGHT_TEMPERATURE,       //CANBUS功能的右温度,度
		CANBUS_FUNC_WIND_SPEED,              //CANBUS功能的风速轨道
		CANBUS_FUNC_AIR_SWITCH ,             //CANBUS功能的吹风开关
		CANBUS_FUNC_BLOW_MODE ,              //CANBUS功能的吹风模式,分为自动和手动
		CANBUS_FUNC_CYCLE_MODE ,             //CANBUS功能的循环模式,分为外循环和内循环
		CANBUS_FUNC_DRIVER_NUMBER,           //CANBUS功能的驾驶员
		CANBUS_FUNC_MEDIA_BOX,               //CANBUS功能,有CD盒,并播放相应的盘和曲是显示
		CANBUS_FUNC_AVERAGE_SPEED,           //CANBUS功能的平均车速
		CANBUS_FUNC_CURRENT_DRIVING_TIME,    //CANBUS功能的行车时长
		CANBUS_FUNC_CURRENT_DRIVING_MILES,   //CANBUS功能的行车里程
		CANBUS_FUNC_CONTINUE_DRIVING_MILES,  //CANBUS功能的可续航里程
		CANBUS_FUNC_CAR_DOOR_INFO,           //CANBUS功能,车上个个门是否被打开的信息
		/*end*/
		
		/*start:CANBUS数据上报,显示配置信息*/
		CANBUS_DISPLAY_LEFT_TEMPERATURE,        //CANBUS数据上报的左温度,度
		CANBUS_DISPLAY_AIR_SWITCH ,             //CANBUS数据上报的吹风开关
		CANBUS_DISPLAY_BLOW_HEAD,               //CANBUS数据上报的吹头
		CANBUS_DISPLAY_WIND_SPEED,              //CANBUS数据上报的风速轨道
		CANBUS_DISPLAY_BLOW_MODE ,              //CANBUS数据上报的吹风模式,分为自动和手动
		CANBUS_DISPLAY_RIGHT_TEMPERATURE,       //CANBUS数据上报的右温度,度
		CANBUS_DISPLAY_DRIVER_NUMBER,           //CANBUS数据上报的驾驶员
		CANBUS_DISPLAY_CYCLE_MOD,   //CANBUS数据上报的循环模式
		CANBUS_DISPLAY_BLOW_TAIL,   //CANBUS数据上报的吹尾
		CANBUS_DISPLAY_CAR_DOOR_INFO,           //CANBUS数据上报的车门
		CANBUS_DISPLAY_MEIDBOX_CD,              //CANBUS数据上报的CD盘
		CANBUS_DISPLAY_MEDIABOX_TRACK,          //CANBUS数据上报的轨道		
		CANBUS_DISPLAY_CURRENT_OIL,             //CANBUS数据上报的当前油耗
		CANBUS_DISPLAY_AVERAGE_OIL,             //CANBUS数据上报的平均油耗,L/100KM
		CANBUS_DISPLAY_AVERAGE_SPEED,           //CANBUS数据上报的平均车速
		CANBUS_DISPLAY_CURRENT_DRIVING_TIME,    //CANBUS数据上报的行车时长
		CANBUS_DISPLAY_CURRENT_DRIVING_MILES,   //CANBUS数据上报的行车里程
		CANBUS_DISPLAY_CONTINUE_DRIVING_MILES,  //CANBUS数据上报的可续航里程
		/*end*/
		
		/*start:AD按键转换成Pad上其他App的键值配置信息*/		
		PAD_AD_KEYS_TYPE_VOL_INC,          //PAD AD按键的音量加键的键值配置信息
		PAD_AD_KEYS_TYPE_VOL_DEC,          //PAD AD按键的音量减键的键值配置信息
		PAD_AD_KEYS_TYPE_HOME,             //PAD AD按键的主页键的键值配置信息
		PAD_AD_KEYS_TYPE_BACK,             //PAD AD按键的返回键的键值配置信息
		PAD_AD_KEYS_TYPE_NAVI,             //PAD AD按键的导航键的键值配置信息
		PAD_AD_KEYS_TYPE_AV,               //PAD AD按键的AV键的键值配置信息
		PAD_AD_KEYS_TYPE_TALK,             //PAD AD按键的通话键的键值配置信息
		PAD_AD_KEYS_TYPE_VOICE,            //PAD AD按键的语音键的键值配置信息
		PAD_AD_KEYS_TYPE_LEFT,             //PAD AD按键的左键的键值配置信息
		PAD_AD_KEYS_TYPE_RIGHT,            //PAD AD按键的右键的键值配置信息
		PAD_AD_KEYS_TYPE_EJECT_DVD,        //PAD AD按键的DVD出碟键的键值配置信息
		PAD_AD_KEYS_TYPE_POWER,            //PAD AD按键的电源键的键值配置信息
		PAD_AD_KEYS_TYPE_ENTER,            //PAD AD确认键
		/*end*/
		
		
		/*start:AD按键转换成Pad上其他App的键值映射是否激活*/				
		PAD_AD_KEYS_CHANGE,//PAD AD按键到启动到PAD其他App的键值映射是否激活   0:代表不激活 1:代表激活
		AD_KEYS_CHANGE,//AD按键的键值映射是否激活   0:代表不激活 1:代表激活
		/*end*/
		//canbus  ok长按 定义keycode
		CANBUS_KEYS_TYPE_LONG_OK,
		
		/*start:获取车的配置信息的网址,网址和key(key为默认值)*/
		NET_HTTP_ADDRESS_INFO,             //HTTP获取车信息的网址信息及key
		/*end*/
		
		OBD_INITIAL_FLAG,    //首次初始化OBD信息标志    0:代表未初始化    1:代表已初始化
		
		
		/*start:车机信息数据:车机的型号,并与服务器通讯*/
		CAR_CONFIG_CAR_TYPE,    //车机的型号  KW_LL_V1  Fxx_LL_V1
		CAR_CONFIG_CAR_DESCRIPTION,   //车机的描述  
		CAR_CONFIG_PHONE_NUMBER,       //车机的电话号码   
		
		/* start:预留未用,用于后期有新需求是可以直接加上去*/
		PAD_AD_KEYS_TYPE_RESERVED1,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED2,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED3,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED4,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED5,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED6,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED7,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED8,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED9,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED10,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED11,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED12,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED13,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED14,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED15,  //预留的键映射
		PAD_AD_KEYS_TYPE_RESERVED16,  //预留的键映射
		CAR_CANBUS_KEYS_TYPE_RESERVED1,  //预留的键映射
		CAR_CANBUS_KEYS_TYPE_RESERVED2,  //预留的键映射
		CAR_CANBUS_KEYS_TYPE_RESERVED3,  //预留的键映射
		CAR_CANBUS_KEYS_TYPE_RESERVED4,  //预留的键映射
		CAR_CANBUS_KEYS_TYPE_RESERVED5,  //预留的键映射
		CAR_CANBUS_KEYS_TYPE_RESERVED6,  //预留的键映射
		CAR_CANBUS_KEYS_TYPE_RESERVED7,  //预留的键映射
		CAR_CANBUS_KEYS_TYPE_RESERVED8,  //预留的键映射
		CAR_AD_KEYS_TYPE_RESERVED1,  //预留的键映射
		CAR_AD_KEYS_TYPE_RESERVED2,  //预留的键映射
		CAR_AD_KEYS_TYPE_RESERVED3,  //预留的键映射
		CAR_AD_KEYS_TYPE_RESERVED4,  //预留的键映射
		CAR_AD_KEYS_TYPE_RESERVED5,  //预留的键映射
		CAR_AD_KEYS_TYPE_RESERVED6,  //预留的键映射
		CAR_AD_KEYS_TYPE_RESERVED7,  //预留的键映射
		CAR_AD_KEYS_TYPE_RESERVED8,  //预留的键映射
		
		CAR_AD_KEYS_PULL_UP_ENABLE,  //						0：无AD键拉高   1：有AD键拉高
		CAR_CONFIG_FLASH_SIZE,        //flash的大小  2M 4M 16M 32M  64M 128M  256M
		CAR_CONFIG_ORIGINAL_AMPLIFIER,      //原车是否带功放      0：无功放   1：有功放
		CAR_CONFIG_ASP_DEFAULT_VALUE,   //设置默认的声音值.空调 雷达
		CAR_CONFIG_ORIGINAL_SCREEN,   //原车是否外界屏幕  无   YES    原车不带屏幕，触摸屏成为原车屏配件
		OBD_SET_CAR_TYPE_FLAG,    //首次设置汽车型号标志    0:代表未设置    1:代表已设置
		
		CAR_CONFIG_DVD_ENABLE,   //DVD状态标志    0:代表无    1:代表有
		CAR_CONFIG_CALIBRATION_TYPE,   //校准类型    1:添加触摸屏翻转功能 2://UI上加了解析图
		CAR_CONFIG_RADAR_REARVIEW,   //复杂雷达倒车功能	   1:支持倒车到时的UI效果
		CAR_CONFIG_LAUNCHER_INDEX,   //设置主界面加载顺序
		
        
        /***********************************
        *要想添加配置ID,只需以下面的CAR_CONFIG_RESERVEDX在此处加
	     ***********************************/
	    CAR_CONFIG_RESERVED1,  //预留的配置ID
        CAR_CONFIG_RESERVED2,  //预留的配置ID
        CAR_CONFIG_RESERVED3,  //预留的配置ID
        CAR_CONFIG_RESERVED4,  //预留的配置ID
        CAR_CONFIG_RESERVED5,  //预留的配置ID
        CAR_CONFIG_RESERVED6,  //预留的配置ID
        CAR_CONFIG_RESERVED7,  //预留的配置ID
        CAR_CONFIG_RESERVED8,  //预留的配置ID
        CAR_CONFIG_RESERVED9,  //预留的配置ID
        CAR_CONFIG_RESERVED10,  //预留的配置ID
        CAR_CONFIG_RESERVED11,  //预留的配置ID
        CAR_CONFIG_RESERVED12,  //预留的配置ID
        CAR_CONFIG_RESERVED13,  //预留的配置ID
        CAR_CONFIG_RESERVED14,  //预留的配置ID
        CAR_CONFIG_RESERVED15,  //预留的配置ID
        CAR_CONFIG_RESERVED16,  //预留的配置ID
        CAR_CONFIG_RESERVED17,  //预留的配置ID
        CAR_CONFIG_RESERVED18,  //预留的配置ID
        CAR_CONFIG_RESERVED19,  //预留的配置ID
        CAR_CONFIG_RESERVED20,  //预留的配置ID
        CAR_CONFIG_RESERVED21,  //预留的配置ID
        CAR_CONFIG_RESERVED22,  //预留的配置ID
        CAR_CONFIG_RESERVED23,  //预留的配置ID
        CAR_CONFIG_RESERVED24,  //预留的配置ID
        CAR_CONFIG_RESERVED25,  //预留的配置ID
        CAR_CONFIG_RESERVED26,  //预留的配置ID
        CAR_CONFIG_RESERVED27,  //预留的配置ID
        CAR_CONFIG_RESERVED28,  //预留的配置ID
        CAR_CONFIG_RESERVED29,  //预留的配置ID
        CAR_CONFIG_RESERVED30,  //预留的配置ID
		/**
		 * Must stay last. Its ordinal equals the number of real ids and serves as the exclusive
		 * upper bound in getConfigValue and setConfigValue.
		 */
		CAR_CONFIG_ID_MAX
	}
	
	public ConfigfileManager(Context context) {
		 mContext = context;
	}
	
	/**
	 * Values must be shorter than this, as checked in setConfigValue. A 37-char string is stored
	 * and a 38-char one is refused. The limit counts Java chars, not encoded bytes.
	 */
	private static final int CONFIG_VALUE_MAX_LEN = 38;
    /**
     * No range or length check happens here. The public callers run those checks before
     * delegating.
     */
    private void setConfigfile(int id, String value) {
        native_set_configfile(id, value);
    }

    private String getConfigfile(int id) {
        return native_get_configfile(id);
    }
    
    /**
     * setConfigValue never calls this, so any flush has to be requested separately after writing.
     */
    public void configfileFlush() {
        native_configfile_flush();
    } 

    public void callbackfunction() {
        
    }
    private static native void native_set_configfile(int id, String value);
    private static native String native_get_configfile(int id);
    private static native void native_configfile_flush();
    
    /** The SNString of machine. */
    public String getMachineSNInfo() {
    	String SNInfo = null;
        // Every getter logs the value it read at debug level, including the SN and the server
        // addresses.
        SNInfo = getConfigfile(CAR_CONFIG_ID.CAR_MACHINE_SN_INFO.ordinal());
        Log.d(TAG, "################################# machineSNInfo = " + SNInfo);
        return SNInfo;
    }
    
    /**The factory info of car.*/
    public String getCarFactoryInfo() {
    	String carFactoryInfo = null;
        carFactoryInfo = getConfigfile(CAR_CONFIG_ID.CAR_FACTORY_INFO.ordinal());
        Log.d(TAG, "################################# carFactoryInfo = " + carFactoryInfo);
        return carFactoryInfo;
    }
    
    /** The type info.(such as "MG_MG7_2012")*/
    public String getCarTypeInfo() {
    	String carTypeInfo = null;
        carTypeInfo = getConfigfile(CAR_CONFIG_ID.CAR_TYPE_INFO.ordinal());
        Log.d(TAG, "################################# carTypeInfo = " + carTypeInfo);
        return carTypeInfo;
    }
    
    /**The car config info. such as "CAR_CONFIG_E"/"CAR_CONFIG_F1"/"CAR_CONFIG_F2"/"CAR_CONFIG_D1"/"CAR_CONFIG_D2"*/
    public String getCarConfigInfo() {
    	String carConfigInfo = null;
        carConfigInfo = getConfigfile(CAR_CONFIG_ID.CAR_CONFIG_INFO.ordinal());
        Log.d(TAG, "################################# carConfigInfo = " + carConfigInfo);
        return carConfigInfo;
    }
    
    /**The car obd info. such as "OBD_UART1"/"OBD_UART2"*/
    public String getCarObdInfo() {
    	String carObdInfo = null;
        carObdInfo = getConfigfile(CAR_CONFIG_ID.CAR_OBD_INFO.ordinal());
        Log.d(TAG, "################################# carObdInfo = " + carObdInfo);
        return carObdInfo;
    }
    
    /**The car canbus info. such as "CANBUS_UART1"*/
    public String getCarCanbusInfo() {
    	String carCanbusInfo = null;
        carCanbusInfo = getConfigfile(CAR_CONFIG_ID.CAR_CANBUS_INFO.ordinal());
        Log.d(TAG, "################################# carCanbusInfo = " + carCanbusInfo);
        return carCanbusInfo;
    }
    
    
    /**The TCP host info  such as "127.0.0.1"*/
    public String getTcpHostInfo() {
    	String tcpHostInfo = null;
        tcpHostInfo = getConfigfile(CAR_CONFIG_ID.NET_TCP_HOST_INFO.ordinal());
        Log.d(TAG, "################################# tcpHostInfo = " + tcpHostInfo);
        return tcpHostInfo;
    }
    
    /**The TCP port info,get port from that.*/
    public String getTcpPortInfo() {
    	String tcpPortInfo = null;
        tcpPortInfo = getConfigfile(CAR_CONFIG_ID.NET_TCP_PORT_INFO.ordinal());
        Log.d(TAG, "################################# tcpPortInfo = " + tcpPortInfo);
        return tcpPortInfo;
    }
    
    /**The HTTP host info  such as "127.0.0.1"*/
    public String getHttpHostInfo() {
    	String httpHostInfo = null;
        httpHostInfo = getConfigfile(CAR_CONFIG_ID.NET_HTTP_HOST_INFO.ordinal());
        Log.d(TAG, "################################# httpHostInfo = " + httpHostInfo);
        return httpHostInfo;
    }
    
    /**The HTTP port info,get port from that.*/
    public String getHttpPortInfo() {
    	String httpPortInfo = null;
        httpPortInfo = getConfigfile(CAR_CONFIG_ID.NET_HTTP_PORT_INFO.ordinal());
        Log.d(TAG, "################################# httpPortInfo = " + httpPortInfo);
        return httpPortInfo;
        
    }
    
    /**
     * you can get configvalue that you send some argument(id) to this method
     * @param id
     * @return
     */
    public String getConfigValue(CAR_CONFIG_ID id) {
    	String values = null;
    	// A null id throws NullPointerException here, before the range check is reached.
    	int apiId=id.ordinal();
    	Log.d(TAG, "################################# getConfigValue id = " + id +"index="+apiId);
    	// Ordinals are never negative, so only CAR_CONFIG_ID_MAX fails this test. Every other
    	// constant, reserved ones included, is read.
    	if (apiId >= CAR_CONFIG_ID.CAR_MACHINE_SN_INFO.ordinal() && apiId < CAR_CONFIG_ID.CAR_CONFIG_ID_MAX.ordinal()) {
    		values = getConfigfile(apiId);
    	} else {
    		// CAR_CONFIG_ID_MAX gives null, the same as an entry with no value stored. A caller
    		// cannot tell these two cases apart.
    		return null;
    	}
    	return values;
    }
    
    /**
     * you can set configvalue by send some argument(id) to this method 
     * @param id
     * @param value
     */
    public void setConfigValue(CAR_CONFIG_ID id, String value) {
    	int apiId=id.ordinal();
    	// CAR_CONFIG_ID_MAX is ignored silently, and nothing is logged for it.
    	if (apiId >= CAR_CONFIG_ID.CAR_MACHINE_SN_INFO.ordinal() && apiId < CAR_CONFIG_ID.CAR_CONFIG_ID_MAX.ordinal()) {
    		// Null, and anything 38 chars or longer, is refused. The caller gets no exception or
    		// return value, only the log line below. An empty string passes and is written.
    		if (value != null && value.length() < CONFIG_VALUE_MAX_LEN) {
    			setConfigfile(apiId, value);
    		} else {
    			// This is the only trace of a rejected write.
    			Log.d(TAG, "#################################setConfigValue value is null or value's length is more than " + CONFIG_VALUE_MAX_LEN + "!!!!!!!!");
    		}
    	}
    	
    }
    
    
    /**
     * 用于执行系统命令，只能获取到该指令执行的返回值,不能获取到控制信息
     * 
     * @param command
     * @return 返回该指令执行的返回值
     */
    public static int execSystemCommand(String command) {
    	return native_execSystemCommand(command);
    }
    private static native int native_execSystemCommand(String command);
    
}
