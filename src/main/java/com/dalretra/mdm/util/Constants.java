/*
 * Central holder of app-wide constants: message what codes, request codes, Bundle and preference
 * key names, resource type names, animation and share codes, and configuration values. Static
 * finals with literal values are compile-time constants that javac copies into callers, so
 * changing one means recompiling every class that uses it. Values from PropertiesUtil.readValue
 * are read once, when the class is initialised, and an exception there fails that initialisation.
 * Static field initializers and the static block run in textual order, and the date fields,
 * ASSESTS_BASE_URL and JS_OBJECT_PREFIX depend on that order. Several public static fields are not
 * final and act as shared mutable state.
 */
package com.dalretra.mdm.util;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Calendar;

public final class Constants {

    /**
     * A compile-time constant, so an if on IS_DEBUG is a constant condition in the class that uses
     * it; DEBUG_MODE further down is a separate string read from the properties file at run time.
     */
    public static final boolean IS_DEBUG = true;

    public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";

    public static final boolean NOTIFICATION_SOUND = false;

    public static final String NOTIFICATION_FLAG = "notification_start";

    /**
     * DIALOG_TYPE, TYPE_INT and SCANNER_TYPE all hold "type", so if two of them are put into the
     * same Bundle or Intent, the second overwrites the first.
     */
    public static final String DIALOG_TYPE = "type";

    public static final int TIME_PICKER_DIALOG = 2;

    public static final String DIALOG_MSG = "message";

    public static final String DIALOG_DURATION = "duration";

    /**
     * The bounce settings are the strings "0" or "1", so values that come from elsewhere must be
     * compared with equals; ENABLE_HEADER_FOOTER_BOUNCE is an int instead.
     */
    public static final String ENABLE_WINDOW_BOUNCE = "1";

    public static final String ENABLE_HEADER_BOUNCE = "0";

    public static final String ENABLE_FOOTER_BOUNCE = "1";

    public static final String ENABLE_NOTIFY_BOUNCE_EVENT = "1";

    public static final String NOTIFY_HEADER_BOUNCE_EVENT = "0";

    public static final String NOTIFY_FOOTER_BOUNCE_EVENT = "1";

    public static final String HEADER_WEBVIEW_TYPE = "1";

    public static final String FOOTER_WEBVIEW_TYPE = "2";

    public static final String MAIN_WEBVIEW_TYPE = "0";

    public static final int ENABLE_HEADER_FOOTER_BOUNCE = 3;

    /**
     * Each value is an Android resource type name, the same word used in R.anim, R.color and the
     * like; MENU_RESROUCE keeps its spelling, so code must refer to it by that name.
     */
    public static final String ANIM_RESOURCE = "anim";
    public static final String COLOR_RESOURCE = "color";
    public static final String DRAWABLE_RESOURCE = "drawable";
    public static final String DIMEN_RESOURCE = "dimen";
    public static final String ID_RESOURCE = "id";
    public static final String LAYOUT_RESOURCE = "layout";
    public static final String MENU_RESROUCE = "menu";
    public static final String RAW_RESOURCE = "raw";
    public static final String STRING_RESOURCE = "string";
    public static final String STYLEABLE_RESOURCE = "styleable";
    public static final String XML_RESOURCE = "xml";

    /**
     * -1 marks the error state and 1 availability; NOT_FOUND further down is also -1, so a bare -1
     * does not say which of the two was meant.
     */
    public static final int NETWORK_ERROR_STATUS = -1;
    public static final int NETWORK_AVAILABLE_STATUS = 1;
    public static final String NETWORK_NOT_AVAILABLE = "没有网络连接";

    public static final int COMPRESS_LEVEL = 25;

    /**
     * The compiler folds 60 * 1000 to 60000, and callers see that literal.
     */
    public static final int POOL_TIME = 60 * 1000;

    public static final String USER_TOKEN = "userToken";

    public static final String USER_FILE = "user";

    public static final String DATA_FOLDER_NAME = "lingshi";

    public static final int NOT_FOUND = -1;

    public static final String ERROR_WINDOW_NAME = "root_error";

    public static final String ROOT_WINDOW_NAME = "root";

    public static final String CONFIG_NAME = "config.properties";



    public static final String INCOMING_NUMBER = "incomingNumber";
    public static final String OUTGOING_NUMBER = "outgoingNumber";



    public static final String INVOKE_MDM_URL = "url";

