/*
 * Describes one selectable voice; isInstalled requires both its model file and its config file on
 * disk.
 */
package com.welrozo.trainstationannouncements.tts;

public record PiperVoiceOption(
        String id,
        String labelKey,
        String downloadBaseUrl
) {

    public boolean isInstalled() {
        return PiperPaths.voiceModel(id).toFile().isFile() && PiperPaths.voiceConfig(id).toFile().isFile();
    }
}
