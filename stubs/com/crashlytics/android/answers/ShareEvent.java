package com.crashlytics.android.answers;

/**
 * Stand-in for Fabric's ShareEvent.
 */
public class ShareEvent extends AnswersEvent<ShareEvent> {

    /**
     * Unlike Answers, these fields share one map with custom attributes.
     */
    public ShareEvent putMethod(String method) {
        return put("method", method);
    }

    public ShareEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ShareEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }

    public ShareEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }
}
