/*
 * Exercises TiktokDownloader against two local HTTP servers, started once for the whole class. A
 * SiteServer serves the stubs/catalogue files, and its base URL is also set as the
 * videodownloader.api.base system property for the API calls. A JDK HttpServer on a free loopback
 * port serves the three fixed page shapes by path. All tests share dl, and both servers are
 * stopped after the last test.
 */
package downloader.api_archigenie_download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import downloader.api_archigenie_download.models.Friend;
import downloader.api_archigenie_download.models.ListTiktokVideo;
import downloader.api_archigenie_download.models.TiktokVideo;
import downloader.api_archigenie_download.models.TiktokVideoDetail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stand_in.SiteServer;

public class TiktokDownloaderTest {
    static SiteServer site;
    static HttpServer pages;
    static String base;
    static final TiktokDownloader dl = new TiktokDownloader(false, "X-Time", Utils.NEW_CHROME_WEBVIEW);

    // Page shapes the site stand-in does not render, served at /<name>.
    static final String WRAPPED = "<script>window.__INIT_PROPS__ = {\"/v\":{\"videoObjectPageProps\":{\"videoProps\":{"
            + "\"url\":\"http://s/@a/video/777\",\"contentUrl\":\"http://c/v.mp4?a=1&amp;b=2\",\"thumbnailUrl\":[],"
            + "\"duration\":\"PT1M5S\",\"commentCount\":3,\"description\":\"W\",\"interactionStatistic\":[{\"t\":\"LikeAction\","
            + "\"userInteractionCount\":9}],\"creator\":{\"name\":\"Ann\",\"alternateName\":\"a\"},"
            + "\"audio\":{\"name\":\"S\",\"author\":\"B\",\"mainEntityOfPage\":{\"@id\":\"http://s/music/S-69\"}}}}}}</script>";
    /**
     * The first script holds no props, so the reader has to look past it to the second. Here the
     * data sits under itemInfos, authorInfos and musicInfos rather than under videoProps.
     */
    static final String FALLBACK1 = "<script>var a = 1;</script><script>window.__INIT_PROPS__ = {\"/v\":{\"videoData\":{"
            + "\"itemInfos\":{\"id\":\"778\",\"text\":\"O\",\"commentCount\":1,\"playCount\":2,\"diggCount\":3,"
            + "\"video\":{\"videoMeta\":{\"duration\":4},\"urls\":[\"http://c/778.mp4\"]},\"covers\":[\"http://c/778.jpg\"]},"
            + "\"authorInfos\":{\"covers\":[],\"nickName\":\"Cy\",\"uniqueId\":\"cy\",\"secUid\":\"S1\"},"
            + "\"musicInfos\":{\"musicId\":\"m1\",\"musicName\":\"T\",\"authorName\":\"D\"}}}}</script>";
    /**
     * This page has no script at all, only a link. The id 779 is taken from the link's path, and
     * the author's nickname stays null.
     */
    static final String FALLBACK2 = "<a href=\"/@ann/video/779?lang=en\">x</a>";

    @BeforeClass
    public static void start() throws Exception {
        site = new SiteServer(new File("stubs/catalogue")).start();
        base = site.getBaseUrl();
        // Set before any test runs, so that the API requests made by dl go to the local site.
        System.setProperty("videodownloader.api.base", base);
        // Port 0 picks a free port, and page() reads the chosen port back.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // Any path other than /wrapped and /fallback1 gets FALLBACK2.
            byte[] b = (p.equals("/wrapped") ? WRAPPED : p.equals("/fallback1") ? FALLBACK1 : FALLBACK2).getBytes(StandardCharsets.UTF_8);
            // The declared length counts the UTF-8 bytes, which can differ from the string's
            // length.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        pages.start();
    }

    @AfterClass
    public static void stop() {
        site.stop();
        pages.stop(0);
    }

    static String page(String name) {
        return "http://127.0.0.1:" + pages.getAddress().getPort() + "/" + name;
    }

    @Test
    public void readsTheSitesVideoPage() throws Exception {
        TiktokVideo v = dl.tiktokVidDetailFromLink(base + "/@lena.cooks/video/7001000000000000001", false);
        assertEquals("7001000000000000001", v.getTiktokId());
        assertEquals("Lena Park", v.getAuthor().getNickname());
        assertEquals("6900000000000000101", v.getMusic().getId());
        assertEquals(1530, v.getPlayCount());
        assertEquals(base + "/media/7001000000000000001_wm.mp4", v.getWatermarkedFile());
        assertEquals("Pancakes in three steps #breakfast", v.getText());
        // An id that the catalogue lacks gives null.
        assertNull(dl.tiktokVidDetailFromLink(base + "/@lena.cooks/video/7001000000000000999", false));
    }

