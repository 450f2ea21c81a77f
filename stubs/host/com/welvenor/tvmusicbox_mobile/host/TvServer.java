/*
 * Stand-in for the TV's music player app, which is another program. A plain TCP server on loopback
 * that speaks the protocol of shared/tv-protocol.md from real state: the users connected, the
 * playlists and their song files, the player, and the background images of a folder.
 * Settings (system properties when run alone): tv.port (0 picks a free one), tv.songs (the folder
 * for uploaded songs), tv.images (the background images folder), tv.version (its version code).
 */
package com.welvenor.tvmusicbox_mobile.host;

import com.mpatric.mp3agic.Mp3File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class TvServer {

    public static class Song {
        public final String id, name, artist, duration, addedBy;
        public final File file;
        /** The file's length in ms, read once; 0 when it can't be read. */
        final long length;

        Song(String id, String name, String artist, String duration, String addedBy, File file) {
            this.id = id;
            this.name = name;
            this.artist = artist;
            this.duration = duration;
            this.addedBy = addedBy;
            this.file = file;
            this.length = length(file);
        }
    }

    public static class Playlist {
        public final String id, createdBy, createdDate;
        public String name;
        public final List<Song> songs = new CopyOnWriteArrayList<>();

        Playlist(String id, String name, String createdBy) {
            this.id = id;
            this.name = name;
            this.createdBy = createdBy;
            this.createdDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        }
    }

    private final ServerSocket server;
    private final File songFolder, imageFolder;
    public int versionCode;
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private int nextId = 1;

    // state, changed under this; tests read it from their own thread
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final List<Playlist> playlists = new CopyOnWriteArrayList<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    private List<Playlist> lastListSent = new ArrayList<>();
    public volatile Playlist playingList;
    public volatile int songIndex = -1;
    public volatile boolean playing, mute, shuffle;
    public volatile int volume = 50, repeat;
    private long position, startedAt;
    public volatile String selectedImage = "";
    public volatile int[] gradient;

    public TvServer(int port, File songFolder, File imageFolder, int versionCode) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.songFolder = songFolder;
        this.imageFolder = imageFolder;
        this.versionCode = versionCode;
        songFolder.mkdirs();
        imageFolder.mkdirs();
        Thread acceptor = new Thread(this::accept, "tv-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        TvServer tv = new TvServer(Integer.getInteger("tv.port", 0), new File(System.getProperty("tv.songs", "target/tv/songs")),
                new File(System.getProperty("tv.images", "target/tv/images")), Integer.getInteger("tv.version", 15));
        System.out.println("TV stand-in listening on 127.0.0.1:" + tv.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public File getImageFolder() {
        return imageFolder;
    }

    /** Closes every connection, as a TV does when its app restarts; the server keeps listening. */
    public void dropConnections() {
        for (Socket socket : connections) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void stop() throws IOException {
        server.close();
        dropConnections();
    }

    public synchronized Playlist addPlaylist(String name, String createdBy) {
        Playlist playlist = new Playlist(String.valueOf(nextId++), name, createdBy);
        playlists.add(playlist);
        return playlist;
    }

    public synchronized Song addSong(Playlist playlist, File file, String name, String artist, String duration, String addedBy) {
        Song song = new Song(String.valueOf(nextId++), name, artist, duration, addedBy, file);
        playlist.songs.add(song);
        return song;
    }

    public synchronized Playlist playlist(String name) {
        for (Playlist playlist : playlists) {
            if (playlist.name.equals(name)) {
                return playlist;
            }
        }
        return null;
    }

    public synchronized Song currentSong() {
        return playingList == null || songIndex < 0 || songIndex >= playingList.songs.size() ? null : playingList.songs.get(songIndex);
    }

    public synchronized long position() {
        Song song = currentSong();
        long now = playing ? position + System.currentTimeMillis() - startedAt : position;
        return song == null ? 0 : Math.min(now, song.length);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread thread = new Thread(() -> serve(socket), "tv-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                JSONObject frame = new JSONObject(in.readUTF());
                received.add(frame.getString("command"));
                if (handle(frame, in, out)) {
                    socket.close();
                    return;
                }
            }
        } catch (IOException | JSONException e) {
            // the app closed the connection (it does after each upload)
        } finally {
            connections.remove(socket);
        }
    }

    /** Answers one frame; true when the connection ends after it. */
    private synchronized boolean handle(JSONObject frame, DataInputStream in, DataOutputStream out) throws IOException, JSONException {
        String command = frame.getString("command");
        switch (command) {
            case "username":
                users.put(frame.getString("user_ip"), frame.getString("username"));
                send(out, command("current_song_detail").put("current_song_detail", songDetail()));
                break;
            case "delete_username":
                users.remove(frame.getString("user_ip"));
                break;
            case "fetch_playlist":
                sendPlaylists(out);
                break;
            case "create_playlist":
                if (playlist(frame.getString("playlist_name")) != null) {
                    send(out, command("error").put("error", "Playlist already exists"));
                } else {
                    addPlaylist(frame.getString("playlist_name"), frame.getString("userName"));
                    sendPlaylists(out);
                }
                break;
            case "change_playlist":
                byId(frame.getString("playlist_id")).name = frame.getString("new_playlist_name");
                send(out, command("message").put("message", "Playlist renamed").put("change_playlist", true));
                break;
            case "delete_playlist":
                Playlist deleted = byId(frame.getString("playlist_id"));
                playlists.remove(deleted);
                if (deleted == playingList) {
                    playingList = null;
                    playing = false;
                }
                send(out, command("message").put("message", "Playlist deleted").put("delete_playlist", true));
                break;
            case "fetch_songlist":
                JSONArray songs = new JSONArray();
                for (Song song : byId(frame.getString("playlist_id")).songs) {
                    songs.put(new JSONObject().put("song_name", song.name).put("song_id", song.id).put("added_by", song.addedBy)
                            .put("duration", song.duration).put("artist", song.artist));
                }
                send(out, command("fetch_songlist").put("songlist_json", songs));
                break;
            case "delete_single_song_from_playlist":
                Playlist from = byId(frame.getString("playlist_id"));
                from.songs.removeIf(song -> song.id.equals(frame.optString("song_id")));
                send(out, command(command).put("message", "Song removed").put("playlist_id", from.id));
                break;
            case "addsong_json":
                File songFile = receiveFile(in, songFolder, frame.getString("song_name"), frame.getInt("song_size"));
                addSong(byId(frame.getString("playlist_id")), songFile, frame.getString("song_name"), frame.getString("artist"),
                        frame.getString("duration"), frame.getString("user"));
                return true;
            case "allsong_uploaded_success":
                send(out, command("message").put("message", "Songs added to the playlist"));
                break;
            case "play_song_json":
                Playlist list = lastListSent.get(frame.getInt("playlist_position"));
                for (int i = 0; i < list.songs.size(); i++) {
                    if (list.songs.get(i).id.equals(frame.getString("song_id"))) {
                        play(list, i);
                    }
                }
                send(out, command("current_song_detail").put("current_song_detail", songDetail()));
                break;
            case "play_all":
                play(lastListSent.get(frame.getInt("playlist_position")), 0);
                send(out, command("current_song_detail").put("current_song_detail", songDetail()));
                break;
            case "pause_song_json":
                position = position();
                playing = false;
                send(out, command(command));
                break;
            case "play_song_player":
                if (currentSong() != null) {
                    startedAt = System.currentTimeMillis();
                    playing = true;
                }
                send(out, command(command).put(command, new JSONObject().put("seekbar_data", position())));
                break;
            case "forword_song_json":
            case "backword_song_json":
                if (currentSong() != null) {
                    play(playingList, nextIndex(command.startsWith("forword") ? 1 : -1));
                }
                send(out, command(command).put(command, songDetail()));
                break;
            case "repeat_song_json":
                repeat = (repeat + 1) % 3;
                send(out, command(command).put(command, new JSONObject().put("repeat_count", repeat)));
                break;
            case "shuffle_song_json":
                shuffle = !shuffle;
                if (shuffle) {
                    repeat = 0;
                }
                send(out, command(command).put(command, new JSONObject().put("shuffle", shuffle)));
                break;
            case "volume_":
                volume = Math.max(0, Math.min(100, frame.getInt("value")));
                send(out, command(command).put(command, new JSONObject().put("volume", volume).put("mute", mute)));
                break;
            case "volume_mute":
                mute = !mute;
                send(out, command(command).put(command, new JSONObject().put("mute", mute)));
                break;
            case "stop_updating_seekbar":
                break;
            case "start_updating_seekbar":
                position = frame.getLong("current_position");
                startedAt = System.currentTimeMillis();
                send(out, command("current_song_detail").put("current_song_detail", songDetail()));
                break;
            case "get_album_art_data":
                byte[] picture = albumArt(frame.getString("songName"));
                send(out, command("album_art_data").put("albumart_name", frame.getString("songName")).put("albumart_size", picture.length));
                out.write(picture);
                out.flush();
                return picture.length > 0;
            case "get_tv_background_images":
                send(out, command("send_tv_background_images").put("send_tv_background_images",
                        new JSONObject().put("selected_image", selectedImage).put("image_list", new JSONArray(images()))));
                break;
            case "get_tv_background_images_thumbnails":
                JSONArray files = frame.getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    if (!new File(imageFolder, new File(files.optString(i)).getName()).isFile()) {
                        send(out, command("error").put("error", "No image " + files.optString(i)));
                        return false;
                    }
                }
                send(out, command(command).put("file_name", "thumbnails.zip"));
                out.write(thumbnails(files));
                out.flush();
                return true;
            case "change_tv_background_image":
                selectedImage = frame.getString("image_name");
                gradient = null;
                send(out, command("message").put("message", "Background changed"));
                break;
            case "change_tv_background_gradient":
                gradient = new int[]{frame.getInt("start_color"), frame.getInt("end_color"), frame.getInt("orientation")};
                selectedImage = "";
                send(out, command("message").put("message", "Background changed"));
                break;
            case "delete_tv_background_image":
                String image = new File(frame.getString("image_name")).getName();
                new File(imageFolder, image).delete();
                if (image.equals(selectedImage)) {
                    selectedImage = "";
                }
                send(out, command("message").put("message", "Background image deleted"));
                break;
            case "sync_tv_background_images":
                receiveFile(in, imageFolder, frame.getString("image_name"), frame.getInt("image_size"));
                return true;
            default:
                send(out, command("error").put("error", "Unknown command " + command));
        }
        return false;
    }

    private static JSONObject command(String command) throws JSONException {
        return new JSONObject().put("command", command);
    }

    private static void send(DataOutputStream out, JSONObject frame) throws IOException {
        out.writeUTF(frame.toString());
        out.flush();
    }

    private void sendPlaylists(DataOutputStream out) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (Playlist playlist : playlists) {
            array.put(new JSONObject().put("playlist_name", playlist.name).put("playlist_id", playlist.id).put("created_by", playlist.createdBy)
                    .put("created_date", playlist.createdDate).put("total_songs", String.valueOf(playlist.songs.size())));
        }
        lastListSent = new ArrayList<>(playlists);
        send(out, command("playlist_json").put("playlist_json", array));
    }

    private Playlist byId(String id) {
        for (Playlist playlist : playlists) {
            if (playlist.id.equals(id)) {
                return playlist;
            }
        }
        throw new IllegalArgumentException("No playlist " + id);
    }

    private static File receiveFile(DataInputStream in, File folder, String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        in.readFully(bytes);
        File file = new File(folder, new File(name).getName());
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void play(Playlist list, int index) {
        playingList = list;
        songIndex = index;
        position = 0;
        startedAt = System.currentTimeMillis();
        playing = index >= 0 && index < list.songs.size();
    }

    /** The next (step 1) or previous (step -1) song: repeat one stays, repeat all wraps, shuffle picks any other. */
    private int nextIndex(int step) {
        int size = playingList.songs.size();
        if (shuffle && size > 1) {
            int next = random.nextInt(size - 1);
            return next >= songIndex ? next + 1 : next;
        }
        if (repeat == 2) {
            return songIndex;
        }
        if (repeat == 1) {
            return (songIndex + step + size) % size;
        }
        return Math.max(0, Math.min(size - 1, songIndex + step));
    }

    private JSONObject songDetail() throws JSONException {
        Song song = currentSong();
        long length = song == null ? 0 : song.length;
        return new JSONObject().put("song_name", song == null ? "No Song Playing" : song.name).put("song_artist", song == null ? "" : song.artist)
                .put("seekbar_max", length).put("current_song_duration", String.format("%d:%02d", length / 60000, length / 1000 % 60))
                .put("song_isplaying", playing).put("seekbar_data", position()).put("volume", volume).put("mute", mute)
                .put("tv_version_code", String.valueOf(versionCode)).put("tv_version_name", "1." + versionCode);
    }

    private static long length(File file) {
        try {
            return new Mp3File(file).getLengthInMilliseconds();
        } catch (Exception e) {
            return 0;
        }
    }

    private byte[] albumArt(String songName) {
        for (Playlist playlist : playlists) {
            for (Song song : playlist.songs) {
                if (song.name.equals(songName)) {
                    try {
                        Mp3File mp3 = new Mp3File(song.file);
                        byte[] image = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
                        return image == null ? new byte[0] : image;
                    } catch (Exception e) {
                        return new byte[0];
                    }
                }
            }
        }
        return new byte[0];
    }

    private List<String> images() {
        List<String> names = new ArrayList<>();
        File[] files = imageFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                    names.add(file.getName());
                }
            }
        }
        names.sort(null);
        return names;
    }

    /** A zip of the named images, each made smaller and stored under the image's own name. */
    private byte[] thumbnails(JSONArray files) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < files.length(); i++) {
                String name = new File(files.getString(i)).getName();
                BufferedImage image = ImageIO.read(new File(imageFolder, name));
                if (image == null) {
                    continue;
                }
                double scale = Math.min(1, 200.0 / Math.max(image.getWidth(), image.getHeight()));
                int width = Math.max(1, (int) (image.getWidth() * scale)), height = Math.max(1, (int) (image.getHeight() * scale));
                BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                small.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
                zip.putNextEntry(new ZipEntry(name));
                ImageIO.write(small, name.toLowerCase().endsWith(".png") ? "png" : "jpg", zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
