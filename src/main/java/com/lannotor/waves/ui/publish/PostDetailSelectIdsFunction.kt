/*
 * Maps an Option to its id as text, used to join the selected vote options.
 */
package com.lannotor.waves.ui.publish

import com.lannotor.waves.entity.Option

object PostDetailSelectIdsFunction : (Option) -> String {
    override fun invoke(it: Option): String {
        return it.id.toString()
    }
}
