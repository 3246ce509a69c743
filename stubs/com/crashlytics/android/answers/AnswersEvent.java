package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Fabric's AnswersEvent: the attributes of one event; each put returns the event, so
 * the calls chain.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {

    private final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        mAttributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + mAttributes;
    }
}
