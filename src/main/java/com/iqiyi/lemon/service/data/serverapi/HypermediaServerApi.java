package com.iqiyi.lemon.service.data.serverapi;

import com.iqiyi.lemon.service.data.bean.oven.UploadResultBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HypermediaServerApi {
    /**
     * 上传视频
     *
     * @param accessToken 媒体平台access token
     * @param fileType    文件类型
     * @param fileSize    文件大小
     * @param reqBody     body
     * @return 上传结果
     */
    @POST("api/video/")
    Call<UploadResultBean> uploadVideo(@Query("accessToken") String accessToken,
                                       @Query("fileType") String fileType,
                                       @Query("fileSize") long fileSize,
                                       @Body RequestBody reqBody);

    /**
     * 上传文件
     *
     * @param accessToken 媒体平台access token
     * @param fileType    文件类型
     * @param fileSize    文件大小
     * @return result
     */
    @POST("api/file/")
    Call<UploadResultBean> uploadFile(@Query("accessToken") String accessToken,
                                      @Query("fileType") String fileType,
                                      @Query("fileSize") long fileSize);


    /**
     * 上传图片
     *
     * @param accessToken 媒体平台access token
     * @param fileType    文件类型
     * @param fileSize    文件大小
     * @param width       图片宽度
     * @param height      图片高度
     * @param auditEnable 审核开关
     * @param reqBody     body
     * @return result
     */
    @POST("api/image/")
    Call<UploadResultBean> uploadImage(@Query("accessToken") String accessToken,
                                       @Query("fileType") String fileType,
                                       @Query("fileSize") long fileSize,
                                       @Query("width") int width,
                                       @Query("height") int height,
                                       @Query("auditEnable") int auditEnable,
                                       @Body RequestBody reqBody);

}
