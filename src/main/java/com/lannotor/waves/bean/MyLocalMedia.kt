/*
 * Extends LocalMedia with isGallery, which defaults to 0, and desc, which defaults to empty.
 */
package com.lannotor.waves.bean

import com.luck.picture.lib.entity.LocalMedia

class MyLocalMedia : LocalMedia() {
    var isGallery:Int=0
    var desc: String = ""
}
