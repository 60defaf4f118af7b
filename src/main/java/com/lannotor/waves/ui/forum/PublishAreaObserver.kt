/*
 * Handles the area-id answer for a location chosen in the publish popup. On success it records the
 * city id on the fragment and the app, then fetches that city's schools. It rebuilds the
 * fragment's school list and feeds it to the second adapter, then records an id from the first
 * adapter's row at the given position. The listener supplies the fragment, both adapters and the
 * shared school-id reference.
 */
package com.lannotor.waves.ui.forum

import androidx.lifecycle.Observer

import com.lannotor.waves.App
import com.lannotor.waves.entity.AreaIdEntity
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.net.BaseResponse

class PublishAreaObserver(
    private val listener: PublishCategoryClickListener, private val position: Int
) : Observer<BaseResponse<AreaIdEntity>> {

    override fun onChanged(entity: BaseResponse<AreaIdEntity>?) {
        // A null answer or a non-zero code leaves all state unchanged.
        if (entity != null && entity.code == 0) {
            listener.fragment.cityId = entity.data.city_id.toString()
            App.cityId = listener.fragment.cityId
            listener.fragment.forumViewModel.schoolListInfo(App.cityId)
                .observe(listener.fragment.requireActivity(),
                    Observer { entity ->
                        // A failed answer (no network, a server error) has no data and changes nothing.
                        if (entity.code != 0) return@Observer
                        listener.fragment.son.clear()
                        entity.data.school_list.forEach { school ->
                            listener.fragment.son.add(
                                CategoryEntity.Category.SonCategory(
                                    id = school.id,
                                    image = school.image,
                                    name = school.name
                                )
                            )
                        }
                        listener.twoAdapter.element.setNewData(listener.fragment.son)
                        // The position must still lie within the first adapter's data when the
                        // schools arrive, or this index throws.
                        listener.schoolId.element =
                            listener.oneAdapter.element.data[position].id.toString()
                    }
                )

        }
    }

}
