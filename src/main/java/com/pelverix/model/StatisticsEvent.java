/*
 * Holds only string constants for event names: login, logout, buy success, the recharge stages and
 * the four hobby choices. It defines no instance fields or methods beyond its serialVersionUID.
 */
package com.pelverix.model;

import java.io.Serializable;

public class StatisticsEvent implements Serializable {

    public static final String LOGIN_IN="login_in";

    public static final String LOGIN_OUT="login_out";

    public static final String BUY_SUCCESS="buy_success";

    public static final String RECHARAGE_COMMING="recharge_comming";

    public static final String RECHARAGE_SUCCESS="recharge_success";

    public static final String RECHARAGE_SUCCESS_CALC="recharge_success_calc";

    public static final String HOBBY_NONE="hobby_none";

    public static final String HOBBY_BOY="hobby_boy";

    public static final String HOBBY_GIRL="hobby_girl";

    public static final String HOBBY_PUBLISHING ="hobby_publishing";

    private static final long serialVersionUID = 1L;
}
