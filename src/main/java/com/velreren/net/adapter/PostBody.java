package com.velreren.net.adapter;

/**
 * The body of a POST: the content, its media type, and how the content is written.
 */
public class PostBody<T> {

    public enum BodyType {
        STRING_BODY
    }

    final T body;
    final String contentType;
    final BodyType bodyType;

    public PostBody(T body, String contentType, BodyType bodyType) {
        this.body = body;
        this.contentType = contentType;
        this.bodyType = bodyType;
    }
}
