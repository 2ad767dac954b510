/*
 * Event classes with no behaviour: empty marker types, plus two that carry one public value set by
 * the constructor, a list index or an album id.
 */
package com.iqiyi.lemon.service.eventbus;

public final class Events {

    public static class BrowseSelectFinishedEvent {
    }

    public static class BrowseDeleteEvent {
        public int index;

        public BrowseDeleteEvent(int index) {
            this.index = index;
        }
    }

    public static class CancelFeedPublishEvent {
    }

    public static class AlbumCreatedEvent {
        public long albumId;

        public AlbumCreatedEvent(long albumId) {
            this.albumId = albumId;
        }
    }

    public static class IMMessageReceviedEvent {
    }
}
