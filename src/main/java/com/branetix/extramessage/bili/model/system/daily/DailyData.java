/*
 * Holds one diary entry's text, which is set through the single setter.
 */
package com.branetix.extramessage.bili.model.system.daily;

/** A diary entry's text. */
public class DailyData {
    private String dailyContent;

    public void setDailyContent(String dailyContent) {
        this.dailyContent = dailyContent;
    }
}
