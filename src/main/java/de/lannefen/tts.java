package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Text to speech for notifications that carry a tts text.
 */
public class tts {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.tts", null);

static {
ba.loadHtSubs(tts.class);
}

public static Class<?> getObject() {
return tts.class;
}

public static String _process_globals() throws Exception {
return "";
}

public static String _speak(String _text, String _locale) throws Exception {
return "";
}
}
