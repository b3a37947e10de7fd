package com.branetix.extramessage.bili.db.table;

import com.j256.ormlite.table.DatabaseTable;

/** Unconfirmed QQ wallet order. */
@DatabaseTable(tableName = "qqpay_non_compelete")
public class QQpayNonCompeleteTable extends NonCompeleteTable {
}
