/*
 * Turns coupon, price and sales amounts into short display strings, choosing a unit suffix (万, 百万
 * or 千万) by magnitude. Each Float overload converts its value through NumberUtils and delegates to
 * its Double overload. Null or negative input yields "0". All three Double formatters share the 千万
 * band and pass amounts of 1,000,000,000,000 and above to more().
 */
package com.torvivik.util

object GoodsInfoFormatUtil {

    /**
     * 格式化券金额
     */
    @JvmStatic
    fun formatCouponStr(price: Float?): String {
        return if (price != null) formatCouponStr(NumberUtils.floatToDouble(price)) else "0"
    }

    @JvmStatic
    fun formatCouponStr(price: Double?): String {
        return if (price != null) {
            if (price < 0) {
                "0"
            } else if (price < 100 * 10) {
                // Coupon values below 1000 pass 2 as the digits to formatDouble, and those from
                // 1000 up to 10000 pass only 1; the other formatters do not make this split.
                NumberUtils.formatDouble(price, 2)
            } else if (price < 100 * 100) {
                NumberUtils.formatDouble(price, 1)
            } else if (price < 1000 * 10 * 1000) {
                // From 10,000 up to 10,000,000 the amount is shown in units of 万, so 25000 divides
                // to 2.5 before the suffix is added.
                val dbTemp = NumberUtils.divideDouble(price, 10000.0, 2)
                NumberUtils.formatDouble(dbTemp, 2) + "万"
            } else {
                val dbTemp = NumberUtils.divideDouble(price, 10000 * 1000.0, 0)
                // Past 10,000,000 the amount is counted in 千万 (10,000,000). Below
                // 1,000,000,000,000 the whole quotient is printed, so 30,000,000 gives 3千万.
                if (price < 1000L * 10 * 1000 * 100 * 1000) {
                    NumberUtils.formatDouble(dbTemp, 0) + "千万"
                } else {
                    more(NumberUtils.formatDouble(dbTemp, 0))
                }
            }
        } else {
            "0"
        }
    }

    /**
     * 格式化金额
     */
    @JvmStatic
    fun formatPriceStr(price: Float?): String {
        return if (price != null) formatPriceStr(NumberUtils.floatToDouble(price)) else "0"
    }

    /**
     * 格式化金额
     */
    @JvmStatic
    fun formatPriceStr(price: Double?): String {
        return if (price != null) {
            if (price < 0) {
                "0"
            } else if (price < 100 * 100) {
                // Unlike formatCouponStr, every amount below 10000 passes 2 as the digits.
                NumberUtils.formatDouble(price, 2)
            } else if (price < 1000 * 10 * 1000) {
                val dbTemp = NumberUtils.divideDouble(price, 10000.0, 2)
                NumberUtils.formatDouble(dbTemp, 2) + "万"
            } else {
                val dbTemp = NumberUtils.divideDouble(price, 10000 * 1000.0, 0)
                if (price < 1000L * 10 * 1000 * 100 * 1000) {
                    NumberUtils.formatDouble(dbTemp, 0) + "千万"
                } else {
                    more(NumberUtils.formatDouble(dbTemp, 0))
                }
            }
        } else {
            "0"
        }
    }

    /**
     * 格式化销售金额
     */
    @JvmStatic
    fun formatSaleStr(price: Float?): String {
        return if (price != null) formatSaleStr(NumberUtils.floatToDouble(price)) else "0"
    }

    /**
     * 格式化销售金额
     */
    @JvmStatic
    fun formatSaleStr(price: Double?): String {
        return if (price != null) {
            if (price < 0) {
                "0"
            } else if (price < 100 * 100) {
                NumberUtils.formatDouble(price, 2)
            } else if (price < 1000 * 1000) {
                // Sales use 万 only below 1,000,000. From there up to 10,000,000 the 百万 band in the
                // next branch applies, so 2,000,000 shows 2百万.
                val dbTemp = NumberUtils.divideDouble(price, 10000.0, 2)
                NumberUtils.formatDouble(dbTemp, 2) + "万"
            } else if (price < 1000 * 10 * 1000) {
                val dbTemp = NumberUtils.divideDouble(price, 1000 * 1000.0, 0)
                NumberUtils.formatDouble(dbTemp, 0) + "百万"
            } else {
                val dbTemp = NumberUtils.divideDouble(price, 10000 * 1000.0, 0)
                if (price < 1000L * 10 * 1000 * 100 * 1000) {
                    NumberUtils.formatDouble(dbTemp, 0) + "千万"
                } else {
                    more(NumberUtils.formatDouble(dbTemp, 0))
                }
            }
        } else {
            "0"
        }
    }

    /***
     * 金额大于千亿
     */
    private fun more(value: String?): String {
        // For a quotient such as 150000, from 1,500,000,000,000, the first three characters are
        // kept, which gives 150...千万. Null gives "0".
        return if (value != null) {
            val temp = value.substring(0, 3)
            "$temp...千万"
        } else {
            "0"
        }
    }

}
