package de.lannefen;

/**
 * The premium state of the tests of premium jobs, set here as the licence gate never opens (its servers' stand-in
 * refuses every key); the switches are the host's own (functions._dopremiumstuff), run on its main loop.
 */
final class Premium {
    private Premium() {
    }

    /** Stores the settings (name, value, ...), then switches the premium jobs as the settings say, with premium on. */
    static void on(Object... settingsKv) throws Exception {
        set(settingsKv);
        // Set before the switch, which runs on the main loop and reads it there.
        functions._ispremium = true;
        MainLoop.call(functions::_dopremiumstuff);
    }

    /** Stores the settings, then premium off: every premium job stopped. */
    static void off(Object... settingsKv) throws Exception {
        set(settingsKv);
        functions._ispremium = false;
        MainLoop.call(functions::_dopremiumstuff);
    }

    /** A setting as text. */
    static String setting(String name) {
        return String.valueOf(settings._kvs.Get(name));
    }

    /**
     * kv alternates name and value, so an odd length fails at its last name. Storing and saving
     * run on the main loop, the host's own thread.
     */
    static void set(Object... kv) throws Exception {
        MainLoop.call(() -> {
            for (int i = 0; i < kv.length; i += 2)
                settings._put((String) kv[i], kv[i + 1]);
            return settings._save();
        });
    }
}
