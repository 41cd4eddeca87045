package com.mivorio.dev281819.app309019;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric, which starts no services by itself: started service
 * intents go to the app's own service classes, and bind intents get their LocalBinder.
 */
final class Host {
    static final String EXTRA = "com.mivorio.dev281819.app309019.extra.";
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    Host() {
        // Robolectric's MediaPlayer plays any source for two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        serve(SoundboardService.class, "com.mivorio.dev281819.app309019.audio.action.START",
                "com.mivorio.dev281819.app309019.soundboard.action.PLAY");
        serve(AudioCacheService.class, (String) null);
    }

    /** Registers the binder of service class cls for bind intents with each of the actions. */
    void serve(Class<? extends Service> cls, String... actions) {
        Service service = service(cls);
        for (String action : actions) {
            Intent intent = new Intent(action, null, app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, cls), service.onBind(intent));
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            services.put(cls.getName(), controller);
        }
        return (T) controller.get();
    }

    /** Ends a service as the system would, and forgets it. */
    void destroy(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.remove(cls.getName());
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Hands every started service intent to its service and runs the main looper. */
    void step() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                service(cls).onStartCommand(intent, 0, ++startId);
            }
            catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds, for at most ten seconds. */
    void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000L;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20L);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
