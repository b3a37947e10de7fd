/*
 * Save record for a user choice: the chosen option index, which is -1 until set, and a nextid
 * string, on top of the base fields.
 */
package com.branetix.extramessage.bili.newmodel.savedata.chatsave;

public class UserChoiceSave extends BaseChatSaveData {

    private int optionIndex = -1; //选择的位置
    private String nextid;

    public int getOptionIndex() {
        return optionIndex;
    }

    public void setOptionIndex(int optionIndex) {
        this.optionIndex = optionIndex;
    }


    public String getNextid() {
        return nextid;
    }

    public void setNextid(String nextid) {
        this.nextid = nextid;
    }
}
