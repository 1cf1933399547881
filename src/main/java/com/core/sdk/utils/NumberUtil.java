package com.core.sdk.utils;

import java.math.BigDecimal;

public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Rounds half up to two decimals: 12.345f gives 12.35f.
     */
    public static float formatNumber(float value) {
        return formatNumber(value, 2);
    }

    public static float formatNumber(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
