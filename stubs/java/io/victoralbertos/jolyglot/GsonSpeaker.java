package io.victoralbertos.jolyglot;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Stand-in for Jolyglot's Gson binding (not served): turns the cached objects into JSON and back with Gson.
 */
public class GsonSpeaker {
    private final Gson gson;

    public GsonSpeaker() {
        this(new Gson());
    }

    public GsonSpeaker(Gson gson) {
        this.gson = gson;
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
