package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Changelog module. The about page (webchangelog) downloads and renders the changelog itself; the host only asks this module for its process globals.
 */
public class changelogs {
/**
 * Static module with one BA for the class. Its sub table is built when the class loads, and it
 * keeps no state.
 */
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.changelogs", null);

static {
ba.loadHtSubs(changelogs.class);
}

public static Class<?> getObject() {
return changelogs.class;
}

public static String _process_globals() throws Exception {
return "";
}
}
