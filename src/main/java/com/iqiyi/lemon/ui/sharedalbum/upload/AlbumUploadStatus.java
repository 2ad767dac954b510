/*
 * Lists the stages an upload item moves through, as reported to listeners.
 */
package com.iqiyi.lemon.ui.sharedalbum.upload;

public enum AlbumUploadStatus {
    Waiting, Uploading, Success, Failed
}
