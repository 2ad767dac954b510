/*
 * Turns raw response bytes into a result and judges whether that result is usable.
 */
package org.velreren.net.convert;

/**
 * 把响应体转换为结果，并判断结果是否可用
 */
public interface IResponseConvert<T> {

    T convert(byte[] data, String charset) throws Exception;

    boolean isSuccessData(T result);
}
