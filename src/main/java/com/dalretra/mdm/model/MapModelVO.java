/*
 * Serializable map view state: center coordinates, zoom level and marker list, plus a bus line
 * query and a route plan.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;
import java.util.List;

/**
 * 地图窗口信息
 */
public class MapModelVO implements Serializable {
    private static final long serialVersionUID = -3448925429214600906L;
    public float latitude;
    public float longitude;
    public int zoomLevel;
    public List<MarkInfoVO> markers;
    public BusLineVO busLine;
    public RoutePlanVO routePlan;
}
