// Stand-in for the platform SDK's (com.obratix.android) app state collection: records in memory.
package com.obratix.android.dc;

import android.content.Context;

import com.obratix.android.dc.domain.model.DataParamsModel;

import java.util.ArrayList;
import java.util.List;

public class DataCollect {
    private static final DataCollect INSTANCE = new DataCollect();
    public final List<String> events = new ArrayList<>();
    public DataParamsModel params;

    public static DataCollect getInstance() {
        return INSTANCE;
    }

    public void dCInit(Context context, DataParamsModel data) {
        params = data;
        events.add("init " + data.uid);
    }

    public void appOnline() {
        events.add("online");
    }

    public void appOffline() {
        events.add("offline");
    }

    public void appDestory() {
        events.add("destroy");
    }
}
