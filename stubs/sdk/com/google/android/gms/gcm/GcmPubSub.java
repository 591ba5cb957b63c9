/*
 * Stand-in for GCM topic subscription of Play services, which can't be had here: it records the
 * topics subscribed to, in a list a run can read (getTopics()); nothing goes over the network.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GcmPubSub {

    private static GcmPubSub instance;
    private final List<String> topics = new ArrayList<String>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
    }

    public synchronized List<String> getTopics() {
        return new ArrayList<String>(topics);
    }
}
