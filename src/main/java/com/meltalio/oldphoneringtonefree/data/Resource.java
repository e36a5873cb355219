/*
 * An immutable result: a Status, an optional payload and an optional message, built through the
 * companion's factories.
 */
package com.meltalio.oldphoneringtonefree.data;

/**
 * A state with its data and an optional message, as the player and the download service report
 * them. A player's track that stops or ends is COMPLETED.
 */
public final class Resource<T> {

    public static final Companion companion = new Companion();

    public enum Status {
        LOADING, PLAYING, COMPLETED, ERROR, SUCCESS
    }

    private final Status status;
    private final T data;
    private final String message;

    public Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public final Status getStatus() {
        return status;
    }

    public final T getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Every factory except error leaves the message null.
         */
        public final <T> Resource<T> loading(T data) {
            return new Resource<>(Status.LOADING, data, null);
        }

        public final <T> Resource<T> playing(T data) {
            return new Resource<>(Status.PLAYING, data, null);
        }

        /**
         * A stopped track is reported as COMPLETED; there is no separate stopped status.
         */
        public final <T> Resource<T> stopped(T data) {
            return new Resource<>(Status.COMPLETED, data, null);
        }

        /**
         * The message comes first here, unlike the constructor, where data comes before message.
         */
        public final <T> Resource<T> error(String message, T data) {
            return new Resource<>(Status.ERROR, data, message);
        }
    }
}
