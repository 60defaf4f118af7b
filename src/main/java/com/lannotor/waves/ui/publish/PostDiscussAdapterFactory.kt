/*
 * Singleton function object whose invocation builds a new PostDiscussAdapter on each call.
 */
package com.lannotor.waves.ui.publish

object PostDiscussAdapterFactory : () -> PostDiscussAdapter {
    override fun invoke(): PostDiscussAdapter = PostDiscussAdapter()

}
