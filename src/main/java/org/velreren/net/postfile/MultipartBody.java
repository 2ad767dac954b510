/*
 * Collects form fields and files in the order they are added, and freezes that list into a body at
 * build time.
 */
package org.velreren.net.postfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data 请求体：普通字段和文件
 */
public class MultipartBody {

    public static class Part {
        public final String name;
        public final String value;
        public final String fileName;
        public final File file;

        /**
         * A plain field sets only value; a file part sets fileName and file and leaves value null.
         */
        Part(String name, String value, String fileName, File file) {
            this.name = name;
            this.value = value;
            this.fileName = fileName;
            this.file = file;
        }
    }

    private final List<Part> parts;

    private MultipartBody(List<Part> parts) {
        this.parts = parts;
    }

    public List<Part> getParts() {
        return parts;
    }

    public static class Builder {
        private final List<Part> parts = new ArrayList<>();

        public Builder addParams(String name, String value) {
            parts.add(new Part(name, value, null, null));
            return this;
        }

        public Builder addFileInfo(String name, String fileName, File file) {
            parts.add(new Part(name, null, fileName, file));
            return this;
        }

        public MultipartBody build() {
            // The copy keeps parts added to this builder later out of a body that is already
            // built.
            return new MultipartBody(new ArrayList<>(parts));
        }
    }
}
