/*
 * Serializable pair of start and end station names, set by the constructor and read directly
 * through public fields.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

/**
 * 查询公交线路的输入参数
 */
public class BusLineVO implements Serializable {
    private static final long serialVersionUID = -8026274506935857116L;
    public String startStation;
    public String endStation;

    public BusLineVO(String startStation, String endStation) {
        this.startStation = startStation;
        this.endStation = endStation;
    }

}
