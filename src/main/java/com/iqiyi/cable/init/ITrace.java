/*
 * Tracing hook: beginSection opens a named section, and endSection, which takes no name, closes
 * one.
 */
package com.iqiyi.cable.init;

/**
 * 埋点
 */
public interface ITrace {
    void beginSection(String sectionName);
    void endSection();
}
