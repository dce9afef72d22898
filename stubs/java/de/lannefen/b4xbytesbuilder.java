// Stands in for the B4X library class module B4XBytesBuilder (B4XCollections); own code, written from the host's callers.
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/** A growing byte buffer: _append adds bytes, _toarray copies them out, _clear empties it. */
public class b4xbytesbuilder extends anywheresoftware.b4a.B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.b4xbytesbuilder", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", b4xbytesbuilder.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    private byte[] mBuffer = new byte[0];
    private int mLength = 0;

    public String _class_globals() throws Exception {
        mBuffer = new byte[64];
        mLength = 0;
        return "";
    }

    public String _initialize(BA _ba) throws Exception {
        innerInitialize(_ba);
        return "";
    }

    public synchronized b4xbytesbuilder _append(byte[] _data) throws Exception {
        if (_data == null || _data.length == 0) return this;
        int need = mLength + _data.length;
        if (need > mBuffer.length) mBuffer = java.util.Arrays.copyOf(mBuffer, Math.max(need, mBuffer.length * 2));
        System.arraycopy(_data, 0, mBuffer, mLength, _data.length);
        mLength = need;
        return this;
    }

    public synchronized byte[] _toarray() throws Exception {
        return java.util.Arrays.copyOf(mBuffer, mLength);
    }

    public synchronized String _clear() throws Exception {
        mLength = 0;
        return "";
    }

    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
