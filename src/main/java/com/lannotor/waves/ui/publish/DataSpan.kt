/*
 * Marker interface with no members, implemented by MentionUser alongside its span interfaces.
 */
package com.lannotor.waves.ui.publish

interface DataSpan {
}
