// Stand-in for the Kochava SDK's Tracker: records configure/sendEvent as "Kochava".
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.Recorder;

/**
 * Records configure and sendEvent with Recorder instead of starting tracking and sending events to
 * Kochava, so nothing leaves the device.
 */
public class Tracker {
    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        Recorder.record("Kochava", "configure", configuration.appGuid);
    }

    /** Recorded as sendEvent(type, then "field=value" for each field that was set). */
    public static void sendEvent(Event event) {
        List<Object> args = new ArrayList<>();
        args.add(event.type);
        args.addAll(event.fields);
        Recorder.record("Kochava", "sendEvent", args.toArray());
    }

    public static class Configuration {
        String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }

    public static class Event {
        final int type;
        final List<String> fields = new ArrayList<>();

        public Event(int type) {
            this.type = type;
        }

        public Event setPrice(double price) {
            fields.add("price=" + price);
            return this;
        }

        public Event setCurrency(String currency) {
            fields.add("currency=" + currency);
            return this;
        }

        public Event setName(String name) {
            fields.add("name=" + name);
            return this;
        }

        public Event setLevel(String level) {
            fields.add("level=" + level);
            return this;
        }
    }
}
