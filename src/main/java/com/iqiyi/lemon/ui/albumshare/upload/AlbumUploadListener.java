/*
 * Callback contract through which each album item's upload state changes are reported.
 */
package com.iqiyi.lemon.ui.albumshare.upload;

import com.iqiyi.lemon.service.data.AlbumUploadService;

public interface AlbumUploadListener {
    void onUploadStatusChanged(AlbumUploadService.AlbumItem item, AlbumUploadStatus albumUploadStatus);
}