    public static final int ARRAY_SINGLE_ELEMENT = 1;
    public static final int KEY_FLAG_BACK = 1;
    public static final int KEY_FLAG_MENU = 2;
    public static final int KEY_FLAG_NONE = 0;

    /**
     * These readValue calls run during class initialisation. The fields are not compile-time
     * constants, so other classes read them from here at run time. The first use that initialises
     * Constants runs every such call, while reads of literal constants are inlined and do not
     * initialise the class.
     */
    public static final String CHINA_MOBILE_PAY_APPID = PropertiesUtil.readValue("china_mobile_pay_appid");
    public static final String CHINA_MOBILE_PAY_APPKEY = PropertiesUtil.readValue("china_mobile_pay_appkey");

    public static final String TECENT_ACCESS_URL = "http://open.t.qq.com/cgi-bin/access_token";
    public static final String TECENT_AUTHORIZE_URL = "http://open.t.qq.com/cgi-bin/authorize";
    public static final String TECENT_OAUTH_CALLBACK_URL = "x-oauthflow://callback";

    public static final String TECENT_CONSUMER_KEY = PropertiesUtil.readValue("tecent_consumer_key");
    public static final String TECENT_CONSUMER_SECRET = PropertiesUtil.readValue("tecent_consumer_secret");
    public static final String TECENT_ENCODING = "UTF-8";
    public static final String TECENT_REQUEST_URL = "http://open.t.qq.com/cgi-bin/request_token";

    /**
     * Not final: any class can reassign umeng_tecent_appkey, ument_appkey or umeng_weixin_appkey
     * at run time, and the change is shared through the one static field.
     */
    public static String umeng_tecent_appkey = PropertiesUtil.readValue("umeng_tecent_appkey");



    /**
     * One Calendar snapshot, taken when the class is initialised. YEAR through MINUTE are copied
     * from it once, so they keep that load time and do not advance on their own.
     */
    private static final Calendar CALENDAR_INSTANCE = Calendar.getInstance();
    /**
     * These = 0 initializers run before the static block further down, which then overwrites them.
     * If the block were moved above these lines, these zeros would overwrite the calendar values
     * instead.
     */
    public static int DAY_OF_MONTH = 0;
    public static int HOUR_OF_DAY = 0;
    public static int KEY_FLAG = 0;
    public static int MINUTE = 0;
    public static int MONTH = 0;
    public static final String PUSH_SERVICE_URL = PropertiesUtil.readValue("push_service_url");
    public static int YEAR = 0;
    public static final String C_ID = PropertiesUtil.readValue("c_id");
    public static String ument_appkey = PropertiesUtil.readValue("umeng_appkey");
    public static String umeng_weixin_appkey = PropertiesUtil.readValue("umeng_weixin_appkey");
    /**
     * Unlike the readValue fields, uppay_key and the other module_* keys further down are literal
     * names, not values taken from the properties file.
     */
    public static final String uppay_key = "module_uppay_key";
    public static final String WWW_DIRECTORY = PropertiesUtil.readValue("www_directory");

    /**
     * Works only because WWW_DIRECTORY is declared above and so is already set. The result is the
     * file scheme, then the configured directory, then "www/". If readValue gave null, the
     * concatenation would insert the text "null".
     */
    public static final String ASSESTS_BASE_URL = "file://" + WWW_DIRECTORY + "www/";

    public static final String DEBUG_MODE = PropertiesUtil.readValue("debug_mode");

    /**
     * Every caller shares these instances, and
     * LayoutParams fields are mutable, so a change to one affects every view using it.
     */
    public static final RelativeLayout.LayoutParams RELATIVE_FULL_SCREEN_PARAMS = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    public static final LinearLayout.LayoutParams LINEAR_FULL_SCREEN_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    public static final LinearLayout.LayoutParams LINEAR_WRAP_SCREEN_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    public static final String ASSEST_DIRECTORY = "/android_asset/";

    public static final String LOCAL_PIC_PREFIX = "file:///";

    public static final String HTTP_PROTOCOL = "http://";

    public static final String BAIDU_MAP_KEY = "module_baidu_map_key";
    public static final String BAIDU_LOC_KEY = "module_baidu_loc_key";

    public static final int BAIDUMAP_CENTER_OVERLAYL_LEVEL = 0;

    public static final int BAIDUMAP_OTHER_OVERLAY_LEVEL = 1;



    /**
     * Held as the string "404", not an int, so comparing it with an int status needs
     * String.valueOf or parsing.
     */
    public static final String NO_NET_ERROR_CODE = "404";




