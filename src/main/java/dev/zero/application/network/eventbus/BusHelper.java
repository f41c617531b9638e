/*
 * Posts events to the default EventBus; the overloads wrap an AuthEvent or RestServiceEvent action
 * in its event before posting.
 */
package dev.zero.application.network.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Helper class to make event posting easier.
 */
public class BusHelper {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }


    public static void post(AuthEvent.Action action) {
        post(new AuthEvent(action));
    }

    public static void post(RestServiceEvent.Action action) {
        post(new RestServiceEvent(action));
    }

}
