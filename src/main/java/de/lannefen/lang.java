package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

/**
 * Translations of the web pages and messages. The language files are JSON maps (key → text) in
 * languages/ under the app folder; English ships with the host (Files/en.json) and is copied there at
 * each start. _translate loads the file of the chosen language (English when it is missing), _get
 * answers the text of a key (the key itself when no text exists), and _downloadlanguage fetches a
 * language file from the cloud server.
 */
public class lang {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.lang", null);
public static Map _strings = null;
public static List _languagelist = null;

static {
ba.loadHtSubs(lang.class);
}

public static Class<?> getObject() {
return lang.class;
}

public static String _process_globals() throws Exception {
_strings = new Map();
_strings.Initialize();
_languagelist = new List();
_languagelist.Initialize();
return "";
}

public static String _inizialize() throws Exception {
// Must run before _translate: the folder must exist and hold en.json, the fallback. The copy
// overwrites en.json with the shipped one at each start.
File.MakeDir(File.getDirApp(), "languages");
File.Copy(File.getDirAssets(), "en.json", File.Combine(File.getDirApp(), "languages"), "en.json");
_listlanguages();
return "";
}

public static String _listlanguages() throws Exception {
_languagelist.Clear();
List files = File.ListFiles(File.Combine(File.getDirApp(), "languages"));
for (int i = 0; i < files.getSize(); i++) {
String name = BA.ObjectToString(files.Get(i));
// Entries are file names with their extension, e.g. de.json. The list is sorted ascending.
if (name.endsWith(".json")) {
_languagelist.Add(name);
}
}
_languagelist.Sort(true);
return "";
}

public static String _translate(String _language) throws Exception {
String dir = File.Combine(File.getDirApp(), "languages");
String name = _language + ".json";
// A missing file falls back to English. A present but invalid file throws in NextObject and leaves
// the previous strings in place.
if (!File.Exists(dir, name)) {
logger._write("Language " + _language + " not found, English is used");
name = "en.json";
}
JSONParser parser = new JSONParser();
parser.Initialize(File.ReadString(dir, name));
_strings = parser.NextObject();
return "";
}

public static String _get(String _key) throws Exception {
if (_strings.ContainsKey(_key)) {
return BA.ObjectToString(_strings.Get(_key));
}
// An untranslated key shows as itself, so a missing text is visible but not fatal.
return _key;
}

public static Common.ResumableSubWrapper _downloadlanguage(String _language) throws Exception {
ResumableSub_DownloadLanguage rsub = new ResumableSub_DownloadLanguage(_language);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

// Downloads <cloudserver>/language/<code>.json into languages/ and loads it; completes with the success.
public static class ResumableSub_DownloadLanguage extends BA.ResumableSub {
String _language;
httpjob _j = null;

public ResumableSub_DownloadLanguage(String _language) {
this._language = _language;
}

@Override
public void resume(BA ba, Object[] result) throws Exception {
switch (state) {
case 0:
_j = new httpjob();
// The job's completion comes back to this module as jobdone.
_j._initialize(ba, "language", lang.getObject());
_j._download(main._cloudserver + "/language/" + _language + ".json");
state = 1;
Common.WaitFor("jobdone", ba, this, _j);
return;
case 1:
boolean success = false;
if (_j._success) {
try {
JSONParser parser = new JSONParser();
parser.Initialize(_j._getstring());
// Parsed only to reject text that is not a JSON object. Only text that passes is written.
parser.NextObject();
File.WriteString(File.Combine(File.getDirApp(), "languages"), _language + ".json", _j._getstring());
_listlanguages();
_translate(_language);
success = true;
} catch (Exception e) {
logger._write("Language " + _language + " is no valid JSON: " + e.getMessage());
}
} else {
logger._write("Language download failed: " + _j._errormessage);
}
// Released on every path, success or not.
_j._release();
// A caller waiting on this gets true only when the file was saved and loaded.
Common.ReturnFromResumableSub(this, success);
return;
}
}
}
}
