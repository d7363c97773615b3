/*
 * Fetches video, user and music data in two ways: JSON POSTs to a configurable API through
 * _getTiktokApi, parsed with Gson, and scraping a video page's HTML through _getTiktok, parsed
 * with jsoup and org.json. tiktokVidDetailFromLink tries three parsers in turn: a script holding
 * thumbnailUrl and contentUrl, then tiktokVidDetailFallback1 on each script, then
 * tiktokVidDetailFallback2's id-only regex match. Both request helpers use the same three-attempt
 * retry loop and return the raw body text. The fields set by the constructors control debug
 * printing, the User-Agent for mobile page requests and the header name that carries the time key.
 */
package downloader.api_archigenie_download;

import com.google.gson.Gson;

import downloader.api_archigenie_download.models.ListTiktokVideo;
import downloader.api_archigenie_download.models.TiktokMusic;
import downloader.api_archigenie_download.models.TiktokUser;
import downloader.api_archigenie_download.models.TiktokVideo;
import downloader.api_archigenie_download.models.TiktokVideoDetail;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TiktokDownloader {

    /**
     * When true, payloads, status codes and responses are printed; a few prints in this class run
     * regardless of this flag.
     */
    private boolean isDebugging;
    /**
     * Sent as User-Agent only when _getTiktok is called with isMobile true; other page requests
     * use Utils.IPAD_AGENT.
     */
    private String userAgent;
    /**
     * Used as a header name in _getTiktokApi; the two-argument constructor leaves it null.
     */
    private String timeKey;

    /**
     * Content type of the POST bodies built in _getTiktokApi.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    // The API's base URL; the system property videodownloader.api.base points it elsewhere.
    static String apiBase() {
        return System.getProperty("videodownloader.api.base", "https://api.videodownloader.example");
    }

    // Default
    public TiktokDownloader(boolean isDebugging, String userAgent) {
        this.isDebugging = isDebugging;
        this.userAgent = userAgent;
    }

    // API Type
    public TiktokDownloader(boolean isDebugging, String timeKey, String userAgent) {
        this.isDebugging = isDebugging;
        this.userAgent = userAgent;
        this.timeKey = timeKey;
    }

    public TiktokVideoDetail tiktokVidDetails(String packageName, String timeKey, JSONObject itemId){
        // The country query is added only on this endpoint: packageName "US" gives apiBase() +
        // "/videos?country=US", while null or "" adds nothing.
        String getVideoUrl = apiBase() + "/videos" +(Utils.isEmpty(packageName) ? "" : "?country="+packageName);

        try {
            // itemId becomes the JSON request body; the empty map means no extra query parameters.
            String res = _getTiktokApi(getVideoUrl, timeKey, new HashMap<>(), itemId);
            if (isDebugging)
                System.out.println("tiktokVidDetails res: "+res);
            // An empty body yields null without calling Gson; any exception from the request or
            // from parsing is printed and also yields null.
            if (!Utils.isEmpty(res)) {
                Gson gson = new Gson();
                return gson.fromJson(res, TiktokVideoDetail.class);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ListTiktokVideo tiktokVidUser( String timeKey, JSONObject data){
        String getVideoUrl = apiBase() + "/users";
        try {
            String res = _getTiktokApi(getVideoUrl, timeKey, new HashMap<>(), data);
            if (isDebugging)
                System.out.println(res);
            // Unlike tiktokVidDetails, the body goes to Gson with no emptiness check; any failure
            // prints a stack trace and returns null.
            Gson gson = new Gson();
            return gson.fromJson(res, ListTiktokVideo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ListTiktokVideo tiktokMusic( String timeKey, JSONObject data){
        // Same flow as tiktokVidUser against the /musics endpoint, parsed into the same list type.
        String getVideoUrl = apiBase() + "/musics";
        try {
            String res = _getTiktokApi(getVideoUrl, timeKey, new HashMap<>(), data);
            if (isDebugging)
                System.out.println(res);
            Gson gson = new Gson();
            return gson.fromJson(res, ListTiktokVideo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only IOException from the fetch is caught, and that path ends in null; a JSONException from
     * the first parser or from tiktokVidDetailFallback1 escapes to the caller.
     */
    public TiktokVideo tiktokVidDetailFromLink(String link, boolean isMobile) throws JSONException {
        String html = null;
        try {
            // isMobile only chooses the User-Agent inside _getTiktok.
            html = _getTiktok(link, new HashMap<>(), isMobile);
            Document doc = Jsoup.parse(html);
            Elements scriptEles = doc.select("script");
            for (Element ele: scriptEles){
                // The first script mentioning both keys is parsed and returned; a parse error
                // there propagates instead of moving on to the next script.
                if (ele.toString().contains("thumbnailUrl") && ele.toString().contains("contentUrl")) {
                    String jsonStr = ele.html();
                    JSONObject jsonObject = null;
                    if (jsonStr.startsWith("window.__INIT_PROPS__")) {
                        // For the prefixed form the code takes the JSON to begin 24 characters in,
                        // past the 21-character marker and three more characters.
                        jsonObject = new JSONObject(jsonStr.substring(24));
                        // The value under the first key is used; with several keys, which one
                        // comes first depends on JSONObject's iteration order.
                        JSONObject data = jsonObject.getJSONObject(jsonObject.keys().next());
                        jsonObject = data.getJSONObject("videoObjectPageProps").getJSONObject("videoProps");
                    } else jsonObject = new JSONObject(jsonStr);

                    // The true flag selects the TiktokUser and TiktokMusic constructors used for
                    // this page layout; fallback1 uses the one-argument forms.
                    TiktokUser tiktokUser = new TiktokUser(jsonObject.getJSONObject("creator"), true);
                    TiktokMusic tiktokMusic = new TiktokMusic(jsonObject.getJSONObject("audio"), true);
                    // The id is the last "/"-separated piece of the page URL; because split drops
                    // trailing empty strings, ".../video/123" and ".../video/123/" both give
                    // "123".
                    String tiktokId = Utils.lastPart(jsonObject.getString("url"), "/");
                    // contentUrl goes through the shared unescaping, so for example "\/" becomes
                    // "/".
                    String downUrl = Utils.unescapeFacebook(jsonObject.getString("contentUrl"));
                    // An ISO 8601 duration in seconds, so "PT15S" gives 15 and "PT1M30S" gives 90.
                    int duration = 0;
                    // Only digits followed by H, M or S match, so a value with no such pair leaves
                    // duration at 0.
                    Matcher durationParts = Pattern.compile("(\\d+)([HMS])").matcher(jsonObject.getString("duration"));
                    while (durationParts.find()) {
                        duration += Integer.parseInt(durationParts.group(1))
                                * (durationParts.group(2).equals("H") ? 3600 : durationParts.group(2).equals("M") ? 60 : 1);
                    }
                    long commentCount = jsonObject.getLong("commentCount");
                    JSONArray interactionStatistic = jsonObject.getJSONArray("interactionStatistic");
                    long playCount = 0;
                    long diggCount = 0;
                    for (int i=0;i < interactionStatistic.length(); i++) {
                        JSONObject json = interactionStatistic.getJSONObject(i);
                        // The test is on the whole serialized entry, so any entry mentioning
                        // WatchAction sets playCount and a later match overwrites an earlier one;
                        // each count stays 0 when no entry matches.
                        if (json.toString().contains("WatchAction")) {
                            playCount = json.getLong("userInteractionCount");
                        }
                        if (json.toString().contains("LikeAction")) {
                            diggCount = json.getLong("userInteractionCount");
                        }
                    }
                    String cover = "";
                    // A missing thumbnailUrl or an empty array leaves cover as ""; only the first
                    // thumbnail is kept.
                    if (jsonObject.has("thumbnailUrl")){
                        JSONArray thumbUrl = jsonObject.getJSONArray("thumbnailUrl");
                        if (thumbUrl.length() > 0 )
                            cover = thumbUrl.getString(0);
                    }

                    return new TiktokVideo(tiktokId, tiktokMusic, tiktokUser, duration,
                            commentCount, playCount, diggCount, downUrl, cover, jsonObject.getString("description"));
                }
            }
            // Reached when no script held both keys; scripts are tried in document order and the
            // first non-null result is returned.
            Elements jsonEles = doc.select("script");
            for (Element jsonEle : jsonEles) {
                TiktokVideo tiktokVideo = tiktokVidDetailFallback1(jsonEle.html());
                if (tiktokVideo != null)
                    return tiktokVideo;
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A failed fetch leaves no HTML, so this call returns null.
            return tiktokVidDetailFallback2(null);

        }

        try {
            // Reached when neither parser produced a video; an exception here is printed and the
            // method falls through to null.
            return tiktokVidDetailFallback2(html);
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the layout with videoData and itemInfos; returns null for null, empty or non-matching
     * text, and throws JSONException when either key is present but the expected nesting is not.
     */
    public TiktokVideo tiktokVidDetailFallback1( String jsonStr) throws JSONException {
        if (Utils.isEmpty(jsonStr))
            return null;
        if (jsonStr.contains("videoData") && jsonStr.contains("itemInfos")) {
            // This print and the one below run even when isDebugging is false.
            System.out.println("jsonString: " + jsonStr);
            JSONObject jsonObject = null;
            if (jsonStr.startsWith("window.__INIT_PROPS__")) {
                // Same 24-character skip and first-key lookup as in tiktokVidDetailFromLink, then
                // the nested videoData object.
                JSONObject temp = new JSONObject(jsonStr.substring(24));
                JSONObject data = temp.getJSONObject(temp.keys().next());
                jsonObject = data.getJSONObject("videoData");
            }
            else
                jsonObject = new JSONObject(jsonStr);
            System.out.println("data: " + jsonObject.toString());
            TiktokUser tiktokUser = new TiktokUser(jsonObject.getJSONObject("authorInfos"));
            TiktokMusic music = new TiktokMusic(jsonObject.getJSONObject("musicInfos"));

            JSONObject videoDetail = jsonObject.getJSONObject("itemInfos");
            String tiktokId = videoDetail.getString("id");
            int duration = videoDetail.getJSONObject("video").getJSONObject("videoMeta").getInt("duration");
            // Only the first download URL and the first cover are taken; an empty urls or covers
            // array makes getString(0) throw JSONException.
            String downUrl = videoDetail.getJSONObject("video").getJSONArray("urls").getString(0);
            String cover = videoDetail.getJSONArray("covers").getString(0);
            return new TiktokVideo(tiktokId, music, tiktokUser, duration,
                    videoDetail.getLong("commentCount"), videoDetail.getLong("playCount"),
                    videoDetail.getLong("diggCount"), downUrl, cover, videoDetail.getString("text"));
        }
        return null;
    }
    /**
     * Last resort that pulls just the numeric id out of the raw HTML and returns a TiktokVideo
     * holding only that id plus empty author and music objects.
     */
    public TiktokVideo tiktokVidDetailFallback2( String html) {
        if (html == null)
            return null;

        // The id must be followed by "/", "?" or a double quote; the patterns are tried in that
        // order and the first match wins, e.g. "/video/6812/?lang" matches the first and gives
        // "6812".
        String[] regexes =  {"\\/video\\/(\\d+)\\/", "\\/video\\/(\\d+)\\?", "\\/video\\/(\\d+)\""};
        String tiktokId = null;
        for (String pattern : regexes) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(html);
            if (m.find()) {
                tiktokId = m.group(1);
                TiktokVideo out = new TiktokVideo();
                out.setTiktokId(tiktokId);
                out.setAuthor(new TiktokUser());
                out.setMusic(new TiktokMusic());
                return out;
            }
            // Printed once for each pattern that fails, before the next is tried.
            System.out.println("NO MATCH");
        }

        return null;
    }

    /**
     * url must be an absolute http or https URL, since HttpUrl.parse returns null otherwise and
     * newBuilder then throws. Each params value is added as a query parameter through toString, so
     * a null value throws NullPointerException.
     */
    public String _getTiktok(String url, Map<String, Object> params, boolean isMobile) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (isDebugging)
            System.out.println("payload: " + params);
        for (String key : params.keySet()) {
            if (isDebugging)
                System.out.println(key + "\t" + params.get(key).toString());
            urlBuilder.addQueryParameter(key, params.get(key).toString());
        }

        // These browser-like headers go with every page request; only User-Agent changes, by
        // isMobile.
        Request request = new Request.Builder()
                .header("User-Agent", isMobile ? this.userAgent :Utils.IPAD_AGENT)
                .addHeader("Accept", "application/json, text/plain, */*")
                .addHeader("Accept-Language", "en-US,en;q=0.9")
                .addHeader("Connection", "keep-alive")
                .addHeader("Origin", "https://www.tiktok.com")
                .addHeader("Referer", "https://www.tiktok.com")
                .addHeader("Sec-Fetch-Dest", "empty")
                .addHeader("Sec-Fetch-Site", "same-origin")
                .addHeader("Sec-Fetch-Mode", "cors")
                .url(urlBuilder.build().toString())
                .build();

        Response response = null;
        int retryAttempts = 0;
        // Only an exception triggers a retry; any HTTP response, including an error status, ends
        // the loop. Waits before the attempts are 0, 1500 and 3000 ms, for at most three attempts.
        while (response == null && retryAttempts < 3) {
            try {
                Thread.sleep(retryAttempts * 1500);
                System.out.println("retry: " + retryAttempts);
                // The client is fetched from FacebookPhotoDownloader.getHttpClient on every
                // attempt.
                response = FacebookPhotoDownloader.getHttpClient(null).newCall(request).execute();
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
                retryAttempts++;
            }
        }
        // Reached after three exceptions, giving the message "Request failed after 3 attempts".
        if (response == null)
            throw new IOException("Request failed after " + retryAttempts + " attempts");
        if (isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }

        // The whole body is read as a string and returned whatever the status code.
        return response.body().string();
    }
    /**
     * POSTs data as a JSON body and retries exactly as _getTiktok does; besides Accept,
     * Accept-Language and Connection, the only other header is the time key.
     */
    public String _getTiktokApi(String url, String timeKey, Map<String, Object> params, JSONObject data) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        // data must be non-null; its toString output is the request body.
        RequestBody body = RequestBody.create(JSON, data.toString());

        // As in _getTiktok, each value is added through toString, so null values throw.
        for (String key : params.keySet()) {
            if (isDebugging)
                System.out.println(key + "\t" + params.get(key).toString());
            urlBuilder.addQueryParameter(key, params.get(key).toString());
        }

        // header name comes from the configured field, its value from the argument
        Request request = new Request.Builder()
                .addHeader("Accept", "application/json, text/plain, */*")
                .addHeader("Accept-Language", "en-US,en;q=0.9")
                .addHeader("Connection", "keep-alive")
                .addHeader(this.timeKey, timeKey)
                .url(urlBuilder.build().toString())
                .post(body)
                .build();

        Response response = null;
        int retryAttempts = 0;
        while (response == null && retryAttempts < 3) {
            try {
                Thread.sleep(retryAttempts * 1500);
                System.out.println("retry: " + retryAttempts);
                response = FacebookPhotoDownloader.getHttpClient(null).newCall(request).execute();
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
                retryAttempts++;
            }
        }
        if (response == null)
            throw new IOException("Request failed after " + retryAttempts + " attempts");
        if (isDebugging) {
            System.out.println(response.code());
            System.out.println(response.toString());
        }

        return response.body().string();
    }

}
