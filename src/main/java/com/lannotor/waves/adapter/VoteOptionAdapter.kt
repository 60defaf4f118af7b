/*
 * Renders each poll option as a list row, in one of two modes picked by the constructor's type.
 * When type is null or any value but 0, a row shows only the option name and a check mark if the
 * option is selected. When type is 0, a row also shows the option's vote count, its share of
 * voteNum as a percentage, and a progress bar. The selected row gets the blue styling, and
 * unselected rows get the grey styling.
 */
package com.lannotor.waves.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.Group

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.Option

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * type picks the display mode, and voteNum is the poll-wide total that each option's count is
 * divided by.
 */
class VoteOptionAdapter(var type: Int?, var voteNum: Int) : BaseQuickAdapter<Option, BaseViewHolder>(R.layout.item_option) {
    /**
     * Formats a fraction as a percentage with two decimals, so 0.375 becomes "37.50%".
     */
    var df = DecimalFormat("0.00%")
    override fun convert(helper: BaseViewHolder?, item: Option?) {
        helper?.run {
            // Anything except exactly 0, including null, takes the plain selection layout with no
            // counts.
            if (type == null || type != 0){
                getView<Group>(R.id.g_select).visibility = View.GONE
                getView<ImageView>(R.id.iv_select_check).visibility = View.GONE
                getView<ImageView>(R.id.iv_check).visibility = View.VISIBLE
                if (item?.ischeck == 0) {
                    setBackgroundRes(R.id.item_option, R.drawable.no_select_option)
                    setTextColor(R.id.tv_option, mContext.resources.getColor(R.color.c_333333))
                    setVisible(R.id.iv_check, false)
                } else {
                    setBackgroundRes(R.id.item_option, R.drawable.select_option)
                    setTextColor(R.id.tv_option, mContext.resources.getColor(R.color.c_3bb0ff))
                    setVisible(R.id.iv_check, true)
                }
            } else {
                getView<Group>(R.id.g_select).visibility = View.VISIBLE
                getView<ImageView>(R.id.iv_select_check).visibility = View.VISIBLE
                getView<ImageView>(R.id.iv_check).visibility = View.GONE

                setText(R.id.tv_select_total, "${item?.vote_num}票")
                // With vote_num 3 and voteNum 8, the value is 3 * 1.0 / 8 = 0.375, and df shows
                // "37.50%". The guard keeps a zero total from reaching the division and shows a
                // fixed "0.00%" instead.
                if (voteNum != 0) {
                    var double = (item?.vote_num!! * 1.0 / voteNum)
                    var bigDecimal = BigDecimal(double)
                    var percent = df.format(bigDecimal)
                    setText(R.id.tv_select_percent, percent)
                } else {
                    setText(R.id.tv_select_percent, "0.00%")
                }
                val pb = getView<ProgressBar>(R.id.progress)
                val mpb = getView<ProgressBar>(R.id.my_progress)
                // Two bars are stacked, and only one is shown per row: my_progress for the
                // selected option and progress for the others.
                if (item?.ischeck == 1) {
                    setBackgroundRes(R.id.item_option, R.drawable.select_option)
                    setTextColor(R.id.tv_option, mContext.resources.getColor(R.color.c_3bb0ff))
                    setTextColor(R.id.tv_select_total, mContext.resources.getColor(R.color.c_3bb0ff))
                    setTextColor(R.id.tv_select_percent, mContext.resources.getColor(R.color.c_3bb0ff))
                    getView<ImageView>(R.id.iv_select_check).visibility = View.VISIBLE
                    mpb.visibility = View.VISIBLE
                    pb.visibility = View.GONE
                    // Same share as the text, scaled to 0–100 and truncated, so 3 of 8 gives 37.5
                    // and sets progress to 37.
                    mpb.progress =  (item.vote_num * 1.0 / voteNum * 100).toInt()
                } else {
                    setBackgroundRes(R.id.item_option, R.drawable.no_select_option)
                    setTextColor(R.id.tv_option, mContext.resources.getColor(R.color.c_333333))
                    setTextColor(R.id.tv_select_total, mContext.resources.getColor(R.color.c_333333))
                    setTextColor(R.id.tv_select_percent, mContext.resources.getColor(R.color.c_333333))
                    getView<ImageView>(R.id.iv_select_check).visibility = View.GONE
                    pb.visibility = View.VISIBLE
                    mpb.visibility = View.GONE
                    pb.progress = (item!!.vote_num * 1.0 / voteNum * 100).toInt()
                }
            }
            setText(R.id.tv_option, item?.name)
        }
    }
}
