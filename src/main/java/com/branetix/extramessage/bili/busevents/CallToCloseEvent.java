package com.branetix.extramessage.bili.busevents;

/** Asks the screen of the given class to close itself. */
public class CallToCloseEvent {
    private final String className;

    public CallToCloseEvent(Class<?> cls) {
        className = cls.getSimpleName();
    }

    public String getClassName() {
        return className;
    }
}
