// Stand-in for piper-jni's io.github.jvoiceproject.piperjni.PiperJNI: loads a voice from its .onnx model and
// .onnx.json config (audio.sample_rate, espeak.voice) and speaks text through Debian's espeak-ng
// (`espeak-ng -v <voice> --stdout`, text on stdin), returning mono 16-bit samples at the voice's sample rate.
package io.github.jvoiceproject.piperjni;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public class PiperJNI implements AutoCloseable {
    private static final String ESPEAK = "espeak-ng";

    private boolean initialized;
    private boolean closed;

    /**
     * The useESpeak argument is ignored and the call only marks the instance ready for checkOpen,
     * unlike piper-jni, which sets up its native engine here.
     */
    public void initialize(boolean useESpeak) {
        initialized = true;
    }

    public PiperVoice loadVoice(Path modelPath, Path configPath) throws IOException {
        checkOpen();
        // The model file is only checked to exist and is never read, whereas piper-jni loads the
        // ONNX model and synthesises speech with it.
        if (!Files.isRegularFile(modelPath)) {
            throw new FileNotFoundException("Voice model not found: " + modelPath);
        }
        if (!Files.isRegularFile(configPath)) {
            throw new FileNotFoundException("Voice config not found: " + configPath);
        }
        JsonObject config;
        try {
            config = JsonParser.parseString(Files.readString(configPath, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid voice config " + configPath + ": " + e.getMessage(), e);
        }
        int sampleRate;
        String espeakVoice;
        try {
            sampleRate = config.getAsJsonObject("audio").get("sample_rate").getAsInt();
            espeakVoice = config.getAsJsonObject("espeak").get("voice").getAsString();
        } catch (RuntimeException e) {
            throw new IOException("Voice config " + configPath + " lacks audio.sample_rate or espeak.voice", e);
        }
        if (sampleRate <= 0 || espeakVoice.isBlank()) {
            throw new IOException("Voice config " + configPath + " has a bad sample rate or voice");
        }
        return new PiperVoice(sampleRate, espeakVoice);
    }

    public short[] textToAudio(PiperVoice voice, String text) throws IOException, InterruptedException {
        checkOpen();
        if (voice == null || voice.isClosed()) {
            throw new IllegalStateException("Voice is not loaded");
        }
        Process process = new ProcessBuilder(ESPEAK, "-v", voice.espeakVoice(), "--stdout").start();
        CompletableFuture<byte[]> stdout = CompletableFuture.supplyAsync(() -> readAll(process.getInputStream()));
        CompletableFuture<byte[]> stderr = CompletableFuture.supplyAsync(() -> readAll(process.getErrorStream()));
        try (OutputStream in = process.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        int exit = process.waitFor();
        byte[] wav = stdout.join();
        if (exit != 0) {
            throw new IOException("espeak-ng exited with " + exit + ": "
                    + new String(stderr.join(), StandardCharsets.UTF_8).trim());
        }
        return decodeWav(wav, voice.getSampleRate());
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (!initialized || closed) {
            throw new IllegalStateException("PiperJNI is not initialized");
        }
    }

    private static byte[] readAll(InputStream stream) {
        try (stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** Reads a 16-bit PCM WAV (espeak-ng streams one with unset sizes), mixes to mono and resamples. */
    static short[] decodeWav(byte[] wav, int targetRate) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
            throw new IOException("espeak-ng did not write a WAV stream");
        }
        int channels = 0;
        int rate = 0;
        int bits = 0;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            int id = buf.getInt(pos);
            long size = buf.getInt(pos + 4) & 0xFFFFFFFFL;
            int body = pos + 8;
            if (id == 0x20746d66) { // "fmt "
                channels = buf.getShort(body + 2);
                rate = buf.getInt(body + 4);
                bits = buf.getShort(body + 14);
            } else if (id == 0x61746164) { // "data"
                if (bits != 16 || channels <= 0 || rate <= 0) {
                    throw new IOException("Unsupported WAV format: " + bits + " bit, " + channels + " channel(s)");
                }
                int end = (int) Math.min(wav.length, body + size);
                int frames = (end - body) / (2 * channels);
                short[] mono = new short[frames];
                for (int f = 0; f < frames; f++) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += buf.getShort(body + (f * channels + c) * 2);
                    }
                    mono[f] = (short) (sum / channels);
                }
                return resample(mono, rate, targetRate);
            }
            pos = (int) Math.min(wav.length, body + size + (size & 1));
        }
        throw new IOException("WAV stream has no data chunk");
    }

    /** Linear interpolation from one sample rate to another. */
    static short[] resample(short[] samples, int fromRate, int toRate) {
        if (fromRate == toRate || samples.length == 0) {
            return samples;
        }
        int length = (int) Math.max(1, Math.round((double) samples.length * toRate / fromRate));
        short[] out = new short[length];
        double step = (double) fromRate / toRate;
        for (int i = 0; i < length; i++) {
            double src = i * step;
            int i0 = Math.min((int) src, samples.length - 1);
            int i1 = Math.min(i0 + 1, samples.length - 1);
            double t = src - i0;
            out[i] = (short) Math.round(samples[i0] * (1 - t) + samples[i1] * t);
        }
        return out;
    }
}
