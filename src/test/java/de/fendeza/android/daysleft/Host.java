package de.fendeza.android.daysleft;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** Does what the home screen does: binds widget ids to the providers and sends their broadcasts. */
class Host {
    private static int nextId = 1;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(context());
    }

    /** A new widget of the provider, placed but not yet configured. */
    static int place(Class<? extends AppWidgetProvider> provider) {
        ComponentName component = new ComponentName(context(), provider);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        shadowOf(manager()).addInstalledProvider(info);
        int id = nextId++;
        shadowOf(manager()).bindAppWidgetId(id, component);
        return id;
    }

    static void broadcast(Intent intent) {
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's APPWIDGET_UPDATE, handed to the provider as the system does. */
    static void update(AppWidgetProvider provider, int... ids) {
        provider.onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context(), provider.getClass()))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }
}
