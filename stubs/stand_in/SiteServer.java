// Stands in for the video site (video pages), the maker's API (POST /videos, /users, /musics) and
// the media hosts (/media/...): an HTTP server on 127.0.0.1 answering from a catalogue folder.
package stand_in;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {
    static final int PAGE_SIZE = 2;
    static final Pattern VIDEO_PATH = Pattern.compile("^/@([^/]+)/video/(\\d+)/?$");
    static final Pattern PROFILE_PATH = Pattern.compile("^/@([^/?#]+)/?$");

    private final File folder;
    private JSONObject catalogue;
    private HttpServer server;
    private ExecutorService executor;

    public SiteServer(File catalogueFolder) {
        this.folder = catalogueFolder;
    }

    public SiteServer start() throws IOException {
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = VIDEO_PATH.matcher(path);
            JSONObject pageVideo = m.matches() ? video(m.group(2)) : null;
            if (path.startsWith("/media/")) {
                File file = mediaFile(path.substring(7));
                if (file == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                }
            } else if (path.equals("/videos") && "POST".equals(ex.getRequestMethod())) {
                sendJson(ex, videos(new JSONObject(body)));
            } else if (path.equals("/users") && "POST".equals(ex.getRequestMethod())) {
                JSONObject req = new JSONObject(body);
                sendJson(ex, list("creator", req.optString("user_id"), "suid", req.optLong("last_cursor", 0)));
            } else if (path.equals("/musics") && "POST".equals(ex.getRequestMethod())) {
                JSONObject req = new JSONObject(body);
                sendJson(ex, list("music", req.optString("music_id"), "id", req.optLong("last_cursor", 0)));
            } else if (pageVideo != null && creatorOf(pageVideo).getString("unique_id").equals(m.group(1))) {
                send(ex, 200, "text/html; charset=utf-8", page(pageVideo).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json", json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8));
    }

    // The page of one video, its details in a JSON-LD script as the site's video pages carry them.
    private String page(JSONObject v) throws JSONException {
        JSONObject creator = creatorOf(v);
        JSONObject music = musicOf(v);
        JSONObject ld = new JSONObject();
        ld.put("@context", "https://schema.org/");
        ld.put("@type", "VideoObject");
        ld.put("name", v.getString("description"));
        ld.put("description", v.getString("description"));
        ld.put("url", videoLink(v));
        ld.put("thumbnailUrl", new JSONArray().put(mediaUrl(v.getString("thumb"))));
        ld.put("contentUrl", mediaUrl(v.getString("watermark")));
        ld.put("duration", "PT" + v.getInt("duration") + "S");
        ld.put("commentCount", v.getLong("comment_count"));
        ld.put("interactionStatistic", new JSONArray()
                .put(counter("WatchAction", v.getLong("play_count")))
                .put(counter("LikeAction", v.getLong("digg_count"))));
        ld.put("creator", new JSONObject().put("@type", "Person")
                .put("name", creator.getString("nickname"))
                .put("alternateName", creator.getString("unique_id"))
                .put("url", getBaseUrl() + "/@" + creator.getString("unique_id")));
        ld.put("audio", new JSONObject().put("@type", "CreativeWork")
                .put("name", music.getString("title"))
                .put("author", music.getString("author"))
                .put("mainEntityOfPage", new JSONObject().put("@type", "ItemPage").put("@id",
                        getBaseUrl() + "/music/" + music.getString("title").replaceAll("[^A-Za-z0-9]+", "-") + "-" + music.getString("id"))));
        return "<!DOCTYPE html>\n<html><head><title>" + escapeHtml(v.getString("description")) + "</title>\n"
                + "<script type=\"application/ld+json\" id=\"videoObject\">" + ld.toString() + "</script>\n"
                + "</head><body><video src=\"" + escapeHtml(mediaUrl(v.getString("watermark"))) + "\"></video></body></html>\n";
    }

    private static JSONObject counter(String action, long count) throws JSONException {
        return new JSONObject().put("@type", "InteractionCounter")
                .put("interactionType", new JSONObject().put("@type", "http://schema.org/" + action))
                .put("userInteractionCount", count);
    }

    // POST /videos: the detail of vid_id (or of the id in vid_url); a profile link gives its
    // creator's suid with a message; anything else gives an empty body.
    private JSONObject videos(JSONObject req) throws JSONException {
        String url = req.optString("vid_url");
        String id = req.optString("vid_id");
        if (id.isEmpty()) {
            Matcher m = Pattern.compile("/video/(\\d+)").matcher(url);
            id = m.find() ? m.group(1) : "";
        }
        if (!id.isEmpty()) {
            JSONObject v = video(id);
            return v == null ? null : detail(v);
        }
        String path = url.replaceFirst("^[a-z]+://[^/]+", "").replaceFirst("[?#].*$", "");
        Matcher m = PROFILE_PATH.matcher(path);
        JSONObject creator = m.matches() ? find("creators", "unique_id", m.group(1)) : null;
        if (creator == null)
            return null;
        return new JSONObject().put("suid", creator.getString("suid"))
                .put("message", "This is a profile: open the videos of @" + creator.getString("unique_id"));
    }

    // POST /users and /musics: the videos whose creator's suid (or music's id) is key, a page of
    // PAGE_SIZE from the index given by last_cursor on.
    private JSONObject list(String ref, String key, String field, long cursor) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = catalogue.getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            JSONObject owner = ref.equals("creator") ? creatorOf(v) : musicOf(v);
            if (owner.getString(field).equals(key))
                found.add(v);
        }
        int start = (int) Math.min(Math.max(cursor, 0), found.size());
        int end = Math.min(start + PAGE_SIZE, found.size());
        JSONArray videos = new JSONArray();
        for (JSONObject v : found.subList(start, end))
            videos.put(detail(v));
        return new JSONObject().put("last_cursor", end).put("has_next", end < found.size() ? 1 : 0).put("videos", videos);
    }

    private JSONObject detail(JSONObject v) throws JSONException {
        JSONObject creator = creatorOf(v);
        JSONObject music = musicOf(v);
        return new JSONObject()
                .put("tiktok_id", v.getString("id"))
                .put("name", v.getString("description"))
                .put("duration", v.getInt("duration"))
                .put("comment_count", v.getLong("comment_count"))
                .put("play_count", v.getLong("play_count"))
                .put("no_watermark", mediaUrl(v.getString("video")))
                .put("watermark", mediaUrl(v.getString("watermark")))
                .put("vid_size", new File(folder, "media/" + v.getString("video")).length())
                .put("thumb", mediaUrl(v.getString("thumb")))
                .put("author", new JSONObject()
                        .put("suid", creator.getString("suid"))
                        .put("nickname", creator.getString("nickname"))
                        .put("unique_id", creator.getString("unique_id"))
                        .put("thumb", mediaUrl(creator.getString("avatar"))))
                .put("music", new JSONObject()
                        .put("id", music.getString("id"))
                        .put("title", music.getString("title"))
                        .put("authorName", music.getString("author"))
                        .put("url", mediaUrl(music.getString("file"))));
    }

    private JSONObject video(String id) throws JSONException {
        return find("videos", "id", id);
    }

    private JSONObject creatorOf(JSONObject v) throws JSONException {
        return find("creators", "unique_id", v.getString("creator"));
    }

    private JSONObject musicOf(JSONObject v) throws JSONException {
        return find("musics", "id", v.getString("music"));
    }

    private JSONObject find(String list, String field, String value) throws JSONException {
        JSONArray all = catalogue.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(field).equals(value))
                return all.getJSONObject(i);
        }
        return null;
    }

    // Only the files the catalogue names are served.
    private File mediaFile(String name) throws JSONException {
        String[][] named = {{"videos", "video"}, {"videos", "watermark"}, {"videos", "thumb"}, {"creators", "avatar"}, {"musics", "file"}};
        for (String[] n : named) {
            JSONArray all = catalogue.getJSONArray(n[0]);
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString(n[1]).equals(name))
                    return new File(folder, "media/" + name);
            }
        }
        return null;
    }

    private String videoLink(JSONObject v) throws JSONException {
        return getBaseUrl() + "/@" + v.getString("creator") + "/video/" + v.getString("id");
    }

    private String mediaUrl(String name) {
        return getBaseUrl() + "/media/" + name;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
