package com.iqiyi.hcim.http;

/**
 * Turns the "data" of an IM REST answer into its object.
 */
public interface ResponseParser<T> {

    T parse(String data);
}
