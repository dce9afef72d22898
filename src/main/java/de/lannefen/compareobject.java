/*
 * Decides whether two values are deeply equal, and throws IllegalArgumentException when their
 * runtime types differ or a type has no known comparison. _compare dispatches on the type name
 * from Common.GetType: Lists and Maps are walked entry by entry, arrays element by element,
 * java.lang values use equals, and any other type goes to a sub looked up in the shared static
 * _comparatormap. _registercomparatorfunction fills that map, and _unregistercomparatorfunction or
 * _clearallcomparatorfunctions empties it. Errors go through _throwillegalargumentexception, which
 * reaches the static ThrowIllegalArgumentException by its class name.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;

import b4j.example.dateutils;

/**
 * Compares Objects, Lists, Maps and arrays item by item.<br>
 * Compare returns true only when each element of both Lists or both Objects match.<br>
 * Types that are neither java.lang Classes, Lists, Maps nor arrays can only be compared if the<br>
 * user registered a comparator function for this type in advance.
 */
public class compareobject {
    /**
     * Every method of this class is static; ba is the context handed to SubExists and CallSubNew3
     * when a registered comparator runs.
     */
    public static compareobject mostCurrent = new compareobject();
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.compareobject", null);

    /**
     * This field is only ever null, yet calls such as __c.Not and __c.GetType still work, because
     * Java resolves static members through the field's declared type.
     */
    public static Common __c;
    /**
     * Maps a Common.GetType type name to the _comparatortype that compares values of that type; it
     * starts null and is replaced by _process_globals.
     */
    public static Map _comparatormap;
    /**
     * These module references are all set to null in the static initializer, and this class never
     * reads them.
     */
    public static dateutils _dateutils;
    public static main _main;
    public static notification _notification;
    public static basics _basics;
    public static matrix _matrix;
    public static lang _lang;
    public static settings _settings;
    public static acn _acn;
    public static alarmclock _alarmclock;
    public static analytic _analytic;
    public static animationhandler _animationhandler;
    public static api_settings _api_settings;
    public static changelogs _changelogs;
    public static cloudconnection _cloudconnection;
    public static drawing _drawing;
    public static fallingtext _fallingtext;
    public static ffmeg _ffmeg;
    public static fritzbox _fritzbox;
    public static ftp _ftp;
    public static functions _functions;
    public static hassio _hassio;
    public static httputils2service _httputils2service;
    public static icondownloader _icondownloader;
    public static logger _logger;
    public static mqtt_broker _mqtt_broker;
    public static mqtt_client _mqtt_client;
    public static nodeserver _nodeserver;
    public static notify2 _notify2;
    public static oauthhelper _oauthhelper;
    public static periphery _periphery;
    public static polling _polling;
    public static pushover _pushover;
    public static python _python;
    public static pythonloader _pythonloader;
    public static sinric _sinric;
    public static sleepmode _sleepmode;
    public static stopuhr _stopuhr;
    public static telegrambot _telegrambot;
    public static temporaryapp _temporaryapp;
    public static timerapp _timerapp;
    public static tts _tts;
    public static weathermodule _weathermodule;
    public static webserver _webserver;
    public static webutils _webutils;
    public static yeelightcontroller _yeelightcontroller;
    public static b4xcollections _b4xcollections;

    static {
        // Registers this class's subs by reflection; under a ShellBA it also raises SHELL, then
        // CREATE with the class name and ba.
        ba.loadHtSubs(compareobject.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.compareobject", ba);
        }
        // _comparatormap only becomes usable after _process_globals assigns it a Map.
        __c = null;
        _comparatormap = null;
        _dateutils = null;
        _main = null;
        _notification = null;
        _basics = null;
        _matrix = null;
        _lang = null;
        _settings = null;
        _acn = null;
        _alarmclock = null;
        _analytic = null;
        _animationhandler = null;
        _api_settings = null;
        _changelogs = null;
        _cloudconnection = null;
        _drawing = null;
        _fallingtext = null;
        _ffmeg = null;
        _fritzbox = null;
        _ftp = null;
        _functions = null;
        _hassio = null;
        _httputils2service = null;
        _icondownloader = null;
        _logger = null;
        _mqtt_broker = null;
        _mqtt_client = null;
        _nodeserver = null;
        _notify2 = null;
        _oauthhelper = null;
        _periphery = null;
        _polling = null;
        _pushover = null;
        _python = null;
        _pythonloader = null;
        _sinric = null;
        _sleepmode = null;
        _stopuhr = null;
        _telegrambot = null;
        _temporaryapp = null;
        _timerapp = null;
        _tts = null;
        _weathermodule = null;
        _webserver = null;
        _webutils = null;
        _yeelightcontroller = null;
        _b4xcollections = null;
    }

