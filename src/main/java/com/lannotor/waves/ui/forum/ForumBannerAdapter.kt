package com.lannotor.waves.ui.forum

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.youth.banner.adapter.BannerAdapter

/**
 * Banner of sub-categories, four per page. Each page is a row of a [ForumItemBannerAdapter]
 * (kept in [adapters], so a page change can redraw them all). Tapping a sub-category raises it
 * on every page adapter and posts it to WaveViewModelManager.secondCategory, which the forum,
 * flea-market and search lists observe.
 */
class ForumBannerAdapter(datas: List<List<CategoryEntity.Category.SonCategory>>) :
    BannerAdapter<List<CategoryEntity.Category.SonCategory>, ForumBannerAdapter.PageHolder>(datas) {

    val adapters = ArrayList<ForumItemBannerAdapter>()

    class PageHolder(view: RecyclerView, val adapter: ForumItemBannerAdapter) : RecyclerView.ViewHolder(view) {
        var page = 0
        var items: List<CategoryEntity.Category.SonCategory> = emptyList()
    }

    /** The pages, as the callers build them (lists of ArrayLists or of Lists). */
    override fun setDatas(datas: List<List<CategoryEntity.Category.SonCategory>>?) {
        super.setDatas(datas)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val recyclerView = RecyclerView(parent.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        recyclerView.layoutManager = GridLayoutManager(parent.context, 4)
        val adapter = ForumItemBannerAdapter()
        recyclerView.adapter = adapter
        adapters.add(adapter)
        val holder = PageHolder(recyclerView, adapter)
        adapter.setOnItemClickListener { _, _, position ->
            // The absolute index matches ForumItemBannerAdapter's page * 4 + position.
            adapters.forEach { it.currentPosition = holder.page * 4 + position }
            WaveViewModelManager.secondCategory.postValue(holder.items[position])
        }
        return holder
    }

    override fun onBindView(
        holder: PageHolder,
        data: List<CategoryEntity.Category.SonCategory>,
        position: Int,
        size: Int
    ) {
        holder.page = position
        holder.items = data
        holder.adapter.setNewData(ArrayList(data))
    }
}
