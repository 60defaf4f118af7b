/*
 * Opens a TimePickerView that starts at the current time and returns the picked moment as
 * formatted text. The text is either written straight into a TextView with minutes included, or
 * passed to a callback as a day-only string.
 */
package com.lannotor.waves.utils

import android.content.Context
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import java.text.SimpleDateFormat
import java.util.Calendar

object DateSelectUtils {

    /**
     * These formatters are built lazily, use the device default locale and are shared by every
     * caller; SimpleDateFormat is not thread-safe, so call them from one thread.
     */
    val format:SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }
    val format1:SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd") }

    fun selectDate(context: Context, tv:TextView){
        // The six flags stand for year, month, day, hour, minute and second; seconds are hidden,
        // but the TextView still gets the full pattern including seconds.
        val pickerView = TimePickerView.Builder(context, TimePickerView.OnTimeSelectListener { date, _ -> tv.text = format.format(date) })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("年", "月", "日", "时", "分", "")
                .build()
        pickerView.setDate(Calendar.getInstance())
        pickerView.show()
    }

    /**
     * Only year, month and day are shown, and the callback receives a yyyy-MM-dd string rather
     * than a Date.
     */
    fun selectDateWithNoHours(context: Context, function: (String)->Unit){
        val pickerView = TimePickerView.Builder(context, TimePickerView.OnTimeSelectListener { date, _ -> function.invoke( format1.format(date))})
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "", "", "")
                .build()
        pickerView.setDate(Calendar.getInstance())
        pickerView.show()
    }

}
