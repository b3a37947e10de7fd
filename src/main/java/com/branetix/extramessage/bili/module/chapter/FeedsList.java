/*
 * Holds a list of string items; getItems returns null until setItems is called.
 */
package com.branetix.extramessage.bili.module.chapter;

import java.util.List;

public class FeedsList {
    private List<String> items;

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
