/*
 * Named string constants shared by other code; only MOBILE_SAFE_PSD is not final, so any code can
 * reassign it at runtime.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

public class ConstantValue {
    public static final String OPEN_SECURITY="open_security";

    public static final String OPEN_UPDATE= "open_update";

    public static final String  SETUP_OVER= "setup_over";

    public static String	MOBILE_SAFE_PSD= "mobile_safe_psd";

    //sim卡号
    public static final String SIM_NUMBER = "sim_number";

    //安全号码
    public static final String CONTACT_PHONE = "contact_phone";



}
