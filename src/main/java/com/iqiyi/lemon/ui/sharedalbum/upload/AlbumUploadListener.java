/*
 * Declares the callback that receives an album item's new upload status.
 */
package com.iqiyi.lemon.ui.sharedalbum.upload;

import com.iqiyi.lemon.service.data.AlbumUploadService;

public interface AlbumUploadListener {

    void onUploadStatusChanged(AlbumUploadService.AlbumItem item, AlbumUploadStatus newStatus);

}
