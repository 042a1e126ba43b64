/*
 * Central holder of shared static constants and lookup tables. It defines broadcast action names,
 * configuration key strings with their paired int marker values, database names, medal type codes
 * and a plate-number pattern. It also holds mutable static state that any class can read and
 * overwrite: the selected VIN, a time id and a lazily built OperationType-to-code map. The medal
 * drawable lookup maps are filled once, in the static block, when the class is first initialised.
 * getOperationTypeCode depends on getOperationMap to build the operation map on first use.
 */
package com.auto.utils;

import com.auto.activity.R;
import com.auto.bean.OperationType;

import java.util.HashMap;

public class Val {
    public static final String INTENT_ACTION_LOGOUT_NORMAL = "INTENT_ACTION_LOGOUT_NORMAL";
    public static final String INTENT_ACTION_LOGOUT_FROM_TRY_USER = "INTENT_ACTION_LOGOUT_FROM_TRY_USER";
    public static final String INTENT_ACTION_UPDATE_UI_MIAN = "INTENT_ACTION_UPDATE_UI_MIAN";
    public static final String INTENT_ACTION_STATICS_VIN_DATA_FINISH = "INTENT_ACTION_STATICS_VIN_DATA_FINISH";
    public static final String INTENT_ACTION_STATICS_VIN_DATA = "INTENT_ACTION_STATICS_VIN_DATA";

    public static final String DB_NAME = "auto_king_db";
    public static final String CONFIGURE_FILE_NAME = "set_configure";
    public static final String CONFIGURE_IS_SHOW_HELP = "SHOW_HELP";
    /**
     * Int constants named *_VALUE, *_VELUE or *_VAL sit beside the key string they are named
     * after; which value is stored under which key is decided by the callers.
     */
    public static final int CONFIGURE_IS_SHOW_HELP_VALUE = 1;
    public static final String CONFIGURE_IS_UPDATE_YEAR = "UPDATE_YEAR";
    public static final String CONFIGURE_DEFAULT_VIN = "DEFAULT_VIN";
    public static final int CONFIGURE_IS_UPDATE_YEAR_VALUE = 2;
    public static final String CONFIGURE_NO_DELETE_TRAVEL = "NO_DELETE_TRAVEL";
    public static final String CONFIGURE_IS_REMIND_SPEED = "REMIND_SPEED";
    public static final String CONFIGURE_GET_REMIND_SPEED = "LAST_REMIND_SPEED";
    public static final String CONFIGURE_IS_SAVE_ORIGINAL = "IS_SAVE_ORIGINAL";
    public static final String CONFIGURE_ON_MAX_LITER = "ON_MAX_LITER";
    public static final String CONFIGURE_SHOW_PRIM_INSTANT_LITER = "SHOW_PRIM_INSTANT_LITER";
    public static final String CONFIGURE_DB_STORE = "CONFIGURE_DB_STORE";    //指定存在哪儿，1存在系统目录下，2存在sd卡下
    public static final int CONFIGURE_DB_STORE_IN_SYSTEM = 1;
    public static final int CONFIGURE_DB_STORE_IN_SD = 2;

    public static final int CONFIGURE_IS_SAVE_ORIGINAL_VALUE = 1;
    //查询数据表示版本号名称
    public static final String CONFIGURE_QUERY_DB_VERSION = "QUERY_DB_VERSION";
    //区号版本号
    public static final String CONFIGURE_QUERY_DB_NUMBER_AREA_VERSION = "QUERY_DB_NUMBER_AREA_VERSION";
    //本地安装的版本号
    public static final String CONFIGURE_QUERY_INSTALL_VERSION = "QUERY_INSTALL_VERSION";

    /**
     * Fixed numbers paired with the two version keys above; compare them only with values stored
     * under those same keys.
     */
    public static final int CONFIGURE_QUERY_DB_VERSION_VELUE = 4;
    public static final int CONFIGURE_QUERY_DB_NUMBER_AREA_VERSION_VELUE = 1;

