/*
 * Holds one music track's id, title, url and author name, filled either directly or from one of
 * two JSON shapes. The JSON constructors read different key sets and neither sets url, so url
 * stays null until setUrl is called. The author name is stored but has no getter and is not
 * printed by toString.
 */
package downloader.api_archigenie_download.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TiktokMusic {
    private String id;
    private String url;
    private String title;
    private String authorName;

    /**
     * Arguments come in the order id, title, url, author name, which differs from the field order.
     */
    public TiktokMusic(String id, String title, String url, String authorName) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.authorName = authorName;
    }

    /**
     * Reads the musicId, musicName and authorName keys, and org.json throws JSONException when any
     * of them is absent.
     */
    public TiktokMusic(JSONObject jsonVideo) throws JSONException {
        this.id = jsonVideo.getString("musicId");
        this.title = jsonVideo.getString("musicName");
        this.authorName = jsonVideo.getString("authorName");
    }

    public TiktokMusic(JSONObject jsonVideo, boolean old) throws JSONException {
        // The id is the text after the last dash of the page id, so "a-b-42" splits into [a, b,
        // 42] and gives id "42". A value with no dash becomes the id whole.
        String url = jsonVideo.getJSONObject("mainEntityOfPage").getString("@id");
        String[] parts = url.split("-");
        this.id = parts[(parts.length-1)];
        this.title = jsonVideo.getString("name");
        this.authorName = jsonVideo.getString("author");
    }

    public TiktokMusic() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "TiktokMusic{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                '}';
    }


}
