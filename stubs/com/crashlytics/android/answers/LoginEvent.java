package com.crashlytics.android.answers;

/**
 * Stand-in for Fabric's LoginEvent.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    /**
     * Shares the custom attributes' map, unlike Answers.
     */
    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
