/*
 * Fetches the area list with a plain GET to area/areaList, which carries no body, and turns the
 * datas array into Area objects.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.Area;
import com.android.suitaqu.data.Data;

import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;

public class ApiGetAreas extends SuitaquApi<List<Area>> {

    @Override
    public Request buildRequest() {
        return buildRequest("area/areaList");
    }

    @Override
    protected List<Area> parseResult(@Nullable JSONArray json) {
        return Data.parseApi(json, Area.class);
    }
}