    public static final String SDCARD_DIRECTORY = "/sdcard/";

    public static final String TEMP_FILE_DIR = "/examplecorp/temp/";

    public static final int VIDEO_RECORDING = 0x1000;

    public static final String PLAYER_PLAY_URL = "player_url";
    public static final String PLAYER_FULL_SCREEN = "player_fullscreen";
    public static final String PLAYER_CURRENT_TIME = "current_time";
    public static final String PLAYER_VIDEO_PERCENT = "video_percent";
    public static final String PLAYER_DISPLAY_MODE_KEY = "play_display_mode";
    public static final int PLAYER_BACK_KEY_PROGRESSED = 8;
    /**
     * Player state texts are literals here rather than Android string resources, so they do not
     * change with the device locale.
     */
    public static final String STR_BUFFERING = "缓冲中";
    public static final String STR_PLAYING = "播放中";
    public static final String STR_COMPLETE = "播放结束";
    public static final String STR_PAUSED = "播放暂停";
    public static final String STR_STOPED = "播放停止";
    public static final String STR_NO_PLAY_URL = "缺少播放地址";
    public static final String STR_PREPARE = "正在获取媒体信息";
    public static final String STR_ERROR = "播放出错";

    public static final String TYPE_INT = "type";

    public static final String BACKGROUND_TAG = "background";

    public static final String NORMAL_TAG = "normal";


    /**
     * Share codes are spread through the file: XINLANG_SHARE 1, TECENT_SHARE 2, SMS_SHARE 3,
     * LOAD_WEIBO_SHARE 5 and LOAD_QQWEIBO_SHARE 9; a new code handled in the same switch must
     * avoid these values.
     */
    public static final int SMS_SHARE = 3;

    public static final int LOAD_WEIBO_SHARE = 5;

    public static final int LOAD_QQWEIBO_SHARE = 9;

    /**
     * DATE_PICKER_DIALOG (1) and TIME_PICKER_DIALOG (2) differ, so both can be case labels in one
     * switch.
     */
    public static final int DATE_PICKER_DIALOG = 1;

    public static final int CLOSE_MDM_MESSAGE = 4;


    /**
     * Message codes repeat across groups: OPEN_SLIBING_MESSAGE and OPEN_DIALOG_MESSAGE are 1,
     * OPEN_POPOVER_MESSAGE and CLOSE_DIALOG_MESSAGE are 2, PRELOAD_HTML_MESSAGE and
     * EVALUATE_WINDOW_JS_MESSAGE are 3, CLOSE_MDM_MESSAGE and CLOSE_POPOVER_MESSAGE are 4, and
     * TOAST_INFO and UPDATE_POPOVER_POSITION_MESSAGE are 6. Equal values cannot both be case
     * labels in one switch, so each pair must be handled by different handlers.
     */
    public static final int OPEN_WINDOW_MESSAGE = 0;
    public static final int OPEN_SLIBING_MESSAGE = 1;

    public static final int PRELOAD_HTML_MESSAGE = 3;
    public static final int OPEN_DIALOG_MESSAGE = 1;
    public static final int ALERT_DIALOG_MEESAGE = 7;
    public static final int TOAST_INFO = 6;
    public static final int EVALUATE_POPOVER_JS_MESSAGE = 5;


    /**
     * Request codes 1 to 4 here and INSTALL_APK_CODE 5 further down are all different, so
     * onActivityResult can tell each result apart by requestCode.
     */
    public static final int OPEN_CAMERA_REQUEST_CODE = 1;

    public static final int OPEN_SCANNER_REQUEST_CODE = 0X2;

    public static final int OPEN_VIDEO_REQUEST_CODE = 3;

    public static final int OPEN_AUDIO_REQUEST_CODE = 4;

    public static final String SCANNER_TYPE = "type";
    public static final String SCANNER_CODE = "code";


    public static final String FIRST_RUN_kEY = "firstRun";


    public static final String QQ_SHARE_TYPE = "2";

    public static final int OPEN_POPOVER_MESSAGE = 2;

    /**
     * A blank final: Java requires it to be assigned exactly once, and the static block does this.
     * It must be assigned there before JS_OBJECT_PREFIX reads it.
     */
    public static final String OBJECT_PREFIX;

    public static final String JS_OBJECT_PREFIX;

    public static final String WEIBO_SHARE_TYPE = "1";

    public static final int CLOSE_DIALOG_MESSAGE = 2;