    //标志添加黑匣子时，是否更新数据表
    public static final String CONFIGURE_IS_STATICS_CHECK_DATA = "CONFIGURE_IS_STATICS_CHECK_DATA";
    public static final int CONFIGURE_IS_STATICS_CHECK_DATA_VAL = 17;

    //标志添加碰撞数据，更新表
    public static final String CONFIGURE_UPDATE_COLLISION_MSG = "CONFIGURE_UPDATE_COLLISION_MSG";
    public static final int CONFIGURE_UPDATE_COLLISION_MSG_VELUE = 5;

    public static final String CONFIGURE_AUTO_CONNECT_BLUE = "CONFIGURE_AUTO_CONNECT_BLUE";    //连接自动连接

    public static final String CONFIGURE_IS_SHOW_GUIDE_CAR_INFO_BAND = "CONFIGURE_IS_SHOW_GUIDE_CAR_INFO_BAND";
    public static final int CONFIGURE_IS_SHOW_GUIDE_CAR_INFO_BAND_VAL = 1;

    public static final String CONFIGURE_IS_SET_USERID_FOR_MAINTIAN = "CONFIGURE_IS_SET_USERID_FOR_MAINTIAN";
    public static final String CONFIGURE_IS_SHOW_GUIDE_SET = "CONFIGURE_IS_SHOW_GUIDE_SET";
    public static final int CONFIGURE_IS_SET_USERID_FOR_MAINTIAN_VAL = 1;
    public static final int CONFIGURE_IS_SHOW_GUIDE_SET_VAL = 1;
    public static final String CONFIGURE_IS_SHOW_GUIDE_CAR_INFO_BAND2 = "CONFIGURE_IS_SHOW_GUIDE_CAR_INFO_BAND2";
    public static final int CONFIGURE_IS_SHOW_GUIDE_CAR_INFO_BAND2_VAL = 1;


    public static final String CONFIGURE_IS_SHOW_GUIDE_MAIN_WAIT = "CONFIGURE_IS_SHOW_GUIDE_MAIN_WAIT";
    public static final int CONFIGURE_IS_SHOW_GUIDE_MAIN_WAIT_VAL = 1;
    public static final String CONFIGURE_IS_SHOW_GUIDE_MAIN = "CONFIGURE_IS_SHOW_GUIDE_MAIN";
    public static final int CONFIGURE_IS_SHOW_GUIDE_MAIN_VAL = 1;

    public static final String CONFIGURE_OBD_CONNECT_TYPE = "OBD_CONNECT_TYPE";
    /**
     * The two string values defined for the CONFIGURE_OBD_CONNECT_TYPE key; they are compared by
     * their exact text.
     */
    public static final String OBD_TYPE_WIFI = "WIFI";
    public static final String OBD_TYPE_BLUETOOTH = "BLUETOOTH";

    public static final String CONFIGURE_MAIN_EXIT = "CONFIGURE_MAIN_EXIT";
    public static final String CONFIGURE_ONLY_WIFI_UPLOAD = "CONFIGURE_ONLY_WIFI_UPLOAD";
    public static final String CONFIGURE_LOCATED_BY_NETWORT = "CONFIGURE_LOCATED_BY_NETWORT";

    public static final String CONFIGURE_HUD_GUIDE = "CONFIGURE_HUD_GUIDE";

    /**
     * Ten numbered key strings, suffix 1 through 10, one per index.
     */
    public static final String CONFIGURE_IS_MODIFY_RATIO_1 = "CONFIGURE_IS_MODIFY_RATIO_1";
    public static final String CONFIGURE_IS_MODIFY_RATIO_2 = "CONFIGURE_IS_MODIFY_RATIO_2";
    public static final String CONFIGURE_IS_MODIFY_RATIO_3 = "CONFIGURE_IS_MODIFY_RATIO_3";
    public static final String CONFIGURE_IS_MODIFY_RATIO_4 = "CONFIGURE_IS_MODIFY_RATIO_4";
    public static final String CONFIGURE_IS_MODIFY_RATIO_5 = "CONFIGURE_IS_MODIFY_RATIO_5";
    public static final String CONFIGURE_IS_MODIFY_RATIO_6 = "CONFIGURE_IS_MODIFY_RATIO_6";
    public static final String CONFIGURE_IS_MODIFY_RATIO_7 = "CONFIGURE_IS_MODIFY_RATIO_7";
    public static final String CONFIGURE_IS_MODIFY_RATIO_8 = "CONFIGURE_IS_MODIFY_RATIO_8";
    public static final String CONFIGURE_IS_MODIFY_RATIO_9 = "CONFIGURE_IS_MODIFY_RATIO_9";
    public static final String CONFIGURE_IS_MODIFY_RATIO_10 = "CONFIGURE_IS_MODIFY_RATIO_10";

