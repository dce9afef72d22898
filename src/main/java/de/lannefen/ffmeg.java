package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Audio and stream player for the basics and notification key player.
 */
public class ffmeg {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.ffmeg", null);

static {
ba.loadHtSubs(ffmeg.class);
}

public static Class<?> getObject() {
return ffmeg.class;
}

public static String _process_globals() throws Exception {
return "";
}

public static String _play(String _source) throws Exception {
return "";
}

public static String _stop() throws Exception {
return "";
}
}
