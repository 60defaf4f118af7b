/*
 * Rebuilds the fragment's category list when school data arrives. It clears the list and adds a
 * group with id -1 whose children are the schools. It then observes the category request so the
 * remaining categories follow that group.
 */
package com.lannotor.waves.ui.home

import androidx.lifecycle.Observer
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.entity.SchoolEntity
import com.lannotor.waves.net.BaseResponse

class CategoryDataObserver(val fragment: HomeFragment) : Observer<BaseResponse<SchoolEntity>> {
    override fun onChanged(response: BaseResponse<SchoolEntity>) = with(fragment) {
        categoryData.clear()
        val sonData = ArrayList<CategoryEntity.Category.SonCategory>()
        // Added first, this group sits at index 0, the position CategoryItemClickListener treats
        // as the school entry.
        val schoolData = CategoryEntity.Category(-1, "", "学校社区", sonData)
        for (school in response.data.school_list) {
            sonData.add(CategoryEntity.Category.SonCategory(school.id, school.image, school.name))
        }
        categoryData.add(schoolData)
        homeViewModel.categoryInfo().observe(fragment, CategoryInfoObserver(this@CategoryDataObserver))
    }
}
