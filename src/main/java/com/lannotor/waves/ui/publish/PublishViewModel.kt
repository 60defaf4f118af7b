/*
 * Forwards each request from the UI to NetApi.api() and hands back that call's LiveData. The
 * requests cover posts, comments, votes, collects and flea-market items. No state is kept between
 * calls, so observers read each BaseResponse straight from the returned LiveData. publish and edit
 * pack the same arguments into a PublishDto and differ only in its id field and the endpoint used.
 */
package com.lannotor.waves.ui.publish

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lannotor.waves.bean.ImageAndTextBean
import com.lannotor.waves.bean.PublishDto
import com.lannotor.waves.entity.AllDiscussEntity
import com.lannotor.waves.entity.CommentListEntity
import com.lannotor.waves.entity.FleaMarketEntity
import com.lannotor.waves.entity.PostDetailEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.NetApi

/**
 * 描述：发布详情
 */
class PublishViewModel : ViewModel() {

    /**
     * Unlike the other id parameters, id may be null here and is passed to the API unchanged.
     */
    fun fleaDetail(id: String?): LiveData<BaseResponse<FleaMarketEntity>> {
        return NetApi.api().fleaDetail(id)
    }

    //喜欢该跳蚤市场商品
    fun like(id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().like(id)
    }

    ///取消喜欢该跳蚤市场商品
    fun unlike(id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().unlike(id)
    }

    /**
     * Puts an empty string into the PublishDto id, which, with the publist endpoint, is all that
     * sets it apart from edit. covers defaults to empty and isvote to 0 when callers omit them.
     */
    fun publish(
        name: String,
        content: ArrayList<ImageAndTextBean>,
        covers: String = "",
        type: Int,
        category_id_1: String,
        category_id_2: String,
        school_id: String,
        continent_id: String,
        country_id: String,
        city_id: String,
        isvote: Int = 0,
        vote_list: ArrayList<Any>
    ): LiveData<BaseResponse<Any>> {
        val publishDto = PublishDto(
            "",
            name,
            content,
            covers,
            type,
            category_id_1,
            category_id_2,
            school_id,
            continent_id,
            country_id,
            city_id,
            isvote,
            vote_list
        )
        return NetApi.api().publist(publishDto)
    }

    /**
     * Takes the same arguments as publish, but places the caller's id first in PublishDto and
     * sends it through the edit endpoint.
     */
    fun edit(
        id: String,
        name: String,
        content: ArrayList<ImageAndTextBean>,
        covers: String = "",
        type: Int,
        category_id_1: String,
        category_id_2: String,
        school_id: String,
        continent_id: String,
        country_id: String,
        city_id: String,
        isvote: Int = 0,
        vote_list: ArrayList<Any>
    ): LiveData<BaseResponse<Any>> {
        val publishDto = PublishDto(
            id,
            name,
            content,
            covers,
            type,
            category_id_1,
            category_id_2,
            school_id,
            continent_id,
            country_id,
            city_id,
            isvote,
            vote_list
        )
        return NetApi.api().edit(publishDto)
    }

    fun postDetailInfo(postId: String): LiveData<BaseResponse<PostDetailEntity>> {
        return NetApi.api().postDetailInfo(postId)
    }

    /* 评论帖子
     * postId 帖子id
     * re_comment_id 回复某个评论的id
     * friend_ids 提到了谁
     * content 评论内容*/
    fun commentCreate(postId: String, re_comment_id: String, content: String, friend_ids: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().commentCreate(postId, re_comment_id, content, friend_ids)
    }

    //查看评论帖子列表
    fun getPostDiscussList(postId: String, page: Int, pageSize: Int): LiveData<BaseResponse<CommentListEntity>> {
        return NetApi.api().getPostDiscussList(postId, page, pageSize)
    }

    ///我给该评论点赞
    fun dianzan(id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().dianzan(id)
    }

    ///取消给该评论点赞
    fun undianzan(id: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().undianzan(id)
    }

    fun allReplay(id: String): LiveData<BaseResponse<AllDiscussEntity>> {
        return NetApi.api().allReplay(id)
    }

    /**
     * voteId is an Int while the post ids elsewhere are Strings, and selectIds travels as one
     * String rather than a list.
     */
    fun vote(voteId: Int, selectIds: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().vote(voteId, selectIds)
    }

    fun postCollect(postId: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().postCollect(postId)
    }

    fun unPostCollect(postId: String): LiveData<BaseResponse<Any>> {
        return NetApi.api().unPostCollect(postId)
    }
}