    public static final int WEIBO_AUTHENTICATION = 12;

    public static final int EVALUATE_WINDOW_JS_MESSAGE = 3;

    public static final int TECENT_SHARE = 2;


    public static final int CLOSE_POPOVER_MESSAGE = 4;

    public static final int UPDATE_POPOVER_POSITION_MESSAGE = 6;

    public static final int SHOW_GRIDVIEW_IMAGE = 0;
    public static final int SHOW_SINGLE_IMAGE = 1;
    public static final int SHOW_SINGLE_GALLERY = 2;
    public static final int XINLANG_SHARE = 1;

    public static final int SINGLE = 1;

    public static final String JSONP = "jsonp";

    public static final int ANIMATION_AUTO_REVERSE = 1;

    /**
     * Animation codes use 1 to 4 and 9 to 12, leaving 5 to 8 undefined here; TOP_TO_BOTTOM_MOVEIN
     * is 11 and BOTTOM_TO_TOP_MOVEIN is 12, the reverse of their declaration order.
     */
    public static final int ANI_LEFT_TO_RIGHT = 1;
    public static final int ANI_RIGHT_TO_LEFT = 2;
    public static final int ANI_UP_TO_DOWN = 3;
    public static final int ANI_DOWN_TO_UP = 4;
    public static final int ANI_LEFT_TO_RIGHT_MOVEIN = 9;
    public static final int ANI_RIGHT_TO_LEFT_MOVEIN = 10;
    public static final int ANI_BOTTOM_TO_TOP_MOVEIN = 12;
    public static final int ANI_TOP_TO_BOTTOM_MOVEIN = 11;

    /**
     * SHOW_PAY_DIALOG shares 12 with WEIBO_AUTHENTICATION and ANI_BOTTOM_TO_TOP_MOVEIN; the pay
     * codes continue with 13 and 14.
     */
    public static final int SHOW_PAY_DIALOG = 12;

    public static final int DISMISS_PAY_DIALOG = 13;
    public static final int CMCC_ON_BILLING_FINISH = 14;

    public static final String OPCODE = "opCode";
    public static final String URL = "url";
    public static final int TYPE_NORMAL_LAUNCH = 1;
    public static final int TYPE_PUSH_LAUNCH = 2;
    public static final String ALARM_TYPE = "alarmType";
    public static final String ALARM_START_TIME = "startTime";
    public static final String ALARM_END_TIME = "endTime";
    public static final String ALARM_FLAG = "alarmTrigger";
    public static final String ALARM_INTERVAL_TIME = "intervalTime";
    public static final String ALARM_START_EXEC_TIME = "startExecTime";
    /**
     * The alarm kinds are ALARM_FIXED_TIME 0, ALARM_REPEAT_TIME 1 and ALARM_ONLY_ONCE 2.
     */
    public static final int ALARM_REPEAT_TIME = 1;
    public static final int ALARM_FIXED_TIME = 0;
    public static final int ALARM_ONLY_ONCE = 2;
    public static final long TIME_FOREVER = -1;
    public static final String SET_ALARM_TIME = "com.tmeobi.mdm.set_alarm_time";




    public static final String INDEX_HTML = "index.html";

    public static final String HTML_PATH = "htmlPath";

    public static final int WEBVIEW_LOAD_FINISHED = 100;

    public static final String LOAD_INDEX_NEEDS_ANIMATION = "load_index_needs_animation";

    public static final String WEB_INDEX_LOAD_FINISH_NOTIFY = "index_finish_loading_notify";

    public static final String PERMISSION_MONITOR_CALLS = "permission_monitor_calls";
    public static final String PERMISSION_MONITOR_SMS = "permission_monitor_sms";
    public static final String PERMISSION_PLAY_SECTION_VIDEO = "permission_play_section_video";
    public static final String PERMISSION_SEND_SMS = "permission_send_sms";

    public static final String USER_ID = "userId";
    public static final String SP_ID = "sp_id";
    public static final String AD_URL_KEY = "adUrl";
    public static final String AD_ID = "adid";
    public static final String ALERT_DIALOG_TITLE = "alert_title";
    public static final String ALERT_DIALOG_BUTTON = "alert_button";
    public static final String ALERT_DIALOG_MESSAGE = "alert_message";
    public static final String ANDROID_OS = "Android";
    public static final String BOX_PROTOCOL = "box://";
    public static final String BOX_DATA = "box://data/";
    public static final String WGT_PROTOCOL = "wgt://";
    public static final String MALL_PROTOCAL = "3dmall://";
    public static final String PUSH_CONTENT_FILE = "pushContent";
    /**
     * These are textual forms, so they must be matched with equals against strings, not against a
     * boolean or an int.
     */
    public static final String TRUE_VALUE = "true";
    public static final String ZERO_VALUE = "0";
    public static final String PERIOD_TIME = "period";

