/*
 * Serializable route request: integer route type and policy codes, a city name, and the start and
 * end points.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

public class RoutePlanVO implements Serializable {

	private static final long serialVersionUID = 3584154203623342734L;
	
	public int routeType;
	public int routePolicy;
	public String cityName;
	public float startLongitude;
	public float startLatitude;
	public float endLongitude;
	public float endLatitude;
	
	/**
	 * For each point the parameters run longitude before latitude, so callers must pass them in
	 * that order.
	 */
	public RoutePlanVO(int routeType, int routePolicy, String cityName,
			float startLongitude, float startLatitude, float endLongitude,
			float endLatitude) {
		super();
		this.routeType = routeType;
		this.routePolicy = routePolicy;
		this.cityName = cityName;
		this.startLongitude = startLongitude;
		this.startLatitude = startLatitude;
		this.endLongitude = endLongitude;
		this.endLatitude = endLatitude;
	}

}
