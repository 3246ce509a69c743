package com.crashlytics.android.answers;

/**
 * Stand-in for Fabric's CustomEvent: an event with a name of the app's own.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        put("eventName", eventName);
    }
}
