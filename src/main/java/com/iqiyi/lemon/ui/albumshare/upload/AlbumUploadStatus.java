/*
 * States an album upload item reports to its listener.
 */
package com.iqiyi.lemon.ui.albumshare.upload;

public enum AlbumUploadStatus {
    Waiting, Uploading, Success, Failed
}
