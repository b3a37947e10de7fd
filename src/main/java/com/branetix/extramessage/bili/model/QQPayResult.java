/*
 * Pairs a QQ payment's info with its QQpayNonCompeleteTable record so both travel as one
 * Serializable object; Java serialization succeeds only if both field objects are themselves
 * serializable at runtime.
 */
package com.branetix.extramessage.bili.model;

import com.branetix.extramessage.bili.db.table.QQpayNonCompeleteTable;

import java.io.Serializable;

/**
 * QQ 支付返回类
 */

public class QQPayResult implements Serializable{
    private QQPayInfo qqPayInfo;
    private QQpayNonCompeleteTable qQpayNonCompeleteTable;

    public QQPayInfo getQqPayInfo() {
        return qqPayInfo;
    }

    public void setQqPayInfo(QQPayInfo qqPayInfo) {
        this.qqPayInfo = qqPayInfo;
    }

    public QQpayNonCompeleteTable getqQpayNonCompeleteTable() {
        return qQpayNonCompeleteTable;
    }

    public void setqQpayNonCompeleteTable(QQpayNonCompeleteTable qQpayNonCompeleteTable) {
        this.qQpayNonCompeleteTable = qQpayNonCompeleteTable;
    }
}
