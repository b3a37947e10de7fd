package com.branetix.extramessage.bili.db.table;

import com.j256.ormlite.table.DatabaseTable;

/** Unconfirmed WeChat Pay order. */
@DatabaseTable(tableName = "wepay_non_compelete")
public class WepayNonCompeleteTable extends NonCompeleteTable {
}
