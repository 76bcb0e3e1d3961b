/*
 * Converts locale tag strings into Locale objects and pushes the device's configured locale list
 * to a platform channel. The constructor sets the host's handler to a ResultCallback that holds
 * this configurator, so the host can call back into it. applyConfiguration copies the
 * Configuration's locales in priority order, flattens them, and calls "setLocale" on whatever
 * channel the host holds at that moment.
 */
package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import config.ConfigHost;
import platform.PlatformChannel;

public final class LocaleConfigurator {
    public final Context context;
    public final ConfigHost host;

    public LocaleConfigurator(Context context, ConfigHost configHost) {
        this.context = context;
        this.host = configHost;
        // This overwrites any handler already on the host, so a second configurator built with the
        // same host replaces the first one's callback.
        configHost.handler = new ResultCallback(1, this);
    }

    // Parses tags such as "zh_Hant_TW" or "en-US" into language, optional script and optional region.
    public static Locale parseLocale(String str) {
        Locale.Builder builder = new Locale.Builder();
        // Underscores become hyphens so both separators split the same way: "zh_Hant_TW" gives
        // ["zh", "Hant", "TW"] and "en-US" gives ["en", "US"].
        String[] split = str.replace('_', '-').split("-");
        int i = 1;
        builder.setLanguage(split[0]);
        // Only a four-character second part counts as a script, and the region is then looked for
        // in the third part instead of the second.
        if (split.length > 1 && split[1].length() == 4) {
            builder.setScript(split[1]);
            i = 2;
        }
        if (split.length > i) {
            int length = split[i].length();
            // A region is kept only if it has two or three characters, so "en-US" sets US, a
            // longer part is dropped, and parts after the region are ignored.
            if (2 <= length && length < 4) {
                builder.setRegion(split[i]);
            }
        }
        return builder.build();
    }

    public final void applyConfiguration(Configuration configuration) {
        List<Locale> list = new ArrayList<>();
        LocaleList locales = configuration.getLocales();
        int size = locales.size();
        for (int i = 0; i < size; i++) {
            list.add(locales.get(i));
        }
        // Flattened as language, country, script, variant for each locale.
        List<Object> arrayList = new ArrayList<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Locale locale = (Locale) it.next();
            locale.getLanguage();
            locale.getCountry();
            locale.getVariant();
            arrayList.add(locale.getLanguage());
            arrayList.add(locale.getCountry());
            arrayList.add(locale.getScript());
            arrayList.add(locale.getVariant());
        }
        ((PlatformChannel) host.channel).invokeMethod("setLocale", arrayList, null);
    }
}
