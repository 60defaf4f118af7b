/*
 * Groups RichTextEditor content blocks with a title, a TouPiaoDto list, a type, two category ids
 * and a school id.
 */
package com.lannotor.waves.bean

import com.lannotor.waves.widget.xrichtext.RichTextEditor

class LookInfoBean(
    var content: List<RichTextEditor.EditData>,
    var title: String,
    var toupiao: List<TouPiaoDto>,
    var type :Int,
    var category_id_1 :String,
    var category_id_2 :String,
    var school_id :String//学校id

)
