/*
 * Binds each vote entity to a row with a vote button or vote tally, a title marked by selection
 * mode, and a nested list of options shown by a VoteOptionAdapter. Tapping an option changes the
 * ischeck flags on that adapter's Option objects. The tap also turns the vote button on or off.
 * The button itself is registered as a child click, so the handler set on this outer adapter
 * receives the actual vote tap. Each bind builds a fresh nested adapter and listener that capture
 * this row's item and button.
 */
package com.lannotor.waves.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.Option
import com.lannotor.waves.entity.VoteEntity
import com.lannotor.waves.manager.NoLinearLayoutManager

class PostDetailVoteAdapter :
    BaseQuickAdapter<VoteEntity, BaseViewHolder>(R.layout.item_detail_vote) {

    override fun convert(helper: BaseViewHolder?, item: VoteEntity?) {

        if (helper != null) {
            val tvVote = helper.getView<TextView>(R.id.tv_vote)
            // allow_vote 0 shows a grey tally of how many people voted. 1 shows a coloured vote
            // button that stays unclickable until an option is checked. Any other value, or a null
            // item, hides the button; a recycled row shows it again for 0 and 1.
            tvVote.visibility = View.VISIBLE
            if (item != null && item.allow_vote == 0) {
                tvVote.setTextColor(mContext.getResources().getColor(R.color.c_666666))
                tvVote.setBackgroundResource(R.drawable.shape_corner_cccccc)
                tvVote.text = "共有" + item.vote_num + "人投票"
            } else if (item != null && item.allow_vote == 1) {
                tvVote.setBackgroundResource(R.drawable.shape_corner30_3bb0ff)
                tvVote.setTextColor(mContext.getResources().getColor(R.color.white))
                tvVote.isClickable = false
                helper.addOnClickListener(R.id.tv_vote)

                tvVote.text = "投票"

            } else {
                tvVote.visibility = View.GONE
            }

            // Type 1 adds the single-choice suffix and type 2 the multiple-choice suffix; for
            // example name "Lunch" with type 2 shows "Lunch(多选)", and any other type shows the
            // bare name.
            helper.setText(
                R.id.tv_detail_title, when (item?.type) {
                    1 -> {
                        "${item?.name}(单选)"
                    }
                    2 -> {
                        "${item?.name}(多选)"
                    }
                    else -> {
                        "${item?.name}"
                    }
                }
            )

            val rcTopic = helper.getView<RecyclerView>(R.id.rc_topic)
            // The nested adapter and layout manager are recreated on every bind, so a recycled row
            // never keeps options from an earlier item; a missing vote count is passed as 0.
            val adapter = VoteOptionAdapter(item?.allow_vote, item?.vote_num ?: 0)
            rcTopic.layoutManager = NoLinearLayoutManager(
                mContext,
                RecyclerView.VERTICAL,
                false
            )

            rcTopic.adapter = adapter

            adapter.setNewData(item?.option)

            // The listener works only while allow_vote is 1, so taps on a closed vote or a tally
            // row change nothing.
            adapter.setOnItemClickListener { _, _, position ->
                //type=1,单选
                if (item != null && item.allow_vote == 1) {
                    // In single choice, every flag is cleared before the tapped option is set, so
                    // exactly one option stays checked and the button becomes usable.
                    if (item.type == 1) {
                        for (data in adapter.data) {
                            data.ischeck = 0
                        }
                        adapter.data[position].ischeck = 1
                        tvVote.background = mContext.getResources()
                            .getDrawable(R.drawable.shape_corner30_3bb0ff)
                        tvVote.isClickable = true
                        adapter.notifyDataSetChanged()
                    } else {
                        // In multiple choice, the tap toggles only the tapped option and leaves
                        // the others as they are.
                        if (adapter.data[position].ischeck == 0) {
                            adapter.data[position].ischeck = 1
                        } else {
                            adapter.data[position].ischeck = 0
                        }
                        //多选，都不选的时候，投票按钮置灰
                        val collection = ArrayList<Option>()
                        for (data in adapter.data) {
                            if (data.ischeck == 1) {
                                collection.add(data)
                            }
                        }
                        // The button follows the number of checked options: with A and B checked,
                        // unchecking A keeps it blue, and then unchecking B greys it out and makes
                        // it unclickable.
                        if (collection.toList().isNotEmpty()) {
                            tvVote.setBackgroundResource(R.drawable.shape_corner30_3bb0ff)
                            tvVote.isClickable = true
                        } else {
                            tvVote.setBackgroundResource(R.drawable.shape_corner_cccccc)
                            tvVote.isClickable = false
                        }

                    }
                    // The list redraws after either branch so the check marks match the flags.
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }
}
