/*
 * Acts as a factory function that returns a new ForumTopAdapter on each call.
 */
package com.lannotor.waves.ui.forum

object ForumFragmentTopAdapterFactory : () -> ForumTopAdapter {

  override fun invoke(): ForumTopAdapter = ForumTopAdapter()
}
