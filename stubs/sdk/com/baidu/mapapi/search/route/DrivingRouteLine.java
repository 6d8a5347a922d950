// Stand-in for the Baidu Map SDK's DrivingRouteLine (no registry serves it): a driving route, here a straight line from start to end.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;

    DrivingRouteLine(RouteNode starting, RouteNode terminal) {
        this.starting = starting;
        this.terminal = terminal;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }
}
