package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.Shell;

/**
 * Text to speech for notifications that carry a tts text: espeak-ng speaks it into DirTemp/tts.wav in the
 * locale's voice, and the player (ffmeg) plays that file.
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
Shell _sh = null;
_sh = new Shell();
// -v picks the voice for the locale, and -w writes a wav file instead of speaking. Every call uses
// the same file, so a new text overwrites the last one.
_sh.Initialize("espeak", "espeak-ng", Common.ArrayToList(new Object[]{(Object)("-v"),(Object)(_locale),(Object)("-w"),(Object)(File.Combine(File.getDirTemp(), "tts.wav")),(Object)(_text)}));
// espeak-ng gets 60000 ms before the run is ended.
_sh.Run(ba, 60000L);
return "";
}

public static String _espeak_processcompleted(boolean _success, int _exitcode, String _stdout, String _stderr) throws Exception {
// Played only after a clean exit. Otherwise the file could still hold an earlier text.
if (_success && _exitcode == 0) {
ffmeg._play(File.Combine(File.getDirTemp(), "tts.wav"));
} else {
logger._write("TTS failed: " + _stderr);
}
return "";
}
}
