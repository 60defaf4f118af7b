/*
 * Gson type token that captures the generic type List<PostDetailContentEntity>, so a JSON array
 * can be deserialized into that list.
 */
package com.lannotor.waves.ui.publish

import com.google.gson.reflect.TypeToken
import com.lannotor.waves.entity.PostDetailContentEntity

internal class PostContentTypeToken : TypeToken<List<PostDetailContentEntity>>() {
}
