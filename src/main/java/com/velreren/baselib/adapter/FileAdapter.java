/*
 * Passes stream closing and string-to-file writing straight to the core FileUtils helpers.
 */
package com.velreren.baselib.adapter;

import java.io.Closeable;

import org.velreren.basecore.io.FileUtils;

public class FileAdapter {

    public static void silentlyCloseCloseable(Closeable closeable){
        FileUtils.silentlyCloseCloseable(closeable);
    }

    /**
     * The success flag comes unchanged from FileUtils.
     */
    public static boolean string2File(String str, String path){
       return FileUtils.string2File(str,path);
    }
}
