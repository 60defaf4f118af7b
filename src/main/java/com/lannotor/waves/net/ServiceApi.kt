/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to one server path,
 * and Retrofit builds the request from the annotations when the method is called. Most methods
 * send form fields or query parameters and return LiveData wrapping a BaseResponse. Retrofit can
 * only serve those methods if the instance that creates this interface has a LiveData call adapter
 * registered. A few methods return a plain Call, which does nothing until the caller executes or
 * enqueues it. Post creation and editing send a PublishDto as a JSON body, file upload sends a
 * multipart part, and several methods share one path but send different parameters.
 */
package com.lannotor.waves.net

import androidx.lifecycle.LiveData
import com.lannotor.waves.bean.PublishDto
import com.lannotor.waves.entity.AllDiscussEntity
import com.lannotor.waves.entity.AreaDataEntity
import com.lannotor.waves.entity.AreaIdEntity
import com.lannotor.waves.entity.BannerListEntity
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.entity.ChartHistoryEntity
import com.lannotor.waves.entity.CheckState
import com.lannotor.waves.entity.CheckTokenEntity
import com.lannotor.waves.entity.CommentListEntity
import com.lannotor.waves.entity.ConfigEntity
import com.lannotor.waves.entity.FansAndFollowEntity
import com.lannotor.waves.entity.FleaMarketEntity
import com.lannotor.waves.entity.HoleUserEntity
import com.lannotor.waves.entity.JoinRoomEntity
import com.lannotor.waves.entity.LocationEntity
import com.lannotor.waves.entity.LoginEntity
import com.lannotor.waves.entity.MyCommentEntity
import com.lannotor.waves.entity.NewActiveEntity
import com.lannotor.waves.entity.NoticeIndexEntity
import com.lannotor.waves.entity.PostDetailEntity
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.entity.PrivateInfoEntity
import com.lannotor.waves.entity.RandomNameEntity
import com.lannotor.waves.entity.RecommendListEntity
import com.lannotor.waves.entity.RegisterEntity
import com.lannotor.waves.entity.SchoolDetailEntity
import com.lannotor.waves.entity.SchoolEntity
import com.lannotor.waves.entity.SearchHotEntity
import com.lannotor.waves.entity.SendMessageEntity
import com.lannotor.waves.entity.StudentVerfityDetailEntity
import com.lannotor.waves.entity.SystemNoticeEntity
import com.lannotor.waves.entity.TaskEntity
import com.lannotor.waves.entity.TecEntity
import com.lannotor.waves.entity.TiaoSanSecondCategoryEntity
import com.lannotor.waves.entity.TiaoSaoListEntity
import com.lannotor.waves.entity.UpLoadFileEntity
import com.lannotor.waves.entity.UserInfoEntity
import com.lannotor.waves.entity.WxEntity
import com.lannotor.waves.entity.ZoneCodeEntity
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface ServiceApi {

    //登录
    @POST("/api/user/login")
    @FormUrlEncoded
    fun login(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("openid") openid: String,
        @Field("mobile_prefix") mobile_prefix: Int
    ): LiveData<BaseResponse<LoginEntity>>

    //手机验证码登录
    @POST("api/user/mobilelogin")
    @FormUrlEncoded
    fun mobileLogin(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
        @Field("mobile_prefix") mobile_prefix: Int
    ): LiveData<BaseResponse<LoginEntity>>


    //注册
    @POST("api/user/register")
    @FormUrlEncoded
    fun register(
        @Field("avatar") avatar: String,
        @Field("mobile") mobile: String,
        @Field("nickname") nickname: String,
        @Field("intro") intro: String,
        @Field("password") password: String,
        @Field("continent") continent: String,
        @Field("country") country:String,
        @Field("city") city:String,
        @Field("openid") openid:String,
        @Field("unionid") unionid:String,
        @Field("mobile_prefix") mobile_prefix: String,
    ): LiveData<BaseResponse<RegisterEntity>>

    //修改用户头像
    @POST("api/user/avatar")
    @FormUrlEncoded
    fun changeHead(@Field("avatar") avatar: String): Call<BaseResponse<Any>>

    //修改用户图库
    @POST("api/user/background")
    @FormUrlEncoded
    fun changeGallery(@Field("background") background: String): Call<BaseResponse<Any>>

    //修改用户昵称
    @POST("api/user/nickname")
    @FormUrlEncoded
    fun changeNickName(@Field("nickname") nickName: String): LiveData<BaseResponse<Any>>

    //修改用户性别
    @POST("api/user/gender")
    @FormUrlEncoded
    fun changeGender(@Field("gender") gender: String): LiveData<BaseResponse<Any>>

    //修改用户生日
    @FormUrlEncoded
    @POST("api/user/birth")
    fun changeBirthday(@Field("birth") birth: String): LiveData<BaseResponse<Any>>

    //修改用户个人简介
    @FormUrlEncoded
    @POST("api/user/intro")
    fun changeintro(@Field("intro") intro: String): LiveData<BaseResponse<Any>>

    //修改用户学校
    @POST("api/user/school")
    @FormUrlEncoded
    fun changeSchoolName(@Field("school_id") schoolId: Int): LiveData<BaseResponse<Any>>

    //修改用户手机号
    @POST("api/user/changemobile")
    @FormUrlEncoded
    fun changeMobile(
        @Field("mobile") mobile: String,
        @Field("captcha") code: String
    ): LiveData<BaseResponse<Any>>

    //修改用户登录密码
    @POST("api/user/resetpwd")
    @FormUrlEncoded
    fun changePass(
        @Field("newpassword") newpassword: String,
        @Field("captcha") code: String,
        @Field("mobile") mobile: String
    ): LiveData<BaseResponse<Any>>


    //发送验证码
    @POST("api/sms/send")
    @FormUrlEncoded
    fun sendSmsMessage(
        @Field("mobile") mobile: String,
        @Field("ext") ext: String
    ): LiveData<BaseResponse<Any>>

    //检查验证码
    @POST("api/sms/check")
    @FormUrlEncoded
    fun checkCode(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String
    ): LiveData<BaseResponse<Any>>

    //检查userToken
    @GET("api/token/check")
    fun checkToken(): LiveData<BaseResponse<CheckTokenEntity>>

    //刷新token
    @GET("api/token/refresh")
    fun refreshToken(): LiveData<BaseResponse<CheckTokenEntity>>

    //获取系统配置（关于我们）
    @GET("api/common/config")
    fun aboutUs(): LiveData<BaseResponse<ConfigEntity>>

    //用户注销
    @GET("api/user/logout")
    fun logout(): LiveData<BaseResponse<Any>>

    //意见反馈
    @FormUrlEncoded
    @POST("api/opinion/submit")
    fun opinionSubmit(
        @Field("mobile") mobile: String,
        @Field("content") content: String,
        @Field("images") images: String
    ): Call<BaseResponse<Any>>

    //协议内容
    @POST
    @FormUrlEncoded
    fun setPrivateInfo(
        @Url url: String?,
        @Field("type") type: String?
    ): LiveData<BaseResponse<Any>>

    //个人协议相关
    @GET("api/user/set")
    fun privateInfo(): LiveData<BaseResponse<PrivateInfoEntity>>

    /**
     * Multipart upload. The annotation carries no part name because Retrofit requires a
     * MultipartBody.Part argument to carry its own name and headers, so the caller builds the
     * part, form field name included, before calling. The result is a plain Call, unlike most
     * methods here, so the caller runs it and reads the UpLoadFileEntity out of the BaseResponse.
     * The path starts with a slash, so it resolves from the host root.
     */
    @Multipart
    @POST("/api/common/upload") //调用上传图片接口
    fun upLoadFile(@Part file: MultipartBody.Part?): Call<BaseResponse<UpLoadFileEntity>>

    @GET
    fun openId(@Url url: String?): Call<WxEntity> //地址

    //绑定微信
    @POST("api/user/wechat")
    @FormUrlEncoded
    fun bindWeChart(@Field("openid") openid: String?): LiveData<BaseResponse<Any>>

    //当前用户的详情
    @POST("api/user/info")
    @FormUrlEncoded
    fun userInfo(
        @Field("id") id: String?,
        @Field("get_service_tool") get_service_tool: String
    ): LiveData<BaseResponse<UserInfoEntity>>

//-----------------------用户点赞，用户评论，用户收藏------------------------------------start

    //用户的收藏
    @POST("api/forum/myCollect")
    @FormUrlEncoded
    fun myCollect(
        @Field("banner_hide_ids") banner_hide_ids: String,
        @Field("page") page: Int,
        @Field("name") name: String
    ): LiveData<BaseResponse<PostEntity>>

    //用户的评论
    @POST("api/comment/myCreate")
    @FormUrlEncoded
    fun myComment(
        @Field("user_id") id: String,
        @Field("name") name: String,
        @Field("page") page: Int,
        @Field("banner_hide_ids") banner_hide_ids: String
    ): LiveData<BaseResponse<MyCommentEntity>>

//-----------------------用户点赞，用户评论，用户收藏------------------------------------end

    //提交学校认证
    @POST("api/school/confirm")
    @FormUrlEncoded
    fun confirm(
        @Field("name") name: String,
        @Field("school_id") schoolId: Int,
        @Field("major") major: String,
        @Field("no") no: String
    ): LiveData<BaseResponse<Any>>

    //获取用户提交学校验证
    @GET("api/school/student")
    fun schoolVerifyDetail(): LiveData<BaseResponse<StudentVerfityDetailEntity>>

//-----------------------用户关注，用户粉丝，推荐好友------------------------------------start

    @POST("api/fans/concern")
    @FormUrlEncoded
    fun concern(@Field("concern_user_id") concern_user_id: String): LiveData<BaseResponse<Any>>

    /**
     * Reverse of concern above: it sends the same concern_user_id field to the fans/unconcern
     * path. Both take a non-null String, so the field is always present in the form body. Callers
     * that toggle a follow state pick between this method and concern; the response body is typed
     * Any because only the BaseResponse envelope is inspected.
     */
    @POST("api/fans/unconcern")
    @FormUrlEncoded
    fun unconcern(@Field("concern_user_id") concern_user_id: String): LiveData<BaseResponse<Any>>

    /**
     * Returns one page of a fans/follow list. All three fields are non-null, so nickname, type and
     * page are always sent. The integer type picks which list the server returns, and page is the
     * paging cursor that callers step through for further pages. The result is parsed as
     * FansAndFollowEntity.
     */
    @POST("api/fans/list")
    @FormUrlEncoded
    fun fansList(
        @Field("nickname") nickname: String,
        @Field("type") type: Int,
        @Field("page") page: Int
    ): LiveData<BaseResponse<FansAndFollowEntity>>

    /**
     * nickname is nullable, unlike in fansList. Passing null omits the nickname field entirely,
     * while passing a string sends it as a filter, so callers can fetch the unfiltered
     * recommendation list by passing null. page is always sent.
     */
    @POST("api/fans/recommend")
    @FormUrlEncoded
    fun recommend(
        @Field("nickname") nickname: String?,
        @Field("page") page: Int
    ): LiveData<BaseResponse<RecommendListEntity>>

//-----------------------用户关注，用户粉丝，推荐好友------------------------------------end

// // // ------------------------广场---------------------------------------------start

    //广场页面
    @POST("api/forum/list")
    @FormUrlEncoded
    fun forumList(
        @Field("type") type: String,
        @Field("city_id") cityId: String,
        @Field("category_id_1") categoryId: String,
        @Field("category_id_2") categoryId2: String,
        @Field("school_id") schoolId: String,
        @Field("banner_hide_ids") bannerIds: String,
        @Field("name") name: String,
        @Field("page") page: Int
    ): LiveData<BaseResponse<PostEntity>>

    //遨游页面
    @FormUrlEncoded
    @POST("api/forum/viewLog")
    fun currentVisit(
        @Field("banner_hide_ids") banner_hide_ids: String,
        @Field("page") page: Int,
        @Field("name") name: String
    ): LiveData<BaseResponse<PostEntity>>

    //用户发布的帖子
    @FormUrlEncoded
    @POST("api/forum/myCreate")
    fun myCreate(
        @Field("user_id") user_id: String?,
        @Field("banner_hide_ids") bannerids: String?,
        @Field("page") page: Int,
        @Field("name") name: String
    ): LiveData<BaseResponse<PostEntity>>

    //添加播放量
    @POST("api/forum/videoPlay")
    @FormUrlEncoded
    fun addPlayCount(@Field("id") id: Int?): LiveData<BaseResponse<Any>>

    //帖子详情
    @FormUrlEncoded
    @POST("api/forum/info")
    fun postDetailInfo(@Field("id") id: String?): LiveData<BaseResponse<PostDetailEntity>>

    //收藏帖子
    @POST("api/forum/collect")
    @FormUrlEncoded
    fun postCollect(@Field("id") id: String?): LiveData<BaseResponse<Any>>

    /**
     * Posts to the same forum/unCollect path as cancelCollect below. This one takes the id as a
     * nullable String, and cancelCollect takes a nullable Int. Both are written as text into the
     * form, so id "42" and id 42 produce the same body. A null id drops the field from the
     * request.
     */
    @POST("api/forum/unCollect")
    @FormUrlEncoded
    fun unPostCollect(@Field("id") id: String?): LiveData<BaseResponse<Any>>

    //取消收藏帖子
    @POST("api/forum/unCollect")
    @FormUrlEncoded
    fun cancelCollect(@Field("id") id: Int?): LiveData<BaseResponse<Any>>

    //删除帖子
    @FormUrlEncoded
    @POST("api/forum/del")
    fun deletePost(@Field("id") id: Int?): LiveData<BaseResponse<Any>>

    //删除评论
    @FormUrlEncoded
    @POST("api/comment/del")
    fun deleteComment(@Field("id") id: Int?): LiveData<BaseResponse<Any>>

    //编辑帖子
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("api/forum/edit")
    fun edit(@Body dto: PublishDto): LiveData<BaseResponse<Any>>

    //帖子点赞
    @POST("api/forum/like")
    @FormUrlEncoded
    fun like(@Field("id") id: String): LiveData<BaseResponse<Any>>

    //取消帖子点赞
    @POST("api/forum/unlike")
    @FormUrlEncoded
    fun unlike(@Field("id") id: String): LiveData<BaseResponse<Any>>

    //评论点赞
    @POST("api/comment/like")
    @FormUrlEncoded
    fun dianzan(@Field("id") id: String): LiveData<BaseResponse<Any>>

    //取消评论点赞
    @POST("api/comment/unlike")
    @FormUrlEncoded
    fun undianzan(@Field("id") id: String): LiveData<BaseResponse<Any>>

    //帖子投票
    @POST("api/forum/vote")
    @FormUrlEncoded
    fun vote(
        @Field("vote_id") voteId: Int,
        @Field("option_ids") selectIds: String,
    ): LiveData<BaseResponse<Any>>

    //二级分类
    @GET("api/forum/category")
    fun categoryInfo(@Query("posts_name") posts_name: String): LiveData<BaseResponse<CategoryEntity>>

    //轮播图数据
    @FormUrlEncoded
    @POST("api/common/banner")
    fun bannerInfo(
        @Field("position") position: Int,
        @Field("type") type: Int,
        @Field("limit") limit: Int
    ): LiveData<BaseResponse<BannerListEntity>>

    //根据分类名称获取学校列表
    @FormUrlEncoded
    @POST("api/forum/getSchoolListByPostsName")
    fun searchschoolListInfo(@Field("posts_name") posts_name: String,): LiveData<BaseResponse<SchoolEntity>>

    //国际区号
    @GET("api/common/zoneCode")
    fun zoneCode(): LiveData<BaseResponse<List<ZoneCodeEntity.Data>>>


    //地区
    @GET("api/common/area")
    fun areaRecommend(@Query("recommend") recommend: Int): LiveData<BaseResponse<AreaDataEntity>>

    //热门地区
    @GET("api/common/area")
    fun areaRecommendHot(
        @Query("pid") pid: Int,
        @Query("recommend") recommend: Int
    ): LiveData<BaseResponse<AreaDataEntity>>

    //地区
    @GET("api/common/area")
    fun area(
        @Query("level") lavel: Int,
        @Query("pid") pid: Int,
        @Query("recommend") recommend: Int
    ): LiveData<BaseResponse<AreaDataEntity>>

    //根据国籍，城市获取areaID

    @GET("api/common/areaId")
    fun getAreaId(
        @Query("country") country: String,
        @Query("city") city: String
    ): LiveData<BaseResponse<AreaIdEntity>>

    //城市信息
    @FormUrlEncoded
    @POST("api/common/area")
    fun countryInfo(@Field("level") level: Int): LiveData<BaseResponse<LocationEntity>>

//-----------------------广场------------------------------------end

// // //---------------跳蚤市场---------------
    //跳蚤分类
    @GET("api/market/category")
    fun marketCategory(): LiveData<BaseResponse<TiaoSanSecondCategoryEntity>>

    /**
     * Unlike the forum list calls, which POST form fields, the market list is a GET with every
     * filter in the query string. All four parameters are non-null, so category_id, city_id, page
     * and name always appear in the URL. Retrofit URL-encodes the values, so a search name with
     * spaces or non-ASCII text is safe to pass as entered. The result parses as TiaoSaoListEntity.
     */
    @GET("api/market/list")
    fun marketList(
        @Query("category_id") categoryId: String,
        @Query("city_id") cityId: String,
        @Query("page") page: Int,
        @Query("name") name: String
    ): LiveData<BaseResponse<TiaoSaoListEntity>>

    //详情
    @GET("api/market/info")
    fun fleaDetail(@Query("id") id: String?): LiveData<BaseResponse<FleaMarketEntity>>

// //--------学校
    //学校详情
    @FormUrlEncoded
    @POST("api/school/info")
    fun schoolDetailInfo(@Field("id") id: String): LiveData<BaseResponse<SchoolDetailEntity>>

    //学校列表
    @FormUrlEncoded
    @POST("api/school/list")
    fun schoolListInfo(
        @Field("city_id") cityId: String,
        @Field("name") name: String,
        @Field("recommend") recommend: String
    ): LiveData<BaseResponse<SchoolEntity>>

    //专业列表
    @GET("api/school/major_list")
    fun tec(
        @Query("school_id") schoolId: Int,
        @Query("name") name: String
    ): LiveData<BaseResponse<TecEntity>>

// // //---------------"黑板"---------------

    @GET("api/notice/index")
    fun notice(
        @Query("page") page: Int,
        @Query("banner_hide_ids") banner_hide_ids: String?,
    ): LiveData<BaseResponse<NoticeIndexEntity>>

    //"新活动"
    @GET("api/activ/list")
    fun newActive(@Query("page") page: Int): LiveData<BaseResponse<NewActiveEntity>>

    //系统公告
    @GET("api/notice/list")
    fun sysemNoticeList(): LiveData<BaseResponse<SystemNoticeEntity>>

    /**
     * Both type and id are nullable, so either one passed as null is left out of the form body. A
     * call with both null still sends a POST to notice/del, with an empty form. The response body
     * is typed Any, so callers can only act on the BaseResponse envelope.
     */
    @FormUrlEncoded
    @POST("api/notice/del")
    fun delete(
        @Field("type") type: String?,
        @Field("id") id: String?
    ): LiveData<BaseResponse<Any>>


// // //---------------评论---------------

    //发表评论
    @FormUrlEncoded
    @POST("api/comment/create")
    fun commentCreate(
        @Field("posts_id") posts_id: String,
        @Field("re_comment_id") re_comment_id: String,
        @Field("content") content: String,
        @Field("friend_ids") friend_ids: String
    ): LiveData<BaseResponse<Any>>

    //评论列表
    @POST("api/comment/list")
    @FormUrlEncoded
    fun getPostDiscussList(
        @Field("posts_id") postId: String,
        @Field("page") page: Int,
        @Field("limit") pageSize: Int
    ): LiveData<BaseResponse<CommentListEntity>>

    //二级评论
    @POST("api/comment/info")
    @FormUrlEncoded
    fun allReplay(
        @Field("id") id: String
    ): LiveData<BaseResponse<AllDiscussEntity>>

    //分类排序
    @GET("api/forum/mySort")
    fun sortInfo(
        @Query("category_ids") sort: String
    ): LiveData<BaseResponse<Any>>


    //本地搜索和广场搜索下方数据
    @GET("api/forum/search")
    fun initSearchInfo(
        @Query("banner_hide_ids") annerids: String
    ): LiveData<BaseResponse<SearchHotEntity>>

    //获取当前用户与A 用户得历史信息
    @GET("api/new_message/history")
    fun chartHistory(
        @Query("to_user_id") toUserId: String,
        @Query("page") page: Int
    ): LiveData<BaseResponse<ChartHistoryEntity>>

    //删除单条信息
    @POST("api/new_message/delMessage")
    @FormUrlEncoded
    fun deleteCharItem(@Field("id") id: Int?): LiveData<BaseResponse<Any>>

    //删除聊天房间
    @POST("api/new_message/delRoom")
    @FormUrlEncoded
    fun deleteRoom(@Field("id") id: String?): LiveData<BaseResponse<Any>>


    //发送信息
    @POST("api/message/send")
    @FormUrlEncoded
    fun sendMessage(
        @Field("to_user_id") to_user_id: String,
        @Field("content") content: String,
        @Field("type") type: Int,
        @Field("second") second: String?,
        @Field("filesize") filesize: String?
    ): LiveData<BaseResponse<SendMessageEntity>>

    //加入聊天室
    @POST("api/message/joinRoom")
    @FormUrlEncoded
    fun joinRoom(@Field("to_user_id") to_user_id: String?): LiveData<BaseResponse<JoinRoomEntity>>

    //退出聊天室
    @POST("api/message/exitRoom")
    @FormUrlEncoded
    fun exitRoom(@Field("id") roomId: String): LiveData<BaseResponse<Any>>

    //设置拒绝聊天
    @POST("api/new_message/refuse")
    @FormUrlEncoded
    fun refuse(@Field("to_user_id") to_user_id: String?): LiveData<BaseResponse<Any>>

    //取消设置拒绝聊天
    @POST("api/new_message/unRefuse")
    @FormUrlEncoded
    fun unrefuse(@Field("to_user_id") to_user_id: String?): LiveData<BaseResponse<Any>>

    //检查拒绝聊天
    @GET("api/new_message/refuseStatus")
    fun checkSend(@Query("to_user_id") to_user_id: String): LiveData<BaseResponse<CheckState>>
//新增帖子
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("api/forum/create")
    fun publist(@Body dto: PublishDto): LiveData<BaseResponse<Any>>

    //检验昵称
    @POST("api/validate/checkNickname")
    @FormUrlEncoded
    fun checkNickname(@Field("nickname") nickname: String): LiveData<BaseResponse<Any>>

    //树洞随机昵称
    @GET("api/tree_hole/getNickname")
    fun randomName(): LiveData<BaseResponse<RandomNameEntity>>

    //编辑树洞匿名信息
    @FormUrlEncoded
    @POST("api/tree_hole/editUser")
    fun treeEditUser(
        @Field("nickname") nickname: String,
        @Field("avatar") avatar: String,
        @Field("gender") gender: Int
    ): LiveData<BaseResponse<Any>>

    //树洞我的创建
    @GET("api/tree_hole/myCreate")
    fun treeCreate(
        @Query("page") createPage: Int,
        @Query("banner_hide_ids") bannerHideIds: String
    ): LiveData<BaseResponse<PostEntity>>

    /**
     * Same parameter shape and PostEntity result as treeCreate above, on the tree_hole/myCollect
     * path, so the same paging and parsing code can serve both lists. The page number is sent as
     * the "page" query key whatever the Kotlin parameter is called. bannerHideIds is non-null and
     * always sent, and it is passed through unchanged in whatever format the caller has assembled.
     */
    @GET("api/tree_hole/myCollect")
    fun treeCollect(
        @Query("page") createPage: Int,
        @Query("banner_hide_ids") bannerHideIds: String
    ): LiveData<BaseResponse<PostEntity>>

    //树洞 数据
    @GET("api/tree_hole/list")
    fun holeData(
        @Query("page") page: Int,
        @Query("type") type: Int,
        @Query("city_id") cityId: String,
        @Query("banner_hide_ids") bannerIds: String?
    ): LiveData<BaseResponse<PostEntity>>

    /**
     * Takes no parameters, so the request carries nothing specific to a user beyond what the
     * shared client setup adds to every call. It returns HoleUserEntity, the same profile that
     * treeEditUser updates with nickname, avatar and gender.
     */
    @GET("api/tree_hole/getUser")
    fun holeUserInfo(): LiveData<BaseResponse<HoleUserEntity>>

    //我的任务
    @POST("api/task/list")
    @FormUrlEncoded
    fun getTaskData(
        @Field("type") type: Int,
        @Field("page") page: Int
    ): LiveData<BaseResponse<TaskEntity>>

    //清空浏览记录
    @POST("api/forum/emptyViewLog")
    fun clearLog(): LiveData<BaseResponse<Any>>

}
