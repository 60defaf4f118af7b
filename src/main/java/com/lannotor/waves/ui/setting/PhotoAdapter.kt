/*
 * Grid adapter for choosing up to nine images: each string in data is loaded with Glide, and an
 * extra add cell follows them while fewer than nine are held. Every tap goes to a single
 * OnPhotoClickListener set by setOnDeleteClickListener: the add cell calls add, a photo calls
 * onItemClick, and its delete frame calls delete with the position. The adapter never changes data
 * itself, so the caller must edit the list and notify the adapter.
 */
package com.lannotor.waves.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lannotor.waves.R

class PhotoAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var mOnDeleteClickListener: OnPhotoClickListener? = null
    var data: ArrayList<String> = ArrayList()
    /**
     * Captured from the parent when holders are created, so it is set before Glide uses it in any
     * bind.
     */
    internal lateinit var context: Context

    internal var SHOWTYPE = 1//图片

    internal var ADDTYPE = 0//添加图片

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        if (viewType == ADDTYPE) {
            // Inflated with no parent, so the layout root's own layout params are not applied.
            return AddHolder(View.inflate(parent.context, R.layout.add, null))
        }
        return ShowHolder(View.inflate(parent.context, R.layout.item_photo, null))
    }

    /**
     * The position equal to data.size is the trailing add cell; with an empty list, position 0 is
     * that cell.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data.isEmpty()) {
            ADDTYPE
        } else if (position == data.size) {
            ADDTYPE
        } else {
            SHOWTYPE
        }
    }

    /**
     * With 3 images there are 4 cells (0–2 images, 3 add); at 9 the count stays 9, so the add cell
     * disappears.
     */
    override fun getItemCount(): Int {
        if (data.size == 9) {
            return 9
        }
        return data.size + 1
    }

    /**
     * Listeners receive the position captured at bind time, so after a removal the cells must be
     * rebound before their positions match data again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ADDTYPE) {
            (holder as PhotoAdapter.AddHolder).add.setOnClickListener {
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener!!.add()
                }
            }
        } else {
            (holder as PhotoAdapter.ShowHolder).apply {
                Glide.with(context).load(data[position]).into(iv_img)
                delete.setOnClickListener {
                    if (mOnDeleteClickListener != null) {
                        mOnDeleteClickListener!!.delete(position)
                    }
                }
                itemView.setOnClickListener {
                    if (mOnDeleteClickListener != null) {
                        mOnDeleteClickListener!!.onItemClick(position)
                    }
                }
            }
        }
    }

    fun setOnDeleteClickListener(mOnDeleteClickListener: OnPhotoClickListener) {
        this.mOnDeleteClickListener = mOnDeleteClickListener
    }

    internal inner class AddHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var add: ImageView

        init {
            add = itemView.findViewById(R.id.add)
        }
    }

    internal inner class ShowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var iv_img: ImageView
        internal var delete: FrameLayout

        init {
            iv_img = itemView.findViewById(R.id.iv)
            delete = itemView.findViewById(R.id.fl)
        }
    }

    interface OnPhotoClickListener {
        fun add()
        fun onItemClick(position: Int)
        fun delete(position: Int)
    }

}
