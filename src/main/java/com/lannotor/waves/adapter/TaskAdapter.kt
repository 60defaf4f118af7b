/*
 * Binds each task to a row with its name, description, a progress count and an icon loaded by
 * Glide.
 */
package com.lannotor.waves.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.TaskEntity

class TaskAdapter :
    BaseQuickAdapter<TaskEntity.Data, BaseViewHolder>(R.layout.item_task) {
    override fun convert(helper: BaseViewHolder?, item: TaskEntity.Data?) {
        if (helper != null) {
            helper.setText(R.id.tv_title, item?.name)
            helper.setText(R.id.tv_detail, item?.description)
            // Progress shows as done over required, so task_progress 2 and condition 5 give
            // "(2/5)".
            helper.setText(R.id.tv_progress, "(" + item?.task_progress + "/" + item?.condition + ")")
            Glide.with(mContext).load(item?.image).into(helper.getView(R.id.iv_icon))

        }

    }
}
