/*
 * Provides stream helpers: a null-safe close that swallows IOException, and buffered byte and
 * character copies that report how much they moved. The copy methods do not close the streams they
 * are given, so the caller owns them.
 */
package com.brinotro.xdd.yuan.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class StreamUtil {
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
    /**
     * Decodes with the platform default charset, because the InputStreamReader gets no charset.
     */
    public static String readToString(InputStream input) throws IOException {
        StringBuilderWriter sb = new StringBuilderWriter();
        copyChars(new InputStreamReader(input), sb);
        return sb.toString();
    }
    /**
     * Copies in 4 KB reads until end of stream and returns the total byte count.
     */
    public static long copyStream(InputStream from,OutputStream to) throws IOException{
        final int BUFFER_SIZE = 1024*4;
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        while(true){
            int num = from.read(buffer);
            if(-1 == num){
                break;
            }
            to.write(buffer,0,num);
            total += num;
        }
        return total;
    }

    private static long copyChars(Reader input, Writer output) throws IOException { 
        final int DEFAULT_BUFFER_SIZE = 4096;
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}
