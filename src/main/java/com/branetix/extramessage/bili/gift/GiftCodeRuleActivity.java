/*
 * Shows the gift code rules layout under its own title bar; it has no behaviour of its own beyond
 * inflating the layout and setting the title.
 */
package com.branetix.extramessage.bili.gift;

import android.os.Bundle;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.util.StringUtil;

public class GiftCodeRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftcode_rule);
        showTitle(StringUtil.getResourceString(R.string.gift_code_rule_title));
        setTitleBarMode(17);
    }
}