    @Test
    public void readsTheWrappedShapeAndBothFallbacks() throws Exception {
        TiktokVideo w = dl.tiktokVidDetailFromLink(page("wrapped"), true);
        assertEquals("777", w.getTiktokId());
        // The &amp; in contentUrl comes back unescaped as &.
        assertEquals("http://c/v.mp4?a=1&b=2", w.getWatermarkedFile());
        // The music id is the part after the last dash in the audio page's @id: .../music/S-69
        // gives 69.
        assertEquals("69", w.getMusic().getId());
        // This shape has no play count, so it stays 0, while its LikeAction entry gives 9 likes.
        assertEquals(0, w.getPlayCount());
        assertEquals(9, w.getLikeCount());
        assertTrue(w.toString().contains("duration=65,")); // PT1M5S

        TiktokVideo f1 = dl.tiktokVidDetailFromLink(page("fallback1"), true);
        assertEquals("778", f1.getTiktokId());
        assertEquals("http://c/778.mp4", f1.getWatermarkedFile());
        assertEquals("Cy", f1.getAuthor().getNickname());

        TiktokVideo f2 = dl.tiktokVidDetailFromLink(page("fallback2"), true);
        assertEquals("779", f2.getTiktokId());
        assertNull(f2.getAuthor().getNickname());
    }

    @Test
    public void asksTheApiForVideosUsersAndMusics() throws Exception {
        // The call takes a country, a signature and a JSON body with vid_id and vid_url. The
        // reported size must equal the length of the catalogue file on disk.
        TiktokVideoDetail d = dl.tiktokVidDetails("US", "sig", new JSONObject().put("vid_id", "7001000000000000004").put("vid_url", base + "/@tomasz.rides/video/7001000000000000004"));
        assertEquals("7001000000000000004", d.getTiktok_id());
        assertEquals(base + "/media/7001000000000000004.mp4", d.getNo_watermark());
        assertEquals(new File("stubs/catalogue/media/7001000000000000004.mp4").length(), d.getVid_size());
        // A profile URL without vid_id returns the user's id. An unknown vid_id returns null.
        TiktokVideoDetail profile = dl.tiktokVidDetails(null, "sig", new JSONObject().put("vid_url", base + "/@tomasz.rides"));
        assertEquals("MS4wLjABAAAAtomaszRides02", profile.getUser_id());
        assertNull(dl.tiktokVidDetails(null, "sig", new JSONObject().put("vid_id", "7001000000000000999")));

        // Paging starts at cursor 0. The first page has two videos and has_next 1, and its
        // last_cursor, sent back as a string, fetches the final page with has_next 0.
        ListTiktokVideo first = dl.tiktokVidUser("sig", new JSONObject().put("user_id", "MS4wLjABAAAAlenaCooks01").put("last_cursor", "0"));
        assertEquals(1, first.has_next);
        assertEquals(2, first.videos.size());
        ListTiktokVideo next = dl.tiktokVidUser("sig", new JSONObject().put("user_id", "MS4wLjABAAAAlenaCooks01").put("last_cursor", String.valueOf(first.last_cursor)));
        assertEquals(0, next.has_next);
        assertEquals("7001000000000000003", next.videos.get(0).getTiktok_id());

        // The videos of one music id come back in catalogue order, 2 before 4.
        ListTiktokVideo music = dl.tiktokMusic("sig", new JSONObject().put("music_id", "6900000000000000202"));
        assertEquals("7001000000000000002", music.videos.get(0).getTiktok_id());
        assertEquals("7001000000000000004", music.videos.get(1).getTiktok_id());
    }

    @Test
    public void utilsHelpers() {
        // lastPart returns what follows the last separator.
        assertEquals("123", Utils.lastPart("http://x/@a/video/123", "/"));
        // Each backslash hex escape, with one space after it, decodes to a character: \3d to =,
        // \26 to &, and \3a to :. The amp; after \26 is dropped as well, and \/ becomes /.
        assertEquals("a=b&c/d:e", Utils.unescapeFacebook("a\\3d b\\26 amp;c\\/d\\3a e"));
        // A single space does not count as empty.
        assertFalse(Utils.isEmpty(" "));
        // Values are URL-decoded, so %3A becomes :. A key without = maps to an empty string, and a
        // value that holds = keeps only the part before it: k=a=b gives a.
        Map<String, String> q = Utils.getQueryParams("u?tid=cid.c.1%3A2&x&k=a=b");
        assertEquals("cid.c.1:2", q.get("tid"));
        assertEquals("", q.get("x"));
        assertEquals("a", q.get("k"));
    }

    @Test
    public void friendsWithOneIdAreOneKey() {
        // Two friends with the same id count as one set entry, whatever their names or pictures.
        assertEquals(1, new HashSet<>(Arrays.asList(new Friend("Ann", "7"), new Friend("Ann B", "a.png", "7"))).size());
    }
}
