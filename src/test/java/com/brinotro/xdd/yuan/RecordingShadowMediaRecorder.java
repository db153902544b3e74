package com.brinotro.xdd.yuan;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's microphone: Robolectric's MediaRecorder shadow writes no file, where a recording on
 * a phone leaves one at its output path. This one leaves a short AMR file (its header and silent
 * frames) when the recording stops.
 */
@Implements(MediaRecorder.class)
public class RecordingShadowMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() != null) {
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes(StandardCharsets.ISO_8859_1));
                for (int i = 0; i < 50; i++) {
                    out.write(0x7c); // a NO_DATA frame: 20 ms of silence
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