    public static final String JS_FILE_NAME = "www/MDMConfig.json";

    public static final String UPLOAD_LOCATION_POOL_TIME = "uploadPoolTime";
    public static final String SYS_PROVIDER = "sys_provider";
    public static final int INSTALL_APK_CODE = 5;
    public static final int XINLANG_TEXT_SHARE = 1;

    public static final int XINLANG_PICTURE_SHARE = 2;

    public static final int XINLANG_TEXT_URL_SHARE = 3;
    public static final int BUILD_SDK_INT = 11;
    public static final String MMS_KEY = "module_mms_key";

    /**
     * true means bound, so a boolean field left at Java's default of false starts as
     * ACCOUNT_UNBIND.
     */
    public static final boolean ACCOUNT_BINDED = true;
    public static final boolean ACCOUNT_UNBIND = false;

    public static final String NET_IMAGE_TYPE = "netImg";
    /**
     * SET_CENTER and SET_ZOOM have the same values as BIND_XINLANG and BIND_TECENT (10 and 11), so
     * they cannot be case labels in one switch.
     */
    public static final int SET_CENTER = 10;
    public static final int SET_ZOOM = 11;
    public static final int BIND_XINLANG = 10;
    public static final int BIND_TECENT = 11;
    public static final int DRIVE_ROUTE_TYPE = 0;
    public static final int TRANSIT_ROUTE_TYPE = 1;
    public static final int WARLKING_ROUTE_TYPE = 2;
    public static final String THIRD_DIMENSION_KEY = "module_3d_key";
    public static final String COCOS_GAME_KEY = "module_2d_game_key";
    public static final String SCANNER_MODULE_KEY = "module_scanner_module_key";
    public static final String DALRETRA_PLAYER_KEY = "module_dalretra_player_key";
    public static final String WEIBO_SHARE_KEY = "module_weibo_share_key";

    public static final String ENGINE_IS_INVOKED = "mdm_engine_invoked";
    public static final String MALL_PARAMETER = "mall_parameter";
    public static final String WIDGETS_DIR = "/MDM/widgets/";

    static {
        KEY_FLAG = KEY_FLAG_NONE;
        YEAR = CALENDAR_INSTANCE.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a class loaded in March stores MONTH = 2; DAY_OF_MONTH
        // starts at 1, and HOUR_OF_DAY runs from 0 to 23.
        MONTH = CALENDAR_INSTANCE.get(Calendar.MONTH);
        DAY_OF_MONTH = CALENDAR_INSTANCE.get(Calendar.DAY_OF_MONTH);
        HOUR_OF_DAY = CALENDAR_INSTANCE.get(Calendar.HOUR_OF_DAY);
        MINUTE = CALENDAR_INSTANCE.get(Calendar.MINUTE);
        OBJECT_PREFIX = PropertiesUtil.readValue("js_object_prefix");
        // Built after OBJECT_PREFIX is read; for example, a js_object_prefix of "app." gives
        // "javascript:app.", the form of a javascript: URL that a WebView can load.
        JS_OBJECT_PREFIX = "javascript:" + OBJECT_PREFIX;
    }

    /**
     * Declared after the static block, so these fields initialise after it, and the readValue
     * calls for the XINLANG_* keys are the last ones run.
     */
    public static final String XINLANG_AUTHORIZE_URL = "http://api.t.sina.com.cn/oauth/authorize";
    public static final String XINLANG_ACCESS_URL = "http://api.t.sina.com.cn/oauth/access_token";
    public static final String XINLANG_REQUEST_URL = "http://api.t.sina.com.cn/oauth/request_token";
    public static final String XINLANG_OAUTH_CALLBACK_URL = "x-oauthflow://callback";
    public static final String XINLANG_CONSUMER_KEY = PropertiesUtil.readValue("xinlang_consumer_key");
    public static final String XINLANG_REDIRECT_URL = PropertiesUtil.readValue("xinlang_redirect_url");
    public static final String XINLANG_CONSUMER_SECRET = PropertiesUtil.readValue("xinlang_consumer_secret");
    public static final String XINLANG_ENCODING = "UTF-8";
}
