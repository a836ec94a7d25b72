package app.common.config;

import com.lornerex.c.ActionConstants;

import java.util.ArrayList;

public class Constants {
    /**
     * The language codes of ActionConstants.LANGUAGE_NAMES in list order; LanguageActivity moves
     * the current one to the top.
     */
    public static ArrayList<String> LANGUAGES = new ArrayList<>(ActionConstants.LANGUAGE_NAMES.keySet());
}
