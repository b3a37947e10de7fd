/*
 * Stores one purchase per row under a generated integer key, so the same product may appear in
 * several rows. Setting the product id also fills the story id through
 * CoverResources.normalizeCoverKey, which keeps the two columns in step. The gift code starts as
 * "0", and the auth code is stored as given.
 */
package com.branetix.extramessage.bili.db.table;

import android.text.TextUtils;

import com.branetix.extramessage.bili.define.CoverResources;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A paid (or restored) purchase. auth is the device-bound code that makes it count. */
@DatabaseTable(tableName = "trade")
public class TradeTable implements Serializable {
    /**
     * Assigned by the database on insert; the class offers no getter or setter for it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "productId")
    private String productId;
    /** Story the product unlocks, derived from productId. */
    @DatabaseField(columnName = "story_id")
    private String storyid;
    /**
     * Kept as a long, unlike the text createtime of pending orders.
     */
    @DatabaseField(columnName = "create_time")
    private long createtime;
    @DatabaseField(columnName = "auth")
    private String auth;
    @DatabaseField(columnName = "avatar_level")
    private String avatarLevel;
    @DatabaseField(columnName = "trade_channel")
    private String tradeChannel;
    @DatabaseField(columnName = "trade_no")
    private String tradeNo;
    /** "0" when the purchase came without a gift code. */
    @DatabaseField(columnName = "gift_code")
    private String giftCode = "0";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
        // storyid has no setter of its own, so it changes only here and always from the new
        // product id.
        this.storyid = CoverResources.normalizeCoverKey(productId);
    }

    public String getStoryid() {
        return storyid;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setAvatarLevel(String avatarLevel) {
        this.avatarLevel = avatarLevel;
    }

    public void setTradeChannel(String tradeChannel) {
        this.tradeChannel = tradeChannel;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    /**
     * Only the product id is checked; auth, channel, trade number and story id may still be
     * missing.
     */
    public boolean checkValided() {
        return !TextUtils.isEmpty(productId);
    }
}
