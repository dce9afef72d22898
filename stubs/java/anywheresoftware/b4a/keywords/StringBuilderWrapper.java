// Replacement for the B4J runtime's StringBuilder wrapper (own code, written from the host's callers).
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;

/** B4X StringBuilder. */
public class StringBuilderWrapper extends AbsObjectWrapper<StringBuilder> {

    public void Initialize() {
        setObject(new StringBuilder());
    }

    public StringBuilderWrapper Append(String text) {
        getObject().append(text);
        return this;
    }

    public StringBuilderWrapper Insert(int offset, String text) {
        getObject().insert(offset, text);
        return this;
    }

    /** Removes the characters from startOffset (inclusive) to endOffset (exclusive). */
    public StringBuilderWrapper Remove(int startOffset, int endOffset) {
        getObject().delete(startOffset, endOffset);
        return this;
    }

    public int getLength() {
        return getObject().length();
    }

    public String ToString() {
        return getObject().toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = getObjectOrNull();
        return sb == null ? "" : sb.toString();
    }
}
