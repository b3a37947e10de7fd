package com.branetix.extramessage.bili.newmodel.savedata;

import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.MD5Util;

import java.io.Serializable;

/** Base of the save models. id is the MD5 of the guest id of the device that made the save. */
public class BaseSaveModel implements Serializable {

    private String id = MD5Util.MD5(DeviceUtil.getGuestIdentification());

    public String getId() {
        return id;
    }
}
