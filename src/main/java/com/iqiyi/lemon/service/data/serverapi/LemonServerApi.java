/*
 * Declares the app backend's HTTP endpoints as a Retrofit interface: device and POI lookup,
 * identity, education and work records, shared albums with members and files, feeds with likes,
 * favorites, comments and reports, templates, app update, config and messages. Retrofit resolves
 * each relative path against the base URL, but paths with a leading slash resolve from the host
 * root and drop any path the base URL carries. Call methods run through execute or enqueue, while
 * Observable and Single ones need an RxJava 2 call adapter registered on Retrofit. Most methods
 * name the caller in the X-Lemon-Uid header, and message methods send authCookie instead.
 */
package com.iqiyi.lemon.service.data.serverapi;

import com.iqiyi.lemon.service.data.bean.AddFavoritesBean;
import com.iqiyi.lemon.service.data.bean.AlbumBoolDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumDeleteFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumInviteDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumListInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumMemberInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumTypeBean;
import com.iqiyi.lemon.service.data.bean.AlbumVOBean;
import com.iqiyi.lemon.service.data.bean.AntispamBean;
import com.iqiyi.lemon.service.data.bean.AvatarBean;
import com.iqiyi.lemon.service.data.bean.BoolDataBean;
import com.iqiyi.lemon.service.data.bean.CheckAppUpdateBean;
import com.iqiyi.lemon.service.data.bean.CheckAppUpdateParamsBean;
import com.iqiyi.lemon.service.data.bean.CommonBean;
import com.iqiyi.lemon.service.data.bean.DynamicConfigBean;
import com.iqiyi.lemon.service.data.bean.EducationInfoBean;
import com.iqiyi.lemon.service.data.bean.FavoriteListBean;
import com.iqiyi.lemon.service.data.bean.FeedBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentPublishCommentBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentPublishReplyBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentReplyListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.data.bean.FeedLikeStatusBean;
import com.iqiyi.lemon.service.data.bean.FeedListBean;
import com.iqiyi.lemon.service.data.bean.FeedMessageListBean;
import com.iqiyi.lemon.service.data.bean.FeedShareBean;
import com.iqiyi.lemon.service.data.bean.MyPlateListBean;
import com.iqiyi.lemon.service.data.bean.PlateListBean;
import com.iqiyi.lemon.service.data.bean.ResponseBean;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.data.bean.ShareAlbumFromTokenBean;
import com.iqiyi.lemon.service.data.bean.TemplatesBean;
import com.iqiyi.lemon.service.data.bean.UserSaveBean;
import com.iqiyi.lemon.service.data.bean.WorkInfoBean;
import com.iqiyi.lemon.service.data.bean.album.FeedPublishRequestBean;
import com.iqiyi.lemon.service.data.bean.album.FeedPublishResponseBean;
import com.iqiyi.lemon.service.data.bean.album.FileUploadRequestBean;
import com.iqiyi.lemon.service.data.bean.album.FileUploadResponseBean;
import com.iqiyi.lemon.service.data.bean.plate.PlateBean;
import com.iqiyi.lemon.service.data.poi.bean.GpsLocation;
import com.iqiyi.lemon.service.data.poi.bean.TokenRequestBean;
import com.iqiyi.lemon.ui.cert.bean.CollegesBean;
import com.iqiyi.lemon.ui.cert.bean.DepartmentBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoCollegesBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDataBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDepartmentBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoNameSexBean;
import com.iqiyi.lemon.ui.cert.bean.GetVerifiedUserInfoBean;
import com.iqiyi.lemon.ui.cert.bean.MailAuthBean;
import com.iqiyi.lemon.ui.cert.bean.MailCodeBean;
import com.iqiyi.lemon.ui.cert.bean.SaveEduInfoBean;
import com.iqiyi.lemon.ui.cert.bean.SaveWorkInfoBean;
import com.iqiyi.lemon.ui.cert.bean.UpdateUserInfoBean;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface LemonServerApi {

    /*------ start 设备与POI ------*/
    /**
     * 设备注册
     */
    @PUT("operation/api/v1/device/register")
    Call<ResponseBody> deviceRegister(@Body TokenRequestBean bean);

    /**
     * 发送GPS坐标查询POI信息
     */
    @Headers("content-type:application/json;charset=utf-8")
    @POST("poi/api/v1/pois/query")
    Call<ResponseBody> getPois(@Body ArrayList<GpsLocation> locations);

    /*------ end 设备与POI ------*/


    /* ---------- start 认证用 --------- */

    /**
     *  获取邮件验证码
     */
    @GET("user/api/v1/auth/send_verification")
    Call<MailCodeBean>sendMailCode(@Header("X-Lemon-Uid")long header_uid, @Query("mail")String mail);


    /**
     * 邮箱认证
     */

    @GET("user/api/v1/auth/verify/{code}")
    Call<MailAuthBean>authMailCode(@Header("X-Lemon-Uid") long header_uid, @Path("code")String code);

    /**
     * 保存个人信息
     */
    @POST("user/api/v2/auth/save")
    Call<SaveEduInfoBean> saveEduInfoName(@Header("X-Lemon-DeviceId")String DeviceId,@Header("X-Lemon-Type")String type, @Header("X-Lemon-Uid") long header_uid, @Body EduInfoNameSexBean body);

    /**
     * 获取省份下的学院列表
     */
    @GET("user/api/v1/colleges")
    Call<CollegesBean> getColleges(@Query("prov_code")int provCode);


    /**
     * 获取学院下的科系列表
     */
    @GET("user/api/v1/departments")
    Call<DepartmentBean> getDepartments(@Query("college_code")int collegeCode);

    /**
     *  获取已经认证用户的信息
     */
    @GET("user/api/v2/auth/{uid}/user")
    Call<GetVerifiedUserInfoBean> getVerifiedUserInfo(@Path("uid")long path_uid, @Header("X-Lemon-Uid")long header_uid);
    /**
     * 已经认证用户设置信息
     */
    @POST("user/api/v1/auth/user")
    Call<UpdateUserInfoBean> updateUserInfo(@Header("X-Lemon-DeviceId")String deviceId,@Header("X-Lemon-Type")String type, @Header("X-Lemon-Uid") long header_uid, @Body VerifiedUserInfoDataBean body);



    /* ---------- end 认证用 --------- */

    /* ----------- start 新的认证引导接口 ------------- */

    /* 获取省份下的学院列表 */
    @GET("user/api/v2/colleges")
    Call<EduInfoCollegesBean> getEduInfoColleges(@Query("prov_code")int provCode);

    /* 获取学院下的科系列表 */
    @GET("user/api/v2/departments")
    Call<EduInfoDepartmentBean> getEduInfoDepartments(@Query("college_code")int collegeCode);

    /* 保存学历信息 */
    @POST("user/api/v2/user/education/save")
    Call<SaveEduInfoBean> saveEduInfo(@Body EduInfoDataBean body);

    /* 获取学历信息 */
    @GET("/user/api/v2/user/{userId}/education")
    Call<EducationInfoBean> queryEducationInfo(@Header("X-Lemon-Uid") long header_uid, @Path("userId") long userId);

    /* 获取工作信息 */
    @GET("/user/api/v2/user/{userId}/work")
    Call<WorkInfoBean> queryWorkInfo(@Header("X-Lemon-Uid") long header_uid, @Path("userId") long userId);

    /* 保存工作信息 */
    @POST("/user/api/v2/user/work/save")
    Call<FeedCommentResultBean> saveWorkInfo(@Body SaveWorkInfoBean body);

    /* ----------- end  新的认证引导接口 ------------- */


    /* ---------- start 家群相关 --------- */


    /**
     * 获取所有家群（v2）
     */
    @GET("albums/api/v2/shared/auth")
    Call<MyPlateListBean> getMyPlates(@Header("X-Lemon-Uid") long header_uid);

    /**
     *获取推荐家群列表（v2）
     */
    @GET("albums/api/v2/shared/auth/forums")
    Call<PlateListBean> getPlates(@Header("X-Lemon-Uid") long header_uid);


    /**
     *退出家群
     */
    @DELETE("albums/api/v1/shared/auth/{albumId}/quit")
    Call<AlbumBoolDataBean> albumQuit(@Header("X-Lemon-Uid")long header_uid,@Path("albumId") long albumId);


    /**
     *删除家群文件
     */
    @HTTP(method = "DELETE", path = "albums/api/v1/shared/auth/{albumId}/delete_files", hasBody = true)
    Call<AlbumDeleteFilesBean> deleteFiles(@Header("X-Lemon-Uid")long header_uid,@Path("albumId") long albumId, @Body long[] fileIds);


    /* ---------- end 家群相关 --------- */


    /**
     * 发起对动态的点赞
     */
    @POST("interaction/api/v1/like/auth/like/{feedId}")
    Call<BoolDataBean> setLike(@Header("X-Lemon-Uid") long header_uid, @Path("feedId") long feedId);

    /**
     * 对动态点反对
     */
    @POST("albums/api/v1/like/auth/dislike/{feedId}")
    Call<BoolDataBean> setDislike(@Header("X-Lemon-Uid") long header_uid, @Path("feedId") long feedId);


    /* ----------- start 动图模版-------------- */
    /**
     * 获取动图模版内容
     */
    @GET("operation/api/v1/templates")
    Call<TemplatesBean> getTemplates();

    /**
     * 下载动图模版文件
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadTemplateFile(@Url String themeUrl);


    /**
     * 获取动图模版私有theme
     */
    @GET("operation/api/v1/templates/template_download/{id}")
    @Streaming
    Call<ResponseBody> downloadTemplate(@Path("id")int id);

    /**
     * 获取动图模版缩略图
     */
    @GET("operation/api/v1/templates/thumbnail_download/{id}")
    @Streaming
    Call<ResponseBody> downloadTemplateThumbnail(@Path("id")int id);

    /**
     * 获取动图模版预览视频
     */
    @GET("operation/api/v1/templates/preview_download/{id}")
    @Streaming
    Call<ResponseBody> downloadTemplatePreview(@Path("id")int id);

    /**
     * 检查应用更新
     */
    @POST("operation/api/v1/app/check")
    Call<CheckAppUpdateBean> checkAppUpdate(@Body CheckAppUpdateParamsBean bean);

    /**
     * 获取动态配置
     */
    @GET("operation/api/v1/configs/{key}")
    Call<DynamicConfigBean> getDynamicConfig(@Path("key") String key);

    /* ----------- end 动图模版 -------------- */

    /* -----------start 通过邀请链接进入加群优化接口 ------*/

    /**
     * 创建家群
     */
    @POST("/albums/api/v1/shared/auth")
    Call<ShareAlbumBean> createShareAlbum(@Header("X-Lemon-Uid") long header_uid, @Body AlbumVOBean body);

    /**
     * 编辑家群信息
     */
    @PUT("albums/api/v1/shared/auth/{albumId}")
    Call<AlbumBoolDataBean> editAlbumInfo(@Header("X-Lemon-Uid") long header_uid, @Path("albumId") long albumId, @Body AlbumVOBean body);

    /**
     * 通过令牌查询家群信息
     * @param albumToken 家群令牌
     */
    @GET("albums/api/v1/shared/auth/album_info/{token}")
    Call<ShareAlbumFromTokenBean> getAlbumInfoFromToken(@Header("X-Lemon-Uid") long header_uid, @Path("token") String albumToken);

    /**
     * 获取相册列表
     */
    @GET("albums/api/v1/shared/auth")
    Call<AlbumListInfoBean> getAllAlbums(@Header("X-Lemon-Uid")long header_uid);

    /* ------ 家群首页 ------*/
    /**
     * 获取家群首页内容(v2版)
     * @param albumId 家群ID
     * @param index 分页的上一页的游标
     * @param size 返回的个数
     */
    @GET("albums/api/v2/feed/auth/album/{albumId}")
    Call<FeedListBean> getAlbumFeedList(@Header("X-Lemon-Uid")long header_uid, @Path("albumId") long albumId,@Query("index") long index,@Query("size") int size);

    /**
     * 获取家群首页信息
     */
    @GET("albums/api/v2/shared/auth/{albumId}")
    Call<AlbumInfoBean> getAlbumById(@Header("X-Lemon-Uid") long header_uid, @Path("albumId") long albumId);

    /**
     * 加入家群
     *  @param token 家群令牌
     */
    @POST("albums/api/v1/shared/auth/join_album")
    Call<ResponseBody> joinAlbum(@Header("X-Lemon-Uid") long header_uid, @Query("token") String token);


    /**
     * 查询家群成员
     */
    @GET("/albums/api/v2/shared/auth/{albumId}/members")
    Call<AlbumMemberInfoBean> queryShareAlbumMembers(@Header("X-Lemon-Uid") long header_uid, @Path("albumId") long albumId, @Query("index") long index, @Query("size") int size);

    /**
     * 删除家群成员
     */
    @DELETE("/albums/api/v1/shared/auth/{albumId}/remove_member")
    Call<CommonBean> deleteShareAlbumMember(@Header("X-Lemon-Uid")long header_uid,@Path("albumId") long albumId, @Query("removeId") long remoceId);

    /*------------- start 相册动态  ------------*/
    /**
     *获取相册信息
     */
    @GET("albums/api/v1/shared/auth/{albumId}")
    Observable<AlbumInfoBean> getAlbumByIdRx(@Header("X-Lemon-Uid") long header_uid, @Path("albumId") long albumId);


    /**
     *获取相册列表
     */
    @GET("albums/api/v1/shared/auth")
    Observable<AlbumListInfoBean> getAllAlbumsRx(@Header("X-Lemon-Uid")long header_uid, @Query("type") int type);


    /**
     *获取相册所有文件
     */
    @GET("albums/api/v1/shared/auth/{albumId}/files")
    Call<AlbumFilesBean> getAlbumFiles(@Header("X-Lemon-Uid")long header_uid, @Path("albumId")long id, @Query("page")long page, @Query("size")long size);

    /**
     * 发布动态
     */
    @POST("albums/api/v1/post/auth")
    Single<FeedPublishResponseBean> publishFeed(@Header("X-Lemon-Uid") long header_uid, @Body FeedPublishRequestBean body);

    /**
     * 获取相册token
     */
    @GET("albums/api/v1/shared/auth/token/{albumId}")
    Call<AlbumInviteDataBean> getAlbumToken(@Header("X-Lemon-Uid")long header_uid,@Path("albumId") long albumId);


    /**
     * 上传文件
     */
    @POST("albums/api/v1/shared/auth/{albumId}/upload_file")
    Call<FileUploadResponseBean> uploadFile( @Header("X-Lemon-Uid")long header_uid,@Path("albumId")long id,@Body List<FileUploadRequestBean> body);

    /* ----------- end 相册动态 ----------- */

    /* -> start 小圈子 <- */
    /**
     * 我所在的所有小圈子(返回Rx封装)
     * @return 小圈子列表
     */
    @GET("albums/api/v2/shared/auth")
    Single<ResponseBean<List<PlateBean>>> getJoinedPlates(@Header("X-Lemon-Uid")long header_uid);

    /**
     * 所有小圈子(返回Rx封装)
     * @return 小圈子列表
     */
    @GET("albums/api/v2/shared/auth/forums")
    Single<ResponseBean<List<PlateBean>>> getAllPlates(@Header("X-Lemon-Uid")long header_uid);

    /* -> end 小圈子 <- */

    /* ---------- start我(投稿相关) --------- */

    /**
     * 获取推荐投稿列表（v2）
     */
    @GET("albums/api/v2/feed/auth")
    Call<FeedListBean> getHomeFeedList(@Header("X-Lemon-Uid")long header_uid, @Query("index") long index, @Query("size") int size);

    /**
     * 获取推荐投稿混合列表
     */
    @GET("albums/api/v2/feed/auth/mix")
    Call<FeedListBean> getHomeMixFeedList(@Header("X-Lemon-Uid")long header_uid, @Query("index") long index, @Query("size") int size);

    /**
     * 获取我的投稿
     */
    @GET("albums/api/v2/feed/auth/user/{creatorUid}")
    Call<FeedListBean> getMyFeedList(@Header("X-Lemon-Uid")long header_uid, @Path("creatorUid") long creatorUid,@Query("index") long index, @Query("size") int size);

    /**
     * 我的收藏列表
     */
    @GET("albums/api/v1/favorites/auth/feeds")
    Call<FavoriteListBean> getMyFavoritesList(@Header("X-Lemon-Uid")long header_uid, @Query("page") long page, @Query("size") int size);

    /**
     * 投稿详情
     */
    @GET("albums/api/v2/feed/auth/feeds/{feedId}")
    Call<FeedBean> getFeedById(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId);

    /**
     * 是否点赞了该投稿
     */
    @GET("interaction/api/v1/like/auth/like/{feedId}")
    Call<FeedLikeStatusBean> getLikeStatus(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId);

    /**
     * 点赞投稿
     */
    @POST("interaction/api/v1/like/auth/like/{feedId}")
    Call<FeedCommentResultBean> likeFeed(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId);

    /**
     * 投稿点反对
     */
    @POST("interaction/api/v1/like/auth/dislike/{feedId}")
    Call<FeedCommentResultBean> dislikeFeed(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId);

    /**
     * 删除投稿
     */
    @DELETE("albums/api/v1/post/auth/{postId}")
    Call<FeedCommentResultBean> deleteFeed(@Header("X-Lemon-Uid")long header_uid, @Path("postId") long postId);

    /**
     * 删除相册动态
     */
    @DELETE("albums/api/v1/post/auth/{postId}")
    Call<BoolDataBean> deleteAlbumFeed(@Header("X-Lemon-Uid")long header_uid, @Path("postId") long postId);

    /**
     * 关注家群
     */
    @POST("albums/api/v1/shared/auth/{albumId}/follow_album")
    Call<BoolDataBean> followAlbum(@Header("X-Lemon-Uid")long header_uid, @Path("albumId") long albumId);

    /**
     * 收藏投稿到收藏夹
     */
    @POST("albums/api/v1/favorites/auth/feeds/{feedId}")
    Call<AddFavoritesBean> addFavorites(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId, @Query("favoritesId") long favoritesId);

    /**
     * 从收藏夹移除投稿
     */
    @DELETE("albums/api/v1/favorites/auth/feeds/{feedId}")
    Call<BoolDataBean> removeFavorites(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId, @Query("favoritesId") long favoritesId);

    /**
     * 收藏投稿到默认收藏夹
     */
    @POST("albums/api/v1/favorites/auth/feeds/{feedId}")
    Call<ResponseBody> setFeedFavorite(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId,@Query("favoritesId") long favoritesId);

    /**
     * 取消投稿默认收藏夹
     */
    @DELETE("albums/api/v1/favorites/auth/feeds/{feedId}")
    Call<ResponseBody> unsetFeedFavorite(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId, @Query("favoritesId") long favoritesId);

    /**
     * 给动态投诉
     */
    @POST("albums/api/v1/report/report")
    Call<ResponseBody> report(@Header("X-Lemon-Uid") long header_uid, @Query("fileId") long fileId, @Query("reasonId") long reasonId, @Query("remarks") String remarks);

    /**
     * 给投稿投诉
     */
    @POST("albums/api/v1/report/report_feed")
    Call<FeedCommentResultBean> reportFeed(@Header("X-Lemon-Uid") long header_uid, @Query("feedId") long feedId, @Query("reasonId") long reasonId, @Query("remarks") String remarks);


    /**
     * 评论投稿
     */
    @Headers("content-type:application/json")
    @POST("interaction/api/v1/comments/auth/publish")
    Call<FeedCommentResultBean> publishFeedComment(@Header("X-Lemon-Uid")long header_uid, @Body FeedCommentPublishCommentBean body);

    /**
     * 回复评论
     */
    @Headers("content-type:application/json")
    @POST("interaction/api/v1/comments/auth/publish")
    Call<FeedCommentResultBean> publishFeedReply(@Header("X-Lemon-Uid")long header_uid, @Body FeedCommentPublishReplyBean body);

    /**
     * 删除评论
     */
    @DELETE("interaction/api/v1/comments/auth/{commentId}")
    Call<FeedCommentResultBean> deleteFeedComment(@Header("X-Lemon-Uid")long header_uid, @Path("commentId") long commentId);

    /**
     * 评论区评论
     */
    @GET("interaction/api/v2/comments/auth/{feedId}")
    Call<FeedCommentListBean> getFeedCommentList(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId, @Query("index")long index, @Query("size") int size);

    /**
     * 评论区回复列表
     */
    @GET("interaction/api/v2/comments/auth/{feedId}/{commentId}/replies")
    Call<FeedCommentReplyListBean> getFeedCommentReplyList(@Header("X-Lemon-Uid")long header_uid, @Path("feedId") long feedId, @Path("commentId") long commentId,@Query("index")long index, @Query("size") int size);


    /**
     * 获取家群信息
     */
    @GET("/albums/api/v1/shared/auth/{albumId}")
    Call<ShareAlbumBean> queryShareAlbumInfo(@Header("X-Lemon-Uid") long header_uid, @Path("albumId") long albumId);


    /**
     * Posts text to the audit check together with the caller's uid header. Because the body is a
     * plain String, its wire form depends on the first registered converter factory that accepts
     * String. A scalars converter sends it as raw text, while a JSON converter sends it as a
     * quoted JSON string literal. Either way, the reply is parsed into AntispamBean.
     */
    @POST("albums/api/v1/audit/check")
    Call<AntispamBean> antispam(@Header("X-Lemon-Uid") long header_uid, @Body String body);

    /**
     * Overload of the same audit check that sends no X-Lemon-Uid header. Java picks it by argument
     * count, and Retrofit builds each overload's request from its own annotations, so the two
     * share only the path, the String body handling and the AntispamBean result.
     */
    @POST("albums/api/v1/audit/check")
    Call<AntispamBean> antispam(@Body String body);

    /**
     * 获取小圈子类型
     */
    @GET("/albums/api/v1/shared/auth/fetch_album_category")
    Call<AlbumTypeBean> queryAlbumCategory();

    /**
     * 上传用户的头像封面id和url
     */
    @POST("user/api/v2/auth/user/avatar")
    Single<ResponseBean<AvatarBean>> userAvatar(@Header("X-Lemon-Uid") long header_uid, @Query("ovenId") String ovenId, @Query("ovenUrl") String ovenUrl);

    /**
     * Posts UserSaveBean to the same user/api/v2/auth/save endpoint that saveEduInfoName uses,
     * with the same device id, type and uid headers. It returns the raw ResponseBody, so the
     * caller parses the result itself instead of getting a SaveEduInfoBean. A null DeviceId or
     * type drops that header, since Retrofit skips null header values, while the long uid is
     * always sent.
     */
    @POST("user/api/v2/auth/save")
    Call<ResponseBody> userSave(@Header("X-Lemon-DeviceId")String DeviceId, @Header("X-Lemon-Type") String type, @Header("X-Lemon-Uid") long header_uid, @Body UserSaveBean body);

    /**
     * 查询未读消息数量
     */
    @GET("message/api/v1/auth/messages/counts")
    Single<ResponseBean<Integer>> getUnreadMessageCount(@Header("authCookie") String pcId, @Query("type") String type);

    /**
     * 展示消息列表
     */
    @GET("message/api/v1/auth/messages")
    Call<FeedMessageListBean> getFeedMessageList(@Header("authCookie") String pcId, @Query("start") long start, @Query("num") long num, @Query("type") String type);

    /**
     * 点击查看消息
     */
    @POST("message/api/v1/auth/messages/viewedId")
    Call<FeedCommentResultBean> setFeedMessageViewed(@Header("authCookie") String pcId, @Query("storeId") long storeId, @Query("type") String type);


    /**
     *获取动态分享信息
     */
    @GET("albums/api/v2/feed/auth/feeds/{feeedId}/share")
    Call<FeedShareBean> getFeedShareInfo(@Path("feeedId")long feeedId);

    /**
     * 加入公开家群
     */
    @POST("albums/api/v1/shared/auth/{albumId}/join_share_album")
    Call<BoolDataBean> joinPublicAlbum(@Header("X-Lemon-Uid")long header_uid,@Path("albumId") long albumId);


}
