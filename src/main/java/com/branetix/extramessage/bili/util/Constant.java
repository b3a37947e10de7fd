package com.branetix.extramessage.bili.util;

import com.branetix.extramessage.bili.base.EXmsgApp;

import java.io.File;

/**
 * Directories for the diary, dictionary, wallpaper and card files (read after initPaths).
 */
public class Constant {

    public static final String DAILY_DIR = EXmsgApp.getInstance().getRootPath() + "daily/";
    public static final String DIC_DIR = EXmsgApp.getInstance().getRootPath() + "dictionary/";
    public static final String WALLPAPER_DIR = EXmsgApp.getInstance().getPicPath() + "wallpaper/";
    /** No trailing separator: card file names start with one. */
    public static final String PIC_DIR = new File(EXmsgApp.getInstance().getPicPath()).getPath();
}
