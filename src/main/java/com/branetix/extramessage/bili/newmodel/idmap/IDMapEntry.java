/*
 * Serializable record linking an option id string to an ordered list of message id and message
 * type pairs. The list starts empty on construction and add appends to it. setEntryLists swaps in
 * the caller's own list, so later adds go into that list.
 */
package com.branetix.extramessage.bili.newmodel.idmap;

import com.branetix.extramessage.bili.newmodel.IMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IDMapEntry implements Serializable{

    private List<InnerType> entryLists;

    private String optionId;//选项ID

    public IDMapEntry() {
        if (entryLists == null) {
            entryLists = new ArrayList<>();
        }
    }

    public void add(InnerType innerType) {
        entryLists.add(innerType);
    }

    public List<InnerType> getEntryLists() {
        return entryLists;
    }

    public void setEntryLists(List<InnerType> entryLists) {
        this.entryLists = entryLists;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    /**
     * One id and type pair; it is Serializable like the outer class so a whole entry, list
     * included, can be serialized.
     */
    public static class InnerType implements Serializable{
        String id;                  //消息的ID
        IMessage.MessageType type;           //消息的类型

        public InnerType(String id, IMessage.MessageType type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public IMessage.MessageType getType() {
            return type;
        }

        public void setType(IMessage.MessageType type) {
            this.type = type;
        }
    }
}
