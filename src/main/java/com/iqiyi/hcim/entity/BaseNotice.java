package com.iqiyi.hcim.entity;

/**
 * A notice: a message the receiver does not answer, such as "is typing".
 */
public class BaseNotice extends BaseMessage {

    public BaseNotice(String body) {
        super(body);
    }
}
