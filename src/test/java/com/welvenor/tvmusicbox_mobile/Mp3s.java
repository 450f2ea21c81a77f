/*
 * Builds a test MP3 by writing empty frames to a temp file, loading it with mp3agic, adding an
 * ID3v2.4 tag with title, artist, album and optional PNG art, and saving the result under the
 * requested name.
 */
package com.welvenor.tvmusicbox_mobile;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Tiny MP3 files for tests: silent MPEG-1 layer III frames with an ID3v2 tag. */
final class Mp3s {
    private Mp3s() {
    }

    static File write(File folder, String name, int seconds, String title, String artist, String album, byte[] picture) throws Exception {
        // Each frame carries 1152 samples, so 3 seconds at 44100 Hz gives ceil(114.84) = 115
        // frames of 417 bytes each.
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0), length = 417; // 128 kbit/s at 44.1 kHz
        byte[] audio = new byte[frames * length];
        for (int i = 0; i < frames; i++) {
            audio[i * length] = (byte) 0xFF;
            audio[i * length + 1] = (byte) 0xFB;
            audio[i * length + 2] = (byte) 0x90;
            audio[i * length + 3] = (byte) 0x44;
        }
        // Mp3File reads an existing file and save writes to another path, hence the temporary raw
        // file that is removed at the end.
        File raw = File.createTempFile("raw", ".mp3");
        Files.write(raw.toPath(), audio);
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        if (picture != null) {
            tag.setAlbumImage(picture, "image/png");
        }
        mp3.setId3v2Tag(tag);
        File file = new File(folder, name);
        try {
            mp3.save(file.getAbsolutePath());
        } catch (com.mpatric.mp3agic.NotSupportedException e) {
            throw new IOException(e);
        }
        raw.delete();
        return file;
    }
}
