/*
 * Holds weather station history as four string arrays, shidu, wendu, co2 and day, with plain
 * getters and setters. parseApi logs the incoming JSON and returns a new instance whose arrays
 * stay null.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;
import android.util.Log;

import org.json.JSONObject;

/**
 * 气象站历史信息
 */
public class WsInfoMap extends Data<WsInfoMap> {

	public String[] shidu;
    public String[] wendu;
    public String[] co2;
    public String[] day;

    /**
     * Getters return the stored array itself, so changes made through the returned array alter
     * this object.
     */
    public String[] getShidu() {
		return shidu;
	}

	/**
	 * Setters keep the caller's array rather than a copy, so later changes through either
	 * reference are seen by both.
	 */
	public void setShidu(String[] shidu) {
		this.shidu = shidu;
	}

	public String[] getWendu() {
		return wendu;
	}

	public void setWendu(String[] wendu) {
		this.wendu = wendu;
	}

	public String[] getCo2() {
		return co2;
	}

	public void setCo2(String[] co2) {
		this.co2 = co2;
	}

	public String[] getDay() {
		return day;
	}

	public void setDay(String[] day) {
		this.day = day;
	}

	@Override
    protected WsInfoMap parseApi(@NonNull JSONObject json) {
        Log.d("WsInfoMap", "#### parseApi: " + json.toString());
        WsInfoMap wsInfoMap = new WsInfoMap();
        return wsInfoMap;
    }



}
