/*
 * A Writer that collects everything written into one in-memory StringBuilder, read back through
 * toString.
 */
package com.brinotro.xdd.yuan.util;

import java.io.Serializable;
import java.io.Writer;

public final class StringBuilderWriter extends Writer implements Serializable {
    private final StringBuilder buffer = new StringBuilder();

    /**
     * close and flush do nothing, so writing and reading still work after close.
     */
    public final void close() {
    }

    public final void flush() {
    }

    public final Writer append(char c) {
        this.buffer.append(c);
        return this;
    }

    public final Writer append(CharSequence charSequence) {
        this.buffer.append(charSequence);
        return this;
    }

    public final Writer append(CharSequence charSequence, int i, int j) {
        this.buffer.append(charSequence, i, j);
        return this;
    }

    public final void write(String str) {
        // Null strings and arrays are skipped silently rather than appended.
        if (str != null) {
            this.buffer.append(str);
        }
    }

    /**
     * i is the start offset and j the character count, as StringBuilder.append(char[], int, int)
     * takes them.
     */
    public final void write(char[] cArray, int i, int j) {
	if(cArray != null){
            this.buffer.append(cArray, i, j);
	}
    }

    public final String toString() {
        return this.buffer.toString();
    }
}
