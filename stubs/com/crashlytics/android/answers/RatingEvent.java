package com.crashlytics.android.answers;

/**
 * Stand-in for Fabric's RatingEvent.
 */
public class RatingEvent extends AnswersEvent<RatingEvent> {

    /**
     * Unlike Answers, these share the custom attributes' map.
     */
    public RatingEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public RatingEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
