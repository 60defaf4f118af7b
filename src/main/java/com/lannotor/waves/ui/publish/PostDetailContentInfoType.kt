/*
 * Captures the generic type List<PostDetailContentEntity> so Gson can deserialize JSON lists of
 * it.
 */
package com.lannotor.waves.ui.publish

import com.google.gson.reflect.TypeToken
import com.lannotor.waves.entity.PostDetailContentEntity

class PostDetailContentInfoType : TypeToken<List<PostDetailContentEntity>>()
