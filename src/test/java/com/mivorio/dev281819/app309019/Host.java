/*
 * Gives Robolectric tests the host's service handling for the app. The constructor fixes every
 * media source at two seconds, creates the cache and playback services, and registers their
 * binders so activities can bind them. Each service class is created once and kept in a map, so
 * service returns the same instance that answered the bind. Tests call step after each action to
 * deliver queued start intents and run the main looper. They call until to repeat step while
 * background threads catch up.
 */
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric, which starts no services by itself: started service
 * intents go to the app's own service classes, and bind intents get their LocalBinder.
 */
final class Host {
    /**
     * Prefix of extra keys; tests append names such as STATE, TRACK_INDEX or ERROR_MESSAGE to read
     * intent and broadcast extras.
     */
    static final String EXTRA = "com.mivorio.dev281819.app309019.extra.";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers keyed by class name; an entry means the service has had onCreate and has not
     * been destroyed through this class.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Robolectric also lists bind intents as started; these are only ever bound. */
    private final Set<Intent.FilterComparison> bindOnly = new HashSet<>();
    /**
     * Last start id passed to onStartCommand; it only grows, so the first delivered intent gets 1.
     */
    private int startId;

    Host() {
        // Robolectric's MediaPlayer plays any source for two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The cache first: the playback service binds it as it is created.
        serve(AudioCacheService.class, (String) null);
        // Bind intents carrying either of these actions get the playback service's binder.
        serve(SoundboardService.class, "com.mivorio.dev281819.app309019.audio.action.START",
                "com.mivorio.dev281819.app309019.soundboard.action.PLAY");
        // Matching uses filterEquals, which ignores extras, so one entry per action and component
        // skips every such bind whatever extras it carries.
        bindOnly.add(new Intent.FilterComparison(new Intent(
                "com.mivorio.dev281819.app309019.audio.action.START", null, app, SoundboardService.class)));
        bindOnly.add(new Intent.FilterComparison(new Intent(app, AudioCacheService.class)));
    }

    /**
     * Starts stubs/StubServer (default package, so reached by name) on the port the arrays name,
     * unless a server (this JVM's, or one started by hand) already holds it.
     */
    static void startStubServer() throws Exception {
        // A successful connect means something already listens on the port, so nothing is started.
        try (java.net.Socket probe = new java.net.Socket("localhost", 8089)) {
            return;
        }
        catch (java.io.IOException notRunning) {
            // Reflection, because a class in the default package cannot be named from a named
            // package.
            Class.forName("StubServer").getMethod("start", int.class).invoke(null, 8089);
        }
    }

    /** Registers the binder of service class cls for bind intents with each of the actions. */
    void serve(Class<? extends Service> cls, String... actions) {
        // Creating the service first means onBind runs on the same instance service later hands
        // out.
        Service service = service(cls);
        for (String action : actions) {
            // Robolectric returns this binder only for a bind intent equal to this one in action
            // and component; a null action matches a bind with no action.
            Intent intent = new Intent(action, null, app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, cls), service.onBind(intent));
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> cls) {
        // Built and created on the first request; later calls get the same object until destroy
        // removes it.
        ServiceController<? extends Service> controller = services.get(cls.getName());
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            services.put(cls.getName(), controller);
        }
        // The cast holds because the entry stored under this name was built from this class.
        return (T) controller.get();
    }

    /** Ends a service as the system would, and forgets it. */
    void destroy(Class<? extends Service> cls) {
        // Removed before destroying, so a later service call builds a fresh instance; a class
        // never created is ignored.
        ServiceController<? extends Service> controller = services.remove(cls.getName());
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Hands every started service intent to its service and runs the main looper. */
    void step() {
        Intent intent;
        // Drains the queue, including intents queued by services while this loop runs.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Without this skip, a mere bind would run onStartCommand as well.
            if (bindOnly.contains(new Intent.FilterComparison(intent))) {
                continue;
            }
            try {
                // The class comes from the intent's explicit component; a name that does not load
                // fails the test.
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                service(cls).onStartCommand(intent, 0, ++startId);
            }
            catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what services and activities posted, such as broadcasts and player callbacks,
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds, for at most ten seconds. */
    void until(String what, BooleanSupplier condition) {
        // A wall-clock deadline, since background threads, not the looper clock, decide how long
        // this takes.
        long end = System.currentTimeMillis() + 10000L;
        while (true) {
            step();
            // Checked before the deadline, so a condition met on the final step still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short pause lets worker threads progress between steps.
                Thread.sleep(20L);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
