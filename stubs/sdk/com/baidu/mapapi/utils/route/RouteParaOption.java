/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves; written from its
 * callers in this app.
 */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

/**
 * Start and end of a route to open in the Baidu Maps app.
 */
public class RouteParaOption {
    LatLng startPoint;
    LatLng endPoint;

    public RouteParaOption startPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }
}