    //第一张地图的ID
    public static final String CONFIGURE_AD_ID = "CONFIGURE_AD_ID";
    //第一张地图的链接
    public static final String CONFIGURE_AD_LINK = "CONFIGURE_AD_LINK";
    //第一张地图的开始时间
    public static final String CONFIGURE_AD_CREATE_DATE = "CONFIGURE_AD_CREATE_DATE";
    //第一张地图结束时间
    public static final String CONFIGURE_AD_END_DATE = "CONFIGURE_AD_END_DATE";
    /**
     * Package-private and not final, so any class in this package can replace or clear it;
     * getOperationMap rebuilds it whenever it is null or empty.
     */
    static HashMap<OperationType, Integer> operationMap;

    /**
     * Numbers the OperationType constants by declaration order plus one: the first constant gets 1
     * and the third gets 3. Reordering or inserting enum constants therefore changes every code
     * after that point. The live shared map is returned, not a copy, so changes a caller makes are
     * seen everywhere.
     */
    public static HashMap<OperationType, Integer> getOperationMap() {
        // An emptied map is rebuilt just like a null one, so clearing it resets the codes on the
        // next call.
        if (operationMap == null || operationMap.size() <= 0) {
            operationMap = new HashMap<OperationType, Integer>();
            OperationType[] arr = OperationType.values();
            for (int i = 0; i < arr.length; i++) {
                operationMap.put(arr[i], i + 1);
            }
            return operationMap;
        } else {
            return operationMap;
        }
    }

