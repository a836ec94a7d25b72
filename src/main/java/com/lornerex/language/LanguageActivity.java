/*
 * Lets the user pick an app language, stores it, applies it to the resources and restarts from the
 * splash screen. onCreate reorders the shared Constants.LANGUAGES list in place, so the saved
 * language, or else the device language if it is listed, comes first. Each adapter position is
 * then used directly as an index into that reordered list. The Done button saves the selected code
 * under "key_language" in both PrefsManager and ChargeScreenSettings, then calls setLocale with
 * changed set to true.
 */
package com.lornerex.language;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.activity.SplashActivity;
import com.team.assistivetouch.easytouch.R;

import app.common.adapter.LanguageAdapter;
import com.lornerex.g.BannerAdLoader;
import app.common.config.Constants;
import com.lornerex.c.ActionListProvider;
import app.common.dialog.ExitDialog;
import com.lornerex.e.PrefsManager;
import com.lornerex.e.ChargeScreenSettings;

import java.util.Locale;

public class LanguageActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public LanguageAdapter adapter;

    @Override
    public void onBackPressed() {
        // Back opens an exit dialog and does not finish the activity itself.
        ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        String lang = PrefsManager.getInstance(this).getString("key_language", null);
        // Move the current language to the top of the list
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
            // The device language is moved only if it is listed; otherwise the order stays as it
            // is. Example: [en, fr, de] with device language "de" becomes [de, en, fr].
            if (Constants.LANGUAGES.contains(lang)) {
                int index = Constants.LANGUAGES.indexOf(lang);
                String current = Constants.LANGUAGES.get(index);
                Constants.LANGUAGES.remove(index);
                Constants.LANGUAGES.add(0, current);
            }
        } else {
            // The saved code is taken to be in the list, because it was read from the list when it
            // was stored.
            int index = Constants.LANGUAGES.indexOf(lang);
            String current = Constants.LANGUAGES.get(index);
            Constants.LANGUAGES.remove(index);
            Constants.LANGUAGES.add(0, current);
        }
        recyclerView = findViewById(R.id.rv_language);
        adapter = new LanguageAdapter(this, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // All three writes use the same selected position, so both stores and the locale get the
        // same code.
        findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsManager.getInstance(LanguageActivity.this).putString(
                        "key_language", Constants.LANGUAGES.get(
                                adapter.getSelectedPosition()));
                ChargeScreenSettings.getInstance(
                        LanguageActivity.this).putString(
                        "key_language", Constants.LANGUAGES.get(
                                adapter.getSelectedPosition()));
                setLocale(
                        Constants.LANGUAGES.get(
                                adapter.getSelectedPosition()),
                        true);
            }
        });
        ViewGroup adContainerView = findViewById(R.id.adView_container);
        // Loads a banner ad into the container, with null for both of the last two arguments.
        BannerAdLoader.loadBanner(this, adContainerView, null, null);
    }

    public final void setLocale(
            String lang, boolean changed
    ) {
        // An empty language code restarts without changing the locale
        if (lang == "" && changed) {
            Intent refresh = new Intent(
                    this, SplashActivity.class);
            startActivity(refresh);
            finish();
            return;
        }
        // Built before the special cases, but used only when the code is neither of the Chinese
        // variants.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm =
                res.getDisplayMetrics();
        Configuration conf =
                res.getConfiguration();
        // "zh-rTW" is not a plain language code, so both Chinese codes are mapped to the
        // predefined locales by hand.
        if (lang.equals("zh")) {
            conf.locale =
                    Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("zh-rTW")) {
            conf.locale =
                    Locale.TRADITIONAL_CHINESE;
        } else {
            conf.locale = myLocale;
        }
        // Applies the new locale to this activity's Resources, then passes the same Resources on
        // to ActionListProvider.updateResources.
        res.updateConfiguration(conf, dm);
        ActionListProvider.updateResources(this, res);
        // When changed is false, only the current resources are updated and nothing restarts; when
        // true, the splash screen gets the "lang" extra to show the restart came from a language
        // change.
        if (changed) {
            Intent refresh = new Intent(
                    this, SplashActivity.class);
            refresh.putExtra("lang", true);
            startActivity(refresh);
            finish();
        }
    }
}
