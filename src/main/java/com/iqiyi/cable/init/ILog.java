/*
 * Logging hook with debug, warning and error levels, each taking a tag and a message.
 */
package com.iqiyi.cable.init;

/**
 * 日志
 */
public interface ILog {

    void d(String tag, String content);
    void w(String tag, String content);
    void e(String tag, String content);

}
