package com.crashlytics.android.answers;

/**
 * Stand-in for Fabric's InviteEvent.
 */
public class InviteEvent extends AnswersEvent<InviteEvent> {

    /**
     * Kept among custom attributes, unlike Answers.
     */
    public InviteEvent putMethod(String method) {
        return put("method", method);
    }
}
