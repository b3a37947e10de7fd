/*
 * Holds one chapter's id and subtitle lines, with a helper that picks out the lines of type 2 used
 * for the remembered moment pictures.
 */
package com.branetix.extramessage.bili.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节实体
 */

public class Chapter implements Serializable {

    private String id;
    private List<SubtitleLine> subtitlelines;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<SubtitleLine> getSubtitlelines() {
        return subtitlelines;
    }

    public void setSubtitlelines(List<SubtitleLine> subtitlelines) {
        this.subtitlelines = subtitlelines;
    }

    /**
     * 从subtitlelines获取摄影时刻(回忆画面)
     *
     * @return
     */
    public List<SubtitleLine> getMomentSubtitlelines() {
        // Returns null when no lines are set and an empty list when none match. Each call builds a
        // new list in the original order, so changing it does not alter subtitlelines; for
        // example, types [1, 2, 0, 2] give the second and fourth lines.
        List<SubtitleLine> momentSubLine;
        if (subtitlelines == null) {
            momentSubLine = null;
        } else {
            momentSubLine = new ArrayList<>();
            for (int i = 0; i < subtitlelines.size(); i++) {
                if (subtitlelines.get(i).getType() == 2) {
                    momentSubLine.add(subtitlelines.get(i));
                }
            }
        }
        return momentSubLine;
    }
}
