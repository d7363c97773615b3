/*
 * Static helpers shared by the downloaders: fixed browser User-Agent strings, emptiness checks,
 * random strings and IDs, clock readings, regex capture extraction, unescaping of escaped URL
 * text, query-string parsing, stream reading, and jsoup text and thumbnail extraction. The
 * extraction helpers build on one another; extractThumbnailFromDiv, for instance, chains
 * getTextBetween and unescapeFacebook. randomString alone draws from the shared SecureRandom,
 * while the ID generators create a new Random on each call. Several methods print diagnostics to
 * standard output unconditionally.
 */
package downloader.api_archigenie_download;

import downloader.api_archigenie_download.models.SearchResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.MimetypesFileTypeMap;

import okhttp3.Cookie;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public class Utils {

    public static final String DESKTOP_CHROME_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.130 Safari/537.36";
    /**
     * TiktokDownloader._getTiktok sends this string for non-mobile page requests.
     */
    public static final String IPAD_AGENT = "Mozilla/5.0 (iPad; CPU OS 11_0 like Mac OS X) AppleWebKit/604.1.34 (KHTML, like Gecko) Version/11.0 Mobile/15A5341f Safari/604.1";
    public static final String NEW_CHROME_WEBVIEW =  "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Mobile Safari/537.36";
    /**
     * 36 symbols, so each character of randomString is one of 36 equally likely choices.
     */
    static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz"; // 0-9, a-z
    static SecureRandom rnd = new SecureRandom();
    /**
     * Whitespace counts as content, so " " is not empty.
     */
    public static boolean isEmpty(String str){
        return str == null || str.length() == 0;
    }

    /**
     * Each character is drawn independently from ALPHABET through the shared SecureRandom; len 0
     * gives "".
     */
    public static String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(ALPHABET.charAt(rnd.nextInt(ALPHABET.length())));
        return sb.toString();
    }

    /**
     * Prints strings over 2000 characters in 2000-character slices; for 4500 characters chunkCount
     * is 2 and the slices are [0,2000), [2000,4000) and [4000,4500). A string of exactly 2000 is
     * printed whole.
     */
    public static void logLoge(String s) {
        if(s.length() > 2000) {
            System.out.println("sb.length = " + s.length());
            int chunkCount = s.length() / 2000;     // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = 2000 * (i + 1);
                if (max >= s.length()) {
                    System.out.println(s.substring(2000 * i));
                } else {
                    System.out.println(s.substring(2000 * i, max));
                }
            }
        } else {
            System.out.println(s.toString());
        }

    }

    /**
     * Builds a decimal id whose binary form is the current millisecond count followed by 22 random
     * bits, the same as (now << 22) | (random & 0x3FFFFF). The result fits a long only while the
     * millisecond count needs at most 41 bits; one more bit makes 64 digits and Long.parseLong
     * throws NumberFormatException.
     */
    public static String generateOfflineThreadingID(){
        long ret = now();
        System.out.println("now: " + ret);
        // nextFloat is in [0,1), so value ranges from 0 to just under 2^32.
        long value = (long)(new Random().nextFloat() *  4294967295L);
        System.out.println("value: " + value);
        System.out.println("bin value: " + Long.toBinaryString(value));
        String str = "0000000000000000000000" + Long.toBinaryString(value);
        System.out.println("string: " + str);
        // Padding then keeping the last 22 characters yields the low 22 bits with leading zeros,
        // e.g. value 5 becomes nineteen zeros followed by "101".
        String str22 = str.substring(str.length() - 22);
        System.out.println("string22: " + str22);
        String msgs = Long.toBinaryString(ret) + str22;
        System.out.println("bin ret: " + Long.toBinaryString(ret));
        System.out.println("msgs: " + msgs);
        String result = String.valueOf(Long.parseLong(msgs, 2));
        System.out.println("result: " + result);
        return result;
    }

    public static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Integer division truncates, so 1999 ms gives 1.
     */
    public static long nowInSec() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * Joins the current milliseconds, a random number below 2^32 and clientId into one
     * angle-bracketed id with a fixed host.
     */
    public static String generateMessageID(String clientId) {
        return String.format("<%s:%s-%s@mail.messaging.example>", String.valueOf(now()),
                String.valueOf((long)(new Random().nextFloat() *  4294967295L)), clientId);
    }

    public static String getSignatureID() {
        // A random value below Integer.MAX_VALUE in lowercase hex with a "0x" prefix, e.g. 255
        // gives "0xff".
        return "0x"+Long.toHexString((long)(new Random().nextFloat() * Integer.MAX_VALUE));
    }

    public static Cookie createNonPersistentCookie(String cookiesString) {
        String[] cookieParts = cookiesString.split(";");
        for (String part : cookieParts){

        }
        return new Cookie.Builder()
                .domain("cookies.example")
                .path("/")
                .name("cookie-name")
                .value("cookie-value")
                .httpOnly()
                .secure()
                .build();
    }

    /**
     * Any name ending in "png", compared case-insensitively, returns image/png; other files get
     * whatever MimetypesFileTypeMap reports from the name.
     */
    public static String getMimeType(File file) {
        MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();
        String type = fileTypeMap.getContentType(file);
        if (file.getName().toLowerCase().endsWith("png"))
            return "image/png";
        System.out.println("Mime Type of " + file.getName() + " is " +
                type);
        return type;
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", while ".bashrc" and "name" give ""
     * because a dot at position 0 or no dot is not counted; "name." also gives "".
     */
    public static String getFileExtension(String fileName) {
        String extension = "";
        int extensionPos = fileName.lastIndexOf('.');

        if (extensionPos > 0) extension = fileName.substring(extensionPos + 1);

        return extension;
    }

    /**
     * Wraps an InputStream as a streaming OkHttp body; the stream is consumed and closed by the
     * first writeTo.
     */
    public static RequestBody create(final MediaType mediaType, final InputStream inputStream) {
        return new RequestBody() {
            @Override public MediaType contentType() {
                return mediaType;
            }

            @Override public long contentLength() {
                try {
                    // available() may report only what can be read without blocking, not the full
                    // stream length; an IOException reports 0.
                    return inputStream.available();
                } catch (IOException e) {
                    return 0;
                }
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(inputStream);
                    sink.writeAll(source);
                } finally {
                    source.close();
                }
            }
        };
    }

    /**
     * Parses the text after the first "?" as key=value pairs, URL-decoded as UTF-8. "x?a=1&b&a=3"
     * gives {a=3, b=""}: a repeated key keeps its last value, a missing value becomes "", and no
     * "?" gives an empty map.
     */
    public static Map<String, String> getQueryParams(String url) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] keyValue = param.split("=");
                    String key = URLDecoder.decode(keyValue[0], "UTF-8");
                    String value = "";
                    if (keyValue.length > 1) {
                        // Only the part between the first and second "=" is kept, so "a=1=2" gives
                        // a=1.
                        value = URLDecoder.decode(keyValue[1], "UTF-8");
                    }
                    params.put(key, value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new AssertionError(ex);
        }
    }



    /**
     * Returns capture group 1 of the first match, or "" when nothing matches; regex must contain
     * at least one capturing group or group(1) throws.
     */
    public static String getTextBetween(String text, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        while(m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * Collects group 1 of every match in order, printing each one.
     */
    public static ArrayList<String> getAllTextBetween(String text, String regex) {
        ArrayList<String> list = new ArrayList<String>();
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        while(m.find()) {
            String group = m.group(1);
            list.add(group);
            System.out.println(group);
        }
        return list;
    }

    /**
     * Returns the first group-1 capture that contains contain, or "" when none does.
     */
    public static String getTextBetweenContain(String text, String regex, String contain) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        while(m.find()) {
            String group = m.group(1);
            if (group.contains(contain))
                return group;
        }
        return "";
    }
    /**
     * Order matters: "\26 amp;" first becomes "&amp;" and then "&". The replacements are literal,
     * not regex.
     */
    public static String unescapeFacebook(String original) {
        // Null passes through unchanged.
        if (original == null) {
            return null;
        }
        return original
                .replace("\\3d ", "=")
                .replace("\\3a ", ":")
                .replace("\\26 ", "&")
                .replace("&amp;", "&")
                .replace("\\/", "/");
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of bufferSize, which needs to be positive; an
     * IOException is printed and the text read so far is returned. The stream is left open.
     */
    public static String slurp(final InputStream is, final int bufferSize) {
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        try {
            final InputStreamReader in = new InputStreamReader(is, "UTF-8");

            for (;;) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.append(buffer, 0, rsz);
            }
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Takes the middle number from the first digits_digits_digits_n token, e.g.
     * "123_456_789_n.jpg" gives "456"; null, empty or non-matching input gives null.
     */
    public static String getPhotoIdFromImageUrl(String img) {
        if (Utils.isEmpty(img))
            return null;
        String imgRegex = "(\\d+_\\d+_\\d+_n)";
        Pattern p = Pattern.compile(imgRegex);
        Matcher m = p.matcher(img);

        while (m.find()) {
            String idsWithn = m.group(1);
            if (!Utils.isEmpty(idsWithn)) {
                String[] ids = idsWithn.split("_");
                return ids[1];
            }
        }
        return null;
    }

    /**
     * True as soon as any digitsxdigits run appears, e.g. "p320x320" in a resized image URL; \d+
     * keeps the captured group from being empty, so the first match decides.
     */
    public static boolean checkIfPhotoUrlIsNotFullSize(String img) {
        String regex = "(\\d+x\\d+)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(img);

        while (m.find()) {
            String dimensions = m.group(1);
            if (!Utils.isEmpty(dimensions))
                return true;
        }
        return false;
    }

    /**
     * Extracts one id and one URI from bodyCode, using escaped action_intent_target_id and url for
     * VIDEO, or result_id up to a comma and uri otherwise. Every token like "u_0_1a" in bodyCode
     * is then mapped to those same two values; a repeated token simply writes them again. Either
     * value is "" when its pattern does not match.
     */
    public static void mapActionid2FacebookId(String bodyCode, HashMap<String, String>  listPostIds
            , HashMap<String, String>  listPostIdsType, SearchResult.SEARCH_TYPE type) {
        String resultId = Utils.getTextBetween(bodyCode,
                SearchResult.SEARCH_TYPE.VIDEO == type ? Pattern.quote("\\\"action_intent_target_id\\\":\\\"") + "(.*?)" + Pattern.quote("\\\"")
                        : Pattern.quote("\"result_id\":")+ "(.*?)"+  Pattern.quote(","));
        String resultURI = Utils.getTextBetween(bodyCode,
                SearchResult.SEARCH_TYPE.VIDEO == type ? Pattern.quote("\"url\":\"") + "(.*?)" + Pattern.quote("\"")
                        : Pattern.quote("\"uri\":\"")+ "(.*?)"+  Pattern.quote("\""));
        String idRegex = "u_\\w_\\w{1,3}";
        Pattern p = Pattern.compile(idRegex);
        Matcher m = p.matcher(bodyCode);
        while(m.find()) {
            String postId = m.group(0);
            if (!Utils.isEmpty(postId)) {
                listPostIds.put(postId, resultURI);
                listPostIdsType.put(postId, resultId);
            }
        }
    }

    /**
     * Looks for the style first on img.img, then on an i.img whose style mentions jpg, then on any
     * element with a background-image style; the first url('...') found is unescaped, and "" is
     * returned when none is found.
     */
    public static String extractThumbnailFromDiv( Element div) {
        String thumbnail = div.select("img.img").attr("style");
        if (Utils.isEmpty(thumbnail))
            thumbnail = div.select("i.img[style*=jpg]").attr("style");
        String  thumbUrl = Utils.getTextBetween(thumbnail, Pattern.quote("url('") + "(.*?)" + Pattern.quote("'"));
        if (Utils.isEmpty(thumbUrl))
            thumbUrl = Utils.getTextBetween(div.select("[style*=background-image]").attr("style"), Pattern.quote("url('") + "(.*?)" + Pattern.quote("'"));
        return !Utils.isEmpty(thumbUrl) ? Utils.unescapeFacebook(thumbUrl) : "";
    }

    /**
     * Only an array of more than two elements whose first string is InitMMoreItemAutomatic is
     * searched, taking the first href in its serialized form; anything else gives "".
     */
    public static String getLoadMoreUrlFromJSONArray(JSONArray array) throws JSONException {
        String mMoreUrl = "";
        if (array.length() > 2) {
            String key = array.getString(0);
            if (key.equals("InitMMoreItemAutomatic")){
                mMoreUrl = Utils.getTextBetween(array.toString(), Pattern.quote("\"href\":\"") + "(.*?)" + Pattern.quote("\""));
            }
        }
        return mMoreUrl;
    }

    /**
     * Comma-joins the list, e.g. ["US","DE"] gives "US,DE" and an empty list gives "". Leading
     * empty strings add no commas, since a comma is added only once sb is non-empty: ["", "x"]
     * gives "x".
     */
    public static String convertUsingStringBuilder(List<String> countries) {
            StringBuilder sb = new StringBuilder();
            for (String country : countries) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(country);
            }
            return sb.toString();
    }

    /**
     * Prints one generated threading id when Utils is run directly.
     */
    public static void main(String[] args) {
        String r = Utils.generateOfflineThreadingID();
        System.out.println("result: " + r);
    }

    /**
     * Appends each text node's whole text plus a newline in document order, including
     * whitespace-only nodes, so "<p>a<b>b</b></p>" gives "a\nb\n". The builder is borrowed from
     * jsoup's pool and returned through releaseBuilder.
     */
    public static String getSeparatedText( Element element) {
        final StringBuilder sb = StringUtil.borrowBuilder();
        NodeTraversor.traverse(new NodeVisitor() {
            public void head( Node node, int depth) {
                if (node instanceof  TextNode) {
                    sb.append(((TextNode) node).getWholeText() + "\n");
                }
            }
            public void tail( Node node, int depth) {

            }
        }, element);
        return StringUtil.releaseBuilder(sb);
    }

    /**
     * delimiter is a regular expression, not literal text. Trailing empty pieces are dropped by
     * split, so "a/b/c" and "a/b/c/" both give "c".
     */
    public static String lastPart(String input, String delimiter){
        String[] parts = input.split(delimiter);
        return parts[parts.length-1];
    }

}
