package com.telrotec.directions;

import java.util.ArrayList;

/**
 * onRoutingStart runs inside execute(); then exactly one of the other three, on the main thread.
 */
public interface RoutingListener {

    void onRoutingStart();

    void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex);

    void onRoutingFailure();

    void onRoutingCancelled();
}
