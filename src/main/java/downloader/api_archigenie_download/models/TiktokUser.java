/*
 * Holds a user's profile fields, filled directly or from one of two JSON author shapes that use
 * different key names. The fields are public, so they can be read and written without the
 * accessors. Neither JSON constructor sets suid or large_avatar, and the two-argument one sets
 * only nickname and unique_id.
 */
package downloader.api_archigenie_download.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TiktokUser {
    public String thumb;
    public String large_avatar;
    public String nickname;
    public String suid;
    public String unique_id;
    public String secUid;

    /**
     * The last argument is stored as secUid, not suid, and suid comes from the first argument.
     */
    public TiktokUser(String suid, String thumb, String nickname, String unique_id, String id) {
        this.suid = suid;
        this.thumb = thumb;
        this.nickname = nickname;
        this.unique_id = unique_id;
        this.secUid = id;
    }

    public TiktokUser(JSONObject jsonAuthor) throws JSONException {

        // Only the first cover is kept. An empty covers array leaves thumb null, and a missing
        // covers key throws JSONException before any field is set.
        if(jsonAuthor.getJSONArray("covers").length() > 0) {
            thumb = jsonAuthor.getJSONArray("covers").getString(0);
        }
        nickname = jsonAuthor.getString("nickName");
        unique_id = jsonAuthor.getString("uniqueId");
        secUid = jsonAuthor.getString("secUid");
    }
    public TiktokUser(JSONObject jsonAuthor, boolean old) throws JSONException {
        // Takes nickname from name and unique_id from alternateName, so thumb and secUid stay
        // null.
        nickname = jsonAuthor.getString("name");
        unique_id = jsonAuthor.getString("alternateName");
    }

    public TiktokUser() {
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }


    public String getSecUid() {
        return secUid;
    }

    public void setSecUid(String secUid) {
        this.secUid = secUid;
    }

    @Override
    public String toString() {
        return "TiktokUser{" +
                "thumb='" + thumb + '\'' +
                ", nickname='" + nickname + '\'' +
                ", unique_id='" + unique_id + '\'' +
                ", secUid='" + secUid + '\'' +
                '}';
    }
}
