package com.branetix.extramessage.bili.db.table;

import com.j256.ormlite.table.DatabaseTable;

/** Unconfirmed Alipay order. */
@DatabaseTable(tableName = "alipay_non_compelete")
public class AlipayNonCompeleteTable extends NonCompeleteTable {
}
