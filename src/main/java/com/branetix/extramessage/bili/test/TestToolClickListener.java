/*
 * Routes a click to the controller: starts the backup step when confirm is set, otherwise opens
 * the update log straight away.
 */
package com.branetix.extramessage.bili.test;

import android.view.View;

class TestToolClickListener implements View.OnClickListener {

    boolean confirm;
    TestToolController controller;

    @Override
    public void onClick(View v) {
        if(confirm) {
            controller.startBackup();
        } else {
            controller.showUpdateLog();
        }
    }
}
