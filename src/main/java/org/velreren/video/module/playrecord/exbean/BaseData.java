package org.velreren.video.module.playrecord.exbean;

/**
 * A record kept by id (play record, view history, followed show).
 */
public interface BaseData {
    String getID();
}
