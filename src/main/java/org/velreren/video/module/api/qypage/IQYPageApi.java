package org.velreren.video.module.api.qypage;

/**
 * API of the page module, as ModuleManager hands it out.
 */
public interface IQYPageApi {
}
