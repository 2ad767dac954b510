package org.velreren.video.module.api.download;

/**
 * API of the download module, as ModuleManager hands it out.
 */
public interface IDownloadApi {
}