    /**
     * Removes all registered comparator functions.
     */
    public static String  _clearallcomparatorfunctions() throws Exception{
        // The guard keeps Clear off a Map that was never initialized; the emptied map stays in
        // place, so later registrations reuse it.
        if (_comparatormap.IsInitialized()) {
            _comparatormap.Clear();
        }
        return "";
    }
    /**
     * You can compare two objects with the Compare call
     * For Collections it will return true if all their items are equal
     */
    public static boolean  _compare(Object _val1,Object _val2) throws Exception{
// The top-level runtime types must match exactly, so an Integer compared with a Long ends in an
// exception instead of a false result.
if (!Common.GetType(_val1).equals(Common.GetType(_val2))) {
String _message = "Utils.CompareObjects Error - Type mismatch : "+Common.SmartStringFormatter("",Common.GetType(_val1))+" vs "+Common.SmartStringFormatter("",Common.GetType(_val2))+"";
_throwillegalargumentexception(_message);
logger._write("*****");
logger._write(_message);
logger._write("*****");
return false;
}
String _type = Common.GetType(_val1);
// Both java.util list classes and the B4X List wrapper are wrapped as B4X Lists, so a single
// indexed loop compares them.
if (_type.equals("java.util.ArrayList") || _type.equals("java.util.Arrays$ArrayList") || _type.equals("anywheresoftware.b4a.objects.collections.List")) {
List _vallist;
List _vallist2;
if (_type.equals("java.util.ArrayList") || _type.equals("java.util.Arrays$ArrayList")) {
_vallist = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _val1);
_vallist2 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _val2);
} else {
// B4X List wrapper: unwrap the underlying java.util.List
JavaObject _jval1 = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _val1);
JavaObject _jval2 = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _val2);
_vallist = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _jval1.RunMethod("getObject",(Object[])(Common.Null)));
_vallist2 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _jval2.RunMethod("getObject",(Object[])(Common.Null)));
}
// A length difference returns false at once, and two empty lists are equal.
if (_vallist.getSize() != _vallist2.getSize()) {
return false;
}
if (_vallist.getSize() == 0) {
return true;
}
int _last = _vallist.getSize() - 1;
for (int _i = 0; _i <= _last; _i++) {
// Each pair must share a runtime type; java.lang values use equals and anything else recurses, so
// [1, "a"] against [1, "b"] passes index 0 and fails at index 1 on "a".equals("b").
boolean _primitive = Common.GetType(_vallist.Get(_i)).startsWith("java.lang");
if (!Common.GetType(_vallist.Get(_i)).equals(Common.GetType(_vallist2.Get(_i)))) {
String _message = "CompareObjects Error - Type mismatch in List at index "+Common.SmartStringFormatter("",Integer.valueOf(_i))+" : "+Common.SmartStringFormatter("",Common.GetType(_vallist.Get(_i)))+" Value "+Common.SmartStringFormatter("",_vallist.Get(_i))+" vs "+Common.SmartStringFormatter("",Common.GetType(_vallist2.Get(_i)))+" Value "+Common.SmartStringFormatter("",_vallist2.Get(_i))+"";
_throwillegalargumentexception(_message);
logger._write("*****");
logger._write(_message);
logger._write("*****");
return false;
}
if (_primitive) {
if (!_vallist.Get(_i).equals(_vallist2.Get(_i))) {
return false;
}
} else if (!_compare(_vallist.Get(_i), _vallist2.Get(_i))) {
return false;
}
}
} else if (_type.equals("anywheresoftware.b4a.objects.collections.Map$MyMap")) {
Map _vallist = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _val1);
Map _vallist2 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _val2);
// The sizes are equal and every key of the first map must be in the second, so the key sets are
// identical and one pass over the first map's keys suffices.
if (_vallist.getSize() != _vallist2.getSize()) {
return false;
}
if (_vallist.getSize() == 0) {
return true;
}
BA.IterableList _keys = _vallist.Keys();
int _keycount = _keys.getSize();
for (int _i = 0; _i < _keycount; _i++) {
Object _element = _keys.Get(_i);
if (!_vallist2.ContainsKey(_element)) {
return false;
}
// Map values get no type check here, so an Integer 1 against a Long 1 returns false through equals
// rather than throwing; non-java.lang values recurse and get the top-level check.
if (Common.GetType(_vallist.Get(_element)).startsWith("java.lang")) {
if (!_vallist.Get(_element).equals(_vallist2.Get(_element))) {
return false;
}
} else if (!_compare(_vallist.Get(_element), _vallist2.Get(_element))) {
return false;
}
}
} else if (_type.startsWith("[")) {
// arrays: the second character of the type name is the element type
switch (BA.switchObjectToInt(_type.substring(1, 2), "I", "D", "F", "C", "S", "B", "Z", "J")) {
case 0: {
int[] _arr1 = (int[]) _val1;
int[] _arr2 = (int[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
if (_arr1.length == 0) {
return true;
}
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (_arr1[_i] != _arr2[_i]) {
return false;
}
}
break;
}
case 1: {
double[] _arr1 = (double[]) _val1;
double[] _arr2 = (double[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
if (_arr1.length == 0) {
return true;
}
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (_arr1[_i] != _arr2[_i]) {
return false;
}
}
break;
}
case 2: {
float[] _arr1 = (float[]) _val1;
float[] _arr2 = (float[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
if (_arr1.length == 0) {
return true;
}
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (_arr1[_i] != _arr2[_i]) {
return false;
}
}
break;
}
case 3: {
char[] _arr1 = (char[]) _val1;
char[] _arr2 = (char[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
if (_arr1.length == 0) {
return true;
}
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (_arr1[_i] != _arr2[_i]) {
return false;
}
}
break;
}
case 4: {
short[] _arr1 = (short[]) _val1;
short[] _arr2 = (short[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
if (_arr1.length == 0) {
return true;
}
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (_arr1[_i] != _arr2[_i]) {
return false;
}
}
break;
}
case 5: {
byte[] _arr1 = (byte[]) _val1;
byte[] _arr2 = (byte[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
if (_arr1.length == 0) {
return true;
}
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (_arr1[_i] != _arr2[_i]) {
return false;
}
}
break;
}
case 6: {
boolean[] _arr1 = (boolean[]) _val1;
boolean[] _arr2 = (boolean[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
if (_arr1.length == 0) {
return true;
}
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (_arr1[_i] != _arr2[_i]) {
return false;
}
}
break;
}
case 7: {
long[] _arr1 = (long[]) _val1;
long[] _arr2 = (long[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
// There is no empty check here; a zero-length array skips the loop and reaches the final true.
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (_arr1[_i] != _arr2[_i]) {
return false;
}
}
break;
}
default: {
// This cast holds for any array of reference elements, int[][] included, because each row is an
// Object.
Object[] _arr1 = (Object[]) _val1;
Object[] _arr2 = (Object[]) _val2;
if (_arr1.length != _arr2.length) {
return false;
}
if (_arr1.length == 0) {
return true;
}
// Only the first element's type picks the path: a java.lang first element sends every pair through
// equals, otherwise every pair recurses.
if (Common.GetType(_arr1[0]).startsWith("java.lang")) {
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (!_arr1[_i].equals(_arr2[_i])) {
// An unequal pair is accepted only when the element is an int array whose contents match element
// by element below.
if (!Common.GetType(_arr1[_i]).equals("[I")) {
return false;
}
int[] _inner1 = (int[]) _arr1[_i];
int[] _inner2 = (int[]) _arr2[_i];
if (_inner1.length != _inner2.length) {
return false;
}
if (_inner1.length == 0) {
continue;
}
int _innerlast = _inner1.length - 1;
for (int _j = 0; _j <= _innerlast; _j++) {
if (_inner1[_j] != _inner2[_j]) {
return false;
}
}
}
}
break;
}
// For {{1,2}} against {{1,3}}, each row has type "[I", so the recursive call takes case 0 and
// fails at index 1.
for (int _i = 0; _i <= _arr1.length - 1; _i++) {
if (!_compare(_arr1[_i], _arr2[_i])) {
return false;
}
}
break;
}
}
} else if (!_type.startsWith("java.lang")) {
// own classes and types need a registered comparator
if (!_comparatormap.IsInitialized() || !_comparatormap.ContainsKey(_type)) {
String _message = "CompareObjects Error - Unknown Type or class "+Common.SmartStringFormatter("",_type)+" found. If it's a Class or Type did you forget to register a comparator?";
_throwillegalargumentexception(_message);
logger._write("*****");
logger._write(_message);
logger._write("*****");
return false;
}
_comparatortype _comparator = (_comparatortype) _comparatormap.Get(Common.GetType(_val1));
if (_comparator != null) {
// The sub is looked up by name in the registered module each time, and its return value is
// converted to boolean.
if (Common.SubExists(ba, _comparator.Module, _comparator.CompareFunction)) {
return BA.ObjectToBoolean(Common.CallSubNew3(ba, _comparator.Module, _comparator.CompareFunction, _val1, _val2));
}
String _message = "CompareObjects Error - Type or class "+Common.SmartStringFormatter("",_type)+" found, but comparator function "+Common.SmartStringFormatter("",_comparator.CompareFunction)+" not found in specified module";
_throwillegalargumentexception(_message);
logger._write("*****");
logger._write(_message);
logger._write("*****");
return false;
}
} else {
// This repeats the top-level type check; values here are java.lang types, and equals decides, so
// "abc" against "abd" returns false.
if (!Common.GetType(_val1).equals(Common.GetType(_val2))) {
String _message = "CompareObjects Error - Type mismatch  : "+Common.SmartStringFormatter("",Common.GetType(_val1))+" Value "+Common.SmartStringFormatter("",_val1)+" vs "+Common.SmartStringFormatter("",Common.GetType(_val2))+" Value "+Common.SmartStringFormatter("",_val2)+"";
_throwillegalargumentexception(_message);
logger._write("*****");
logger._write(_message);
logger._write("*****");
return false;
}
if (!_val1.equals(_val2)) {
return false;
}
}
return true;
    }

    /**
     * Supplies the class object whose toString text _getpackagename parses.
     */
    public static Class<?> getObject() {
		return compareobject.class;
	}
	/**
	 * _throwillegalargumentexception appends ".compareobject" to the returned package to build
	 * this class's full name.
	 */
	public static String  _getpackagename() throws Exception{
JavaObject _jo = null;
String _classname = "";
_jo = new JavaObject();
_classname = "";
_jo.setObject((Object)(getObject()));
_classname = BA.ObjectToString(_jo.RunMethod("toString",(Object[])(__c.Null)));
// Class.toString gives "class de.lannefen.compareobject". The text between the first space and the
// last dot is "de.lannefen".
if (true) return _classname.substring((int) (_classname.indexOf(" ")+1),(int) (_classname.lastIndexOf(".")));
return "";
}
public static String  _process_globals() throws Exception{
// The Map is created but not initialized; _registercomparatorfunction initializes it on first use,
// and until then clearing skips Clear and unregistering does nothing.
_comparatormap = new Map();
return "";
}
/**
 * The key is the type name of _type, a sample value of the class to compare; registering the same
 * type again replaces the earlier entry, because Put overwrites.
 */
public static String  _registercomparatorfunction(Object _module,Object _type,String _comparefunction) throws Exception{
_comparatortype _comparator = null;
if (__c.Not(_comparatormap.IsInitialized())) { 
_comparatormap.Initialize();};
_comparator = new _comparatortype();
_comparator.Initialize();
_comparator.Module = _module;
_comparator.CompareFunction = _comparefunction;
_comparatormap.Put(__c.GetType(_type),(Object)(_comparator));
return "";
}
/**
 * Calls the static ThrowIllegalArgumentException through JavaObject by its full class name, so the
 * call ends in an exception that carries the message.
 */
public static String  _throwillegalargumentexception(String _message) throws Exception{
JavaObject _jo = null;
_jo = new JavaObject();
_jo.InitializeStatic((""+_getpackagename()+".compareobject")+"");
_jo.RunMethod("ThrowIllegalArgumentException",new Object[]{(Object)(_message)});
return "";
}
public static String  _unregistercomparatorfunction(Object _type) throws Exception{
if (__c.Not(_comparatormap.IsInitialized())) { 
if (true) return "";};
_comparatormap.Remove(__c.GetType(_type));
return "";
}

/**
 * It is public and static so JavaObject can invoke it by name.
 */
public static void ThrowIllegalArgumentException(String s) {
		throw new IllegalArgumentException(s);
	}

    /**
     * A primitive array such as int[] is not an Object[], so passing one raises
     * ClassCastException.
     */
    public static Object[] convertObject(Object argument) {
		return (Object[])argument;
	}

/**
 * Pairs a module with the name of one of its subs; the sub takes two values and returns whether
 * they are equal, and _compare calls it through CallSubNew3.
 */
public static class _comparatortype{
public boolean IsInitialized;
public Object Module;
public String CompareFunction;
/**
 * These placeholder values are overwritten by _registercomparatorfunction right after Initialize.
 */
public void Initialize() {
IsInitialized = true;
Module = new Object();
CompareFunction = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
