/*
 * Exposes the app's network requests to screens as LiveData, with one method per request. Each
 * method passes its arguments to the matching call on api() and returns that call's LiveData
 * unchanged, with no state held here in between. Optional filters default to empty strings so
 * callers can leave them out. The post, tree-hole and collection list calls also add
 * AdsUtils.getHideIds() as an extra argument, so callers never supply it themselves.
 */
package com.lannotor.waves.ui.forum

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lannotor.waves.entity.AreaDataEntity
import com.lannotor.waves.entity.AreaIdEntity
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.entity.CommentListEntity
import com.lannotor.waves.entity.ConfigEntity
import com.lannotor.waves.entity.FleaMarketEntity
import com.lannotor.waves.entity.HoleUserEntity
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.entity.RandomNameEntity
import com.lannotor.waves.entity.SchoolDetailEntity
import com.lannotor.waves.entity.SchoolEntity
import com.lannotor.waves.entity.TiaoSanSecondCategoryEntity
import com.lannotor.waves.entity.TiaoSaoListEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi.api
import com.lannotor.waves.utils.AdsUtils

/**
 * The class has no fields, so its methods can be called in any order. Nothing is cached here, so
 * every call goes back to api() for a fresh LiveData.
 */
class ForumViewModel : ViewModel() {
    /**区域 & 学校接口**/
    fun schoolListInfo(
        cityId: String = "",
        name: String = "",
        recommend: String = "",
    ): LiveData<BaseResponse<SchoolEntity>> = api().schoolListInfo(cityId, name, recommend)

    /**评论帖子**/
    fun commentCreate(
        postId: String,
        re_comment_id: String,
        content: String,
        friend_ids: String,
    ): LiveData<BaseResponse<Any>> =
        api().commentCreate(postId, re_comment_id, content, friend_ids)

    /**获取评论信息**/
    fun getPostDiscussList(postId: String): LiveData<BaseResponse<CommentListEntity>> =
        api().getPostDiscussList(postId, -1, 15)

    /**
     * When the caller gives no posts_name, the empty-string default is forwarded unchanged.
     */
    fun categoryInfo(posts_name: String = ""): LiveData<BaseResponse<CategoryEntity>> = api().categoryInfo(posts_name)

    /**帖子列表**/
    fun forumList(
        type: String = "",
        city_id: String = "",
        category_id_1: String = "",
        category_id_2: String = "",
        school_id: String = "",
        name: String = "",
        page: Int = 1,
    ): LiveData<BaseResponse<PostEntity>> =
        api().forumList(
            type,
            city_id,
            category_id_1,
            category_id_2,
            school_id,
            AdsUtils.getHideIds(),
            name,
            page
        )

    /**点赞**/
    fun like(id: String): LiveData<BaseResponse<Any>> = api().like(id)

    /**取消点赞**/
    fun unlike(id: String): LiveData<BaseResponse<Any>> = api().unlike(id)

    /**树洞学校列表详情**/
    fun schoolDetailInfo(id: String): LiveData<BaseResponse<SchoolDetailEntity>> = api().schoolDetailInfo(id)

    /**二手海鲜分类**/
    fun marketCategory(): LiveData<BaseResponse<TiaoSanSecondCategoryEntity>> = api().marketCategory()

    /**二手海鲜列表**/
    fun marketList(categoryId: String, city_id: String, page: Int, name: String = ""): LiveData<BaseResponse<TiaoSaoListEntity>> =
        api().marketList(categoryId, city_id, page, name)

    /**我创建的***/
    fun myCreate(user_id: String = "", page: Int, name: String = ""): LiveData<BaseResponse<PostEntity>> =
        api().myCreate(user_id, AdsUtils.getHideIds(), page, name)

    /**删除帖子***/
    fun deletePost(id: Int?): LiveData<BaseResponse<Any>> = api().deletePost(id)

    /**取消收藏帖子**/
    fun cancelCollect(id: Int?): LiveData<BaseResponse<Any>> = api().cancelCollect(id)

    /**收藏帖子**/
    fun myCollect(page: Int, name: String = ""): LiveData<BaseResponse<PostEntity>> =
        api().myCollect(AdsUtils.getHideIds(), page, name)

    /**最近浏览**/
    fun currentVisit(page: Int, name: String): LiveData<BaseResponse<PostEntity>> = api().currentVisit(AdsUtils.getHideIds(),page, name)

    /**二手海鲜信息 详情**/
    fun fleaDetail(id: String?): LiveData<BaseResponse<FleaMarketEntity>> = api().fleaDetail(id)

    /**全站订阅**/
    fun sortInfo(sort: String): LiveData<BaseResponse<Any>> = api().sortInfo(sort)

    /**获取树洞用户信息***/
    fun holeUserInfo(): LiveData<BaseResponse<HoleUserEntity>> = api().holeUserInfo()

    /**获取树洞模拟昵称**/
    fun randomName(): LiveData<BaseResponse<RandomNameEntity>> = api().randomName()

    /**获取关于我们信息**/
    fun aboutUs(): LiveData<BaseResponse<ConfigEntity>> = api().aboutUs()

    /**编辑树洞用户信息**/
    fun treeEditUser(nickname: String, avatar: String, gender: Int): LiveData<BaseResponse<Any>> =
        api().treeEditUser(nickname, avatar, gender)

    /**获取树洞列表**/
    fun holeData(page: Int, type: Int, city_id: String = ""): LiveData<BaseResponse<PostEntity>> =
        api().holeData(page, type, city_id, AdsUtils.getHideIds())

    /**
     * The hide ids go after the page here, while forumList places them before name and page. Each
     * call keeps the positional order of its own api() method, so arguments must not be reordered
     * to match another call.
     */
    fun treeCreate(createPage: Int): LiveData<BaseResponse<PostEntity>> = api().treeCreate(createPage, AdsUtils.getHideIds())

    /**
     * This call has the same shape as treeCreate: createPage first, then the hide ids. The
     * argument name createPage is kept even though this call fetches collected posts.
     */
    fun treeCollect(createPage: Int): LiveData<BaseResponse<PostEntity>> = api().treeCollect(createPage, AdsUtils.getHideIds())

    /**
     * Country and city are forwarded as strings in that order, and neither has a default value.
     */
    fun getAreaId(country: String, city: String): LiveData<BaseResponse<AreaIdEntity>> = api().getAreaId(country, city)
    /**
     * All three integers are required and are passed through in the order level, pid, recommend.
     */
    fun area(level: Int, pid: Int,recommend:Int): LiveData<BaseResponse<AreaDataEntity>> = api().area(level, pid, recommend)
    /**
     * Only the recommend flag is sent. Unlike area, there is no level or pid.
     */
    fun areaRecommend(recommend: Int): LiveData<BaseResponse<AreaDataEntity>> = api().areaRecommend(recommend)
    /**
     * Takes no arguments and returns an untyped response body.
     */
    fun clearLog(): LiveData<BaseResponse<Any>> = api().clearLog()
    /**
     * The nullable id is passed on without a null check, so a null reaches api().addPlayCount as
     * is. deletePost and cancelCollect handle their ids the same way.
     */
    fun addPlayCount(id: Int?): LiveData<BaseResponse<Any>> = api().addPlayCount(id)
    /**
     * Unlike area, the id comes first here and there is no level argument.
     */
    fun areaRecommendHot(id: Int, recommend: Int): LiveData<BaseResponse<AreaDataEntity>> = api().areaRecommendHot(id, recommend)
}
