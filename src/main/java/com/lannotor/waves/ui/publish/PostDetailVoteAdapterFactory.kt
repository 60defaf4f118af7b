/*
 * Zero-argument function object that returns a new PostDetailVoteAdapter on every invoke call.
 */
package com.lannotor.waves.ui.publish

import com.lannotor.waves.adapter.PostDetailVoteAdapter

internal object PostDetailVoteAdapterFactory : () -> PostDetailVoteAdapter {
    override fun invoke(): PostDetailVoteAdapter {
        return PostDetailVoteAdapter()
    }
}
