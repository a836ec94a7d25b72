package com.lornerex.c;

import java.util.LinkedHashMap;

public class ActionConstants {
    public static final String EXTRA_SHOW_ICON = "extra_show_icon";

    /**
     * The action set of the control center: the toggles, as ActionListProvider.getActions(1).
     */
    public static final int CONTROL_CENTER = 1;

    /**
     * Language code to its name, in list order. MoreFragment adds the default entry under "".
     */
    public static final LinkedHashMap<String, String> LANGUAGE_NAMES = new LinkedHashMap<>();

    static {
        LANGUAGE_NAMES.put("en", "English");
        LANGUAGE_NAMES.put("es", "Español");
        LANGUAGE_NAMES.put("fr", "Français");
        LANGUAGE_NAMES.put("de", "Deutsch");
        LANGUAGE_NAMES.put("pt", "Português");
        LANGUAGE_NAMES.put("ru", "Русский");
        LANGUAGE_NAMES.put("vi", "Tiếng Việt");
        LANGUAGE_NAMES.put("in", "Bahasa Indonesia");
        LANGUAGE_NAMES.put("hi", "हिन्दी");
        LANGUAGE_NAMES.put("ja", "日本語");
        LANGUAGE_NAMES.put("ko", "한국어");
        LANGUAGE_NAMES.put("zh", "简体中文");
        LANGUAGE_NAMES.put("zh-rTW", "繁體中文");
    }
}
