/*
 * Keeps the app's display language, either picked by the user or derived from the device country,
 * applies it to the application's resources and announces each change on the EventBus. setLanguage
 * is the entry point: it stores or clears the manual choice in PrefsStore, sets the in-memory
 * language, rewrites the resource locale and then posts CallLanguageEvent. The auto flag is shared
 * state that resetToSystemLanguage turns on and that getLanguageName checks before anything else.
 */
package com.branetix.extramessage.bili.manager;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.busevents.CallLanguageEvent;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.newmodel.IMessage;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 语言设定
 */
public class LanguageManager {
    /**
     * Starts as simplified Chinese with auto off. Nothing in this class reads the stored
     * "Language" key back, so these defaults hold until setLanguage or resetToSystemLanguage runs.
     */
    private IMessage.Language language = IMessage.Language.ZH_CN; // 默认为简体中文
    private boolean autoLanguage = false;

    /**
     * Package-private, so only code in the manager package can create instances.
     */
    LanguageManager() {
        initialize();
    }

    private void initialize() {
    }

    public IMessage.Language getLanguage() {
        return this.language;
    }

    public void setLanguage(IMessage.Language language, boolean isAuto) {
        // For a manual choice the enum name is saved under "Language"; e.g. JP is stored as "JP".
        if (!isAuto) {
            this.language = language;
            PrefsStore.putString("Language", language.name()); // 存配置
        } else {
            this.language = resetToSystemLanguage();  // 跟随系统
            PrefsStore.remove("Language");  // 移除配置
        }

        autoLanguage = isAuto;

        // Runs after the field is set, since applyLocale reads this.language, and the event is
        // posted only once the resources carry the new locale.
        applyLocale(); // 修改当前app显示的文字
        EventBus.getDefault().post(new CallLanguageEvent());
    }

    /**
     * Changes the locale on the application's shared Resources configuration in place, which
     * affects strings resolved through those Resources from then on.
     */
    private void applyLocale() {
        Resources res = EXmsgApp.getInstance().getResources();
        Configuration config = res.getConfiguration();

        DisplayMetrics metrics = res.getDisplayMetrics();
        config.locale = toLocale(this.language);
        res.updateConfiguration(config, metrics);
    }

    /**
     * ZH_HK maps to the language-only traditional Chinese locale, not a Hong Kong country locale;
     * any other value, including null, falls back to Locale.CHINA.
     */
    private Locale toLocale(IMessage.Language language) {
        if (language == IMessage.Language.ZH_CN) {
            return Locale.CHINA;
        } else if (language == IMessage.Language.ZH_HK) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (language == IMessage.Language.EN) {
            return Locale.US;
        } else if (language == IMessage.Language.JP) {
            return Locale.JAPAN;
        } else if (language == IMessage.Language.KR) {
            return Locale.KOREA;
        }

        return Locale.CHINA;
    }

    public IMessage.Language resetToSystemLanguage() {
        // The device country is captured only once: if "System_Language" is empty, the current
        // configuration's country code is stored, and later calls reuse it. That configuration may
        // already have been changed by applyLocale.
        if (TextUtils.isEmpty(PrefsStore.getString("System_Language", ""))) {
            PrefsStore.putString("System_Language", EXmsgApp.getInstance().getResources().getConfiguration().locale.getCountry().trim());
        }

        // The language set and returned follows the stored country, and auto mode is switched on.
        String country = PrefsStore.getString("System_Language", "");
        // Example: stored country "MO" gives ZH_HK, "KR" gives KR, and "US" or an empty code gives
        // EN.
        if ("CN".equals(country)) {
            language = IMessage.Language.ZH_CN;
        } else if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            language = IMessage.Language.ZH_HK;
        } else if ("JP".equals(country)) {
            language = IMessage.Language.JP;
        } else if ("KR".equals(country)) {
            language = IMessage.Language.KR;
        } else {
            language = IMessage.Language.EN;
        }
        autoLanguage = true;

        PrefsStore.remove("Language");

        return language;
    }

    /**
     * Returns the native name of the given language, but while auto mode is on it returns "Auto"
     * whatever is passed; with auto off and a null language the result is null.
     */
    public String getLanguageName(IMessage.Language language) {
        String languageName = null;

        if (language == IMessage.Language.ZH_CN) {
            languageName = "简体中文";
        }

        if (language == IMessage.Language.ZH_HK) {
            languageName = "繁體中文";
        }

        if (language == IMessage.Language.EN) {
            languageName = "English";
        }

        if (language == IMessage.Language.JP) {
            languageName = "日本語";
        }

        if (language == IMessage.Language.KR) {
            languageName = "한국어";
        }

        if (autoLanguage) {
            languageName = "Auto";
        }

        return languageName;
    }

    public boolean isAutoLanguage() {
        return autoLanguage;
    }
}
