/*
 * Asks hot/theme_scenic_list for its list with a POST whose body is an empty JSON object, and maps
 * each datas element to a HotInfo through Data.parseApi.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.HotInfo;

import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;

public class ApiFetchThemes extends SuitaquApi<List<HotInfo>> {

    @Override
    public Request buildRequest() {
        return buildRequest("hot/theme_scenic_list", "{}");
    }

    @Override
    protected List<HotInfo> parseResult(@Nullable JSONArray json) {
        return Data.parseApi(json, HotInfo.class);
    }
}
