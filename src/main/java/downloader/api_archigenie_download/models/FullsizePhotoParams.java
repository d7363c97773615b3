/*
 * Carries the ids for a request for one photo at full size.
 */
package downloader.api_archigenie_download.models;

public class FullsizePhotoParams {

    public String fbid;    //fbid
    public String set;   // different id
    public String referrer_profile_id;

    public FullsizePhotoParams(String fbid, String set, String referrer_profile_id) {
        this.fbid = fbid;
        this.set = set;
        this.referrer_profile_id = referrer_profile_id;
    }

    /**
     * This form stores only fbid, leaving set and referrer_profile_id null.
     */
    public FullsizePhotoParams(String id) {
        this.fbid = id;
    }

    public String getFbid() {
        return fbid;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public String getSet() {
        return set;
    }

    public void setSet(String set) {
        this.set = set;
    }

    public String getReferrer_profile_id() {
        return referrer_profile_id;
    }

    public void setReferrer_profile_id(String referrer_profile_id) {
        this.referrer_profile_id = referrer_profile_id;
    }
}
