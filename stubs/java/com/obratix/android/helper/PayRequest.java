// Stand-in for the platform SDK's (com.obratix.android) order handed to the pay screen.
package com.obratix.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class PayRequest implements Parcelable {
    public int uid, money, game_money;
    public String out_trade_no, username, role, item_name, item_desc, extension_info, version;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(uid);
        out.writeInt(money);
        out.writeInt(game_money);
        out.writeStringArray(new String[]{out_trade_no, username, role, item_name, item_desc, extension_info, version});
    }

    public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
        public PayRequest createFromParcel(Parcel in) {
            PayRequest r = new PayRequest();
            r.uid = in.readInt();
            r.money = in.readInt();
            r.game_money = in.readInt();
            String[] s = in.createStringArray();
            r.out_trade_no = s[0];
            r.username = s[1];
            r.role = s[2];
            r.item_name = s[3];
            r.item_desc = s[4];
            r.extension_info = s[5];
            r.version = s[6];
            return r;
        }

        public PayRequest[] newArray(int size) {
            return new PayRequest[size];
        }
    };
}
