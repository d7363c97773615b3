/*
 * Models one person in a contact or search list, built either from explicit values or from one
 * JSON entry. getFriendSuggestions turns an "entries" array into a list by calling the JSON
 * constructor on each element. Identity rests on id alone, so sets and maps treat two Friend
 * objects with the same id as one. getLowerName caches a lower-cased copy of the name on first
 * use.
 */
package downloader.api_archigenie_download.models;

import com.calvivia.videodownloader.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * clickCount and click_count are separate fields. The JSON and four-argument constructors fill
 * clickCount, which getClick_count and setClick_count read and write; click_count is not used.
 */
public class Friend {
    public String firstName, name, mThumbSrcSmall, thumbSrc, id, mThumbSrcLarge, uri, lowerName, description;
    public long lat;
    public String type, alternateName;
    /**
     * isUser is set only by the JSON constructor and has no accessor.
     */
    public boolean is_friend, is_nonfriend_messenger_contact, is_blocked, isUser;
    public int click_count, p, vc, clickCount;

    public String getSearchSubText() {
        return searchSubText;
    }

    public void setSearchSubText(String searchSubText) {
        this.searchSubText = searchSubText;
    }

    /**
     * Filled only by the JSON constructor, and only when subtext is present and not JSON null;
     * otherwise it stays null.
     */
    public String searchSubText;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Every other field keeps its default: null strings, false flags and zero counts.
     */
    public Friend(String name, String id) {
        this.name = name;
        this.id = id;
    }


    /**
     * Here id comes first, while the three- and four-argument forms take id last.
     */
    public Friend(String id, String firstName, String name, String mThumbSrcSmall, boolean is_friend, boolean is_nonfriend_messenger_contact, String alternateName, String thumbSrc, String uri) {
        this.mThumbSrcSmall = mThumbSrcSmall;
        this.is_friend = is_friend;
        this.is_nonfriend_messenger_contact = is_nonfriend_messenger_contact;
        this.alternateName = alternateName;
        this.thumbSrc = thumbSrc;
        this.firstName = firstName;
        this.name = name;
        this.uri = uri;
        this.id = id;
    }

    public Friend(String name, String thumbSrc, String id) {
        this.name = name;
        this.thumbSrc = thumbSrc;
        this.id = id;
    }

    public String getmThumbSrcSmall() {
        return mThumbSrcSmall;
    }

    public void setmThumbSrcSmall(String mThumbSrcSmall) {
        this.mThumbSrcSmall = mThumbSrcSmall;
    }

    public boolean is_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public boolean is_nonfriend_messenger_contact() {
        return is_nonfriend_messenger_contact;
    }

    public void setIs_nonfriend_messenger_contact(boolean is_nonfriend_messenger_contact) {
        this.is_nonfriend_messenger_contact = is_nonfriend_messenger_contact;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public void setAlternateName(String alternateName) {
        this.alternateName = alternateName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbSrc() {
        return thumbSrc;
    }

    public void setThumbSrc(String thumbSrc) {
        this.thumbSrc = thumbSrc;
    }

    public String getmThumbSrcLarge() {
        return mThumbSrcLarge;
    }

    public void setmThumbSrcLarge(String mThumbSrcLarge) {
        this.mThumbSrcLarge = mThumbSrcLarge;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Appends id to a fixed message-thread prefix, so a null id ends the string with the text
     * "null".
     */
    public String getMessageLink() {
        return "https://m.facebook.com/messages/thread/" + id;
    }

    public String getLowerName() {
        // Computes the value only when Utils.isEmpty reports lowerName empty and name non-empty,
        // then keeps it; "Ann Lee" gives "ann lee". setName does not clear the cache, so after a
        // rename the old lower-cased value is returned until setLowerName resets it.
        if (Utils.isEmpty(this.lowerName) && !Utils.isEmpty(this.name)) {
            this.lowerName = this.name.toLowerCase();
        }
        return this.lowerName;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public boolean isIs_nonfriend_messenger_contact() {
        return is_nonfriend_messenger_contact;
    }

    public int getClick_count() {
        return clickCount;
    }

    public void setClick_count(int click_count) {
        this.clickCount = click_count;
    }

    public boolean isIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public long getLat() {
        return lat;
    }

    public void setLat(long lat) {
        this.lat = lat;
    }

    public int getP() {
        return p;
    }

    public void setP(int presence) {
        this.p = presence;
    }

    public int getVc() {
        return vc;
    }

    public void setVc(int viewerCount) {
        this.vc = viewerCount;
    }

    public void setLowerName(String lowerName) {
        this.lowerName = lowerName;
    }

    /**
     * Reads uid as a long and stores its decimal text, so a uid of 42 becomes "42". uid, text and
     * photo are required, and a missing one throws out of the constructor; subtext, clickCount and
     * type are optional.
     */
    public Friend(JSONObject jsonObject) throws Exception {
        this.id = String.valueOf(jsonObject.getLong("uid"));
        this.name = jsonObject.getString("text");
        if (jsonObject.has("subtext") && !jsonObject.isNull("subtext")) {
            this.searchSubText = jsonObject.getString("subtext");
        }
        this.thumbSrc = jsonObject.getString("photo");
        // has is true even when the value is JSON null, and in that case getInt throws.
        if (jsonObject.has("clickCount")) {
            this.clickCount = jsonObject.getInt("clickCount");
        }
        if (jsonObject.has("type")) {
            // isUser becomes true only when type equals "user" exactly; any other value, including
            // a different case, leaves it false.
            this.isUser = "user".equals(jsonObject.getString("type"));
        }
    }

    /**
     * A single entry that fails to parse aborts the whole call with its exception, and no partial
     * list is returned. An empty entries array gives an empty list.
     */
    public static List<Friend> getFriendSuggestions(JSONObject body) throws Exception {
        ArrayList<Friend> arrayList = new ArrayList<>();
        JSONArray entries = body.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            arrayList.add(new Friend(entries.getJSONObject(i)));
        }
        return arrayList;
    }

    public Friend(String name, String thumbSrc, String id, int clickCount) {
        this.name = name;
        this.thumbSrc = thumbSrc;
        this.id = id;
        this.clickCount = clickCount;
    }

    /**
     * Equality is by id alone, and so is the hash. o must be a Friend and this.id non-null;
     * otherwise the cast or the call throws.
     */
    @Override
    public boolean equals(Object o) {
        return this.id.equals(((Friend) o).getId());
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

}
