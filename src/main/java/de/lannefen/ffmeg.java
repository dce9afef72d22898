package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Shell;

/**
 * Audio and stream player for the basics and notification key player: plays a file or URL on the host with
 * ffplay (from ffmpeg), one at a time.
 */
public class ffmeg {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.ffmeg", null);

static {
ba.loadHtSubs(ffmeg.class);
}

public static Class<?> getObject() {
return ffmeg.class;
}

public static Shell _player = null;

public static String _process_globals() throws Exception {
_player = new Shell();
return "";
}

public static synchronized String _play(String _source) throws Exception {
// a new source replaces the one playing (callers run on the main loop and on the handlers' threads)
_stop();
// Each play gets its own Shell, so _player always refers to the newest process, which _stop kills.
_player = new Shell();
// -nodisp plays without a window, -autoexit ends the process when the source ends, and -loglevel
// error limits stderr to errors, which the completion handler logs.
_player.Initialize("player", "ffplay", Common.ArrayToList(new Object[]{(Object)("-nodisp"),(Object)("-autoexit"),(Object)("-loglevel"),(Object)("error"),(Object)(_source)}));
// -1 means no timeout: the process runs until the source ends or it is killed.
_player.Run(ba, -1L);
return "";
}

public static synchronized String _stop() throws Exception {
_player.KillProcess();
return "";
}

public static String _player_processcompleted(boolean _success, int _exitcode, String _stdout, String _stderr) throws Exception {
// Logged when the run failed or when ffplay wrote any error output.
if (Common.Not(_success) || _stderr.length() > 0) {
logger._write("Player: " + _stderr);
}
return "";
}
}
