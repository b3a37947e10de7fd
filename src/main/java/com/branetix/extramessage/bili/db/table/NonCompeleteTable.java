/*
 * Holds the columns shared by the three pending-order tables. Each subclass maps them to its own
 * table, so a trade number is unique within one payment channel's table. Values are filled through
 * the setters before a row is written.
 */
package com.branetix.extramessage.bili.db.table;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/** An order signed by the server whose payment is not yet confirmed; keyed by the trade number. */
public abstract class NonCompeleteTable implements Serializable {
    /**
     * This is the primary key, so two pending orders of one channel cannot share a trade number.
     */
    @DatabaseField(id = true, columnName = "tradeno")
    private String tradeno;
    @DatabaseField(columnName = "productid")
    private String productid;
    @DatabaseField(columnName = "userid")
    private String userid;
    @DatabaseField(columnName = "createtime")
    private String createtime;

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * A row is valid only with both a trade number and a product id; the user and creation time
     * may be empty.
     */
    public boolean checkValided() {
        return !TextUtils.isEmpty(tradeno) && !TextUtils.isEmpty(productid);
    }
}
