/*
 * Small formatting helpers: a dp-to-pixel conversion and three ways of turning times into text,
 * namely a timestamp for now, an mm:ss clock and a compact day/hour/minute/second string.
 */
package com.lannotor.waves.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;

/**
 * Description：时间 帮助类
 */
public class TimeUtils {
    public static int dp2px(Context context, float f) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28px.
        return (int) (f * dm.density + 0.5f);
    }

    /**
     * 获取当前时间 yyyyMMddHHmmss
     */
    public static String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(System.currentTimeMillis());
    }

    /**
     * 毫秒转换为 mm:ss
     */
    public static String long2String(long time) {
        // The cast applies to time before the division, and leftover milliseconds are dropped. For
        // example, 75500 gives 75 s, so minute 1 and second 15 and the result 01:15; 100 minutes
        // or more print all their digits.
        int timeTemp = (int) time / 1000;
        int minute = timeTemp / 60;
        int second = timeTemp % 60;
        if (minute < 10) {
            if (second < 10) {
                return "0" + minute + ":" + "0" + second;
            } else {
                return "0" + minute + ":" + second;
            }
        } else {
            if (second < 10) {
                return minute + ":" + "0" + second;
            } else {
                return minute + ":" + second;
            }
        }
    }

    /**
     * Long类型时间格式化
     */
    public static String formatTime(Long time) {
        // 时间计算
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = time / dd;
        Long hour = (time - day * dd) / hh;
        Long minute = (time - day * dd - hour * hh) / mi;
        Long second = (time - day * dd - hour * hh - minute * mi) / ss;

        StringBuffer sb = new StringBuffer();
        // Zero parts are skipped: 90061000 ms gives 1d1h1′1, and 0 gives an empty string.
        if (day > 0) {
            sb.append(day + "d");
        }
        if (hour > 0) {
            sb.append(hour + "h");
        }
        if (minute > 0) {
            sb.append(minute + "′");
        }
        if (second > 0) {
            sb.append(second + "");
        }
        return sb.toString();
    }
}
