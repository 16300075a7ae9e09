// Stand-in for piper-jni's io.github.jvoiceproject.piperjni.PiperVoice: a loaded voice (sample rate and the espeak-ng
// voice named in its config).
package io.github.jvoiceproject.piperjni;

public class PiperVoice implements AutoCloseable {
    private final int sampleRate;
    private final String espeakVoice;
    private boolean closed;

    PiperVoice(int sampleRate, String espeakVoice) {
        this.sampleRate = sampleRate;
        this.espeakVoice = espeakVoice;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    String espeakVoice() {
        return espeakVoice;
    }

    boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