    /**
     * Looks up the code through getOperationMap, so the first call also builds the map. A null
     * argument gives a null from the map; unboxing that null throws NullPointerException, which is
     * caught and printed, and 0 is returned. Codes start at 1, so 0 only means no code.
     */
    public static int getOperationTypeCode(OperationType name) {
        int value = 0;
        try {
            value = getOperationMap().get(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Medal category codes. They are public and not final, so any caller can change them at run
     * time.
     */
    public static int MEDAL_TYPE_SINGLE = 11;
    public static int MEDAL_TYPE_MILE = 21;
    public static int MEDAL_TYPE_TIME = 31;
    public static int MEDAL_TYPE_CHECK = 41;
    public static int MEDAL_TYPE_PROFESSION = 51;

    /**
     * Type codes 1, 3, 2 and 5, in the order declared here. Like the medal codes they can be
     * reassigned.
     */
    public static int STATIC_TYPE_LOCAL_DATA_ALL = 1;
    public static int STATIC_TYPE_LOCAL_DATA_UNUPLOAD = 3;
    public static int STATIC_TYPE_SERVER = 2;
    public static int STATIC_TYPE_COMPARE_DATA = 5;

    /**
     * Shared, mutable selected-VIN slot. It starts as an empty string, not null.
     */
    public static String USER_SELECT_VIN = "";

    /**
     * Shared mutable id that starts at 0 until some caller sets it.
     */
    public static long userUseTimeId = 0;

    /**
     * Parallel arrays: label_Single_IdArr[i] is the drawable whose resource name is
     * label_Single_NameArr[i]. The same pairing holds for the Mile, Time and Check arrays below,
     * so entries must be added to both arrays at the same index.
     */
    public static int[] label_Single_IdArr =
            {R.drawable.ic_medal_single_20km, R.drawable.ic_medal_single_50km, R.drawable.ic_medal_single_100km, R.drawable.ic_medal_single_300km, R.drawable.ic_medal_single_500km};
    public static String[] label_Single_NameArr =
            {"ic_medal_single_20km", "ic_medal_single_50km", "ic_medal_single_100km", "ic_medal_single_300km", "ic_medal_single_500km"};
    /**
     * Filled only by the static block, which runs after these field initialisers because static
     * code runs in textual order.
     */
    public static HashMap<String, Integer> medal_Single_Name2Int = new HashMap<String, Integer>();

    public static int[] label_Mile_IdArr =
            {R.drawable.ic_medal_mile_100km, R.drawable.ic_medal_mile_200km, R.drawable.ic_medal_mile_500km, R.drawable.ic_medal_mile_1000km, R.drawable.ic_medal_mile_2000km};
    public static String[] label_Mile_NameArr =
            {"ic_medal_mile_100km", "ic_medal_mile_200km", "ic_medal_mile_500km", "ic_medal_mile_1000km", "ic_medal_mile_2000km"};
    public static HashMap<String, Integer> medal_Mile_Name2Int = new HashMap<String, Integer>();

    public static int[] label_Time_IdArr =
            {R.drawable.ic_medal_time_0_5, R.drawable.ic_medal_time_1, R.drawable.ic_medal_time_2, R.drawable.ic_medal_time_3, R.drawable.ic_medal_time_4};
    public static String[] label_Time_NameArr =
            {"ic_medal_time_0_5", "ic_medal_time_1", "ic_medal_time_2", "ic_medal_time_3", "ic_medal_time_4"};
    public static HashMap<String, Integer> medal_Time_Name2Int = new HashMap<String, Integer>();

    public static int[] label_Check_IdArr =
            {R.drawable.ic_medal_check_2, R.drawable.ic_medal_check_5, R.drawable.ic_medal_check_10, R.drawable.ic_medal_check_30, R.drawable.ic_medal_check_50};
    public static String[] label_Check_NameArr =
            {"ic_medal_check_2", "ic_medal_check_5", "ic_medal_check_10", "ic_medal_check_30", "ic_medal_check_50"};
    public static HashMap<String, Integer> medal_Check_Name2Int = new HashMap<String, Integer>();

    public static String label_Profession_All_Name = "ic_medal_profession_all";
    public static int label_Profession_All_Id = R.drawable.ic_medal_profession_all;
    public static HashMap<String, Integer> medal_Profession_Name2Int = new HashMap<String, Integer>();

    public static HashMap<String, Integer> medal_ALL_Name2Int = new HashMap<String, Integer>();

    static {
        // A single loop bound by the Single name array indexes all eight arrays, so every pair
        // must have the same length, currently 5. A shorter array throws
        // ArrayIndexOutOfBoundsException during class initialisation, and extra entries in a
        // longer one are never mapped.
        for (int i = 0; i < label_Single_NameArr.length; i++) {
            medal_Single_Name2Int.put(label_Single_NameArr[i], label_Single_IdArr[i]);
            medal_Mile_Name2Int.put(label_Mile_NameArr[i], label_Mile_IdArr[i]);
            medal_Time_Name2Int.put(label_Time_NameArr[i], label_Time_IdArr[i]);
            medal_Check_Name2Int.put(label_Check_NameArr[i], label_Check_IdArr[i]);

            // The combined map gets every entry as well: 4 × 5 + 1 = 21 distinct names. A repeated
            // name would keep only the last drawable put under it.
            medal_ALL_Name2Int.put(label_Single_NameArr[i], label_Single_IdArr[i]);
            medal_ALL_Name2Int.put(label_Mile_NameArr[i], label_Mile_IdArr[i]);
            medal_ALL_Name2Int.put(label_Time_NameArr[i], label_Time_IdArr[i]);
            medal_ALL_Name2Int.put(label_Check_NameArr[i], label_Check_IdArr[i]);
        }
        medal_Profession_Name2Int.put(label_Profession_All_Name, label_Profession_All_Id);
        medal_ALL_Name2Int.put(label_Profession_All_Name, label_Profession_All_Id);
    }

    //车牌号的正则匹配
    public static String CarNumberMatch = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
    /**
     * A second database name, separate from DB_NAME.
     */
    public static String DB_NAME_QUERY_NUMBER_AREA = "auto_query_number_area_db";
}
