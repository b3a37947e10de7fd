/*
 * Models a choice prompt whose text lives in a list of ChoiceTextModel options rather than in the
 * message itself. The single-language getContents returns null and setContents does nothing.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.choice;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceTextMessage extends ChoiceBaseMessage {

    private List<ChoiceTextModel> choicesList; //所有选项

    public ChoiceTextMessage() {
        if (choicesList == null)
            choicesList = new ArrayList<>();
        setType(MessageType.CHOICE_TEXT);
    }

    @Override
    public String getContents(Language language) {
        return null;
    }


    @Override
    public void setContents(Language language, @NonNull String contents) {

    }

    //通过下标取得不同语言的文本值
    public String getContents(int index, Language language) {
        // An out-of-range index or an empty list gives "", e.g. index 3 when there are three
        // choices. A valid index can still give null when neither the requested language nor ZH_CN
        // is stored.
        return checkArrayValided(index) ? choicesList.get(index).getContents(language) : "";
    }

    //通过text获取下标,按简体中文文本匹配,返回最后一个匹配项
    public int getChoiceIndexByString(String text){
        int resultIndex=-1;
        if(!TextUtils.isEmpty(text)&&!ToolUtil.isListEmpty(choicesList)){
            // The loop does not stop at a match, so with choices "A","B","A" and text "A" the
            // result is 2. A result of -1 means empty text, no choices or no match.
            for(int i=0;i<choicesList.size();i++){
                if(TextUtils.equals(choicesList.get(i).getContents(Language.ZH_CN),text)){
                    resultIndex=i;
                }
            }
            Logger.getInstance().info("==w", "  >>>>>  " + resultIndex);
        }
        return resultIndex;
    }

    public void setChoicesList(List<ChoiceTextModel> choicesList) {
        this.choicesList = choicesList;
    }

    public int getChoicesCount() {
        // -1 means the list was set to null, as distinct from 0 for an empty list.
        return choicesList != null ? choicesList.size() : -1;
    }

    //判断下标是否有效
    private boolean checkArrayValided(int index) {
        return !ToolUtil.isListEmpty(choicesList) && index >= 0 && index < choicesList.size();
    }

    public List<ChoiceTextModel> getChoicesList() {
        return choicesList;
    }

}
