/*
 * Describes one page by name, id, url and profile picture, with an optional sub-text and user
 * name. The values are stored as given, with no checks.
 */
package downloader.api_archigenie_download.models;

public class FacebookPage {
    /**
     * All six fields are package-private, so code outside this package reaches them only through
     * the accessors.
     */
    String name, id, url, profilePic, subText, userName;

    public FacebookPage(String name, String id, String url, String profilePic, String subText, String userName) {
        this.name = name;
        this.id = id;
        this.url = url;
        this.profilePic = profilePic;
        this.subText = subText;
        this.userName = userName;
    }

    /**
     * This form leaves subText and userName null, so readers of getSubText and getUserName must
     * allow for null.
     */
    public FacebookPage(String name, String id, String url, String profilePic) {
        this.name = name;
        this.id = id;
        this.url = url;
        this.profilePic = profilePic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
