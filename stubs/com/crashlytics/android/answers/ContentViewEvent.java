package com.crashlytics.android.answers;

/**
 * Stand-in for Fabric's ContentViewEvent.
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    /**
     * Unlike Answers, these fields share one map with custom attributes.
     */
    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }

    public ContentViewEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }
}
