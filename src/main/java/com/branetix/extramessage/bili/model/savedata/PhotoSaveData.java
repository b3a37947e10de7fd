/*
 * Serializable wrapper around a map from string keys to subtitle lines. The no-argument
 * constructor leaves the map null until setPhotosMap is called, and the map is stored by
 * reference.
 */
package com.branetix.extramessage.bili.model.savedata;

import com.branetix.extramessage.bili.model.SubtitleLine;
import com.branetix.extramessage.bili.newmodel.savedata.BaseSaveModel;

import java.io.Serializable;
import java.util.HashMap;

public class PhotoSaveData extends BaseSaveModel implements Serializable{
    private HashMap<String, SubtitleLine> photosMap;

    public PhotoSaveData() {
    }

    public PhotoSaveData(HashMap<String, SubtitleLine> photosMap) {
        this.photosMap = photosMap;
    }

    public HashMap<String, SubtitleLine> getPhotosMap() {
        return photosMap;
    }

    public void setPhotosMap(HashMap<String, SubtitleLine> photosMap) {
        this.photosMap = photosMap;
    }
}
