/*
 * Function object that builds a new TextView on App.context each time it is invoked.
 */
package com.lannotor.waves.ui.publish

import android.widget.TextView

import com.lannotor.waves.App

internal object PostDetailTextViewFactory : () -> TextView {
    override fun invoke(): TextView {
        return TextView(App.context)
    }
}
