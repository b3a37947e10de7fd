package com.branetix.extramessage.bili.model.system.dictionary;

/**
 * A dictionary entry of a story (its "dds"). status 0 locked, 1 unlocked, 2 a chapter title row
 * that only carries chapterName. The entry unlocks when message messageId is shown.
 */
public class DictionaryData {
    private String dicId;
    private String title;
    private String content;
    private int status;
    private String messageId;
    private String chapterName;

    public DictionaryData() {
    }

    public DictionaryData(int status, String chapterName) {
        this.status = status;
        this.chapterName = chapterName;
    }

    public String getDicId() {
        return dicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getChapterName() {
        return chapterName;
    }
}
