/*
 * ORMLite row for one story's state, keyed by story id, so each id has at most one row. state
 * holds a chapter state number such as 16 (PLAYING), and current flags the story in play.
 */
package com.branetix.extramessage.bili.db.table;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** State of one story (see GameFields), one row per story id; current marks the story in play. */
@DatabaseTable(tableName = "game_state")
public class GameStateTable implements Serializable {
    @DatabaseField(id = true, columnName = "storyid")
    private String storyid;
    @DatabaseField(columnName = "state")
    private int state;
    @DatabaseField(columnName = "is_current")
    private boolean current;

    public String getStoryid() {
        return storyid;
    }

    public void setStoryid(String storyid) {
        this.storyid = storyid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * A row counts only with a non-empty story id, the primary key.
     */
    public boolean valided() {
        return !TextUtils.isEmpty(storyid);
    }
}
