/*
 * Holds a video's details in two groups. Public fields such as author, counts, sizes and the
 * watermark and no-watermark links are set directly or through setters. Private fields name,
 * contentUrl, creator, thumb, suid and message are set by the two constructors and the accessors.
 * There is no no-argument constructor, so every instance starts from a name, a content url and a
 * creator. toString reports the author, counts, duration, music, id, vid_size and both links, but
 * not the private fields.
 */
package downloader.api_archigenie_download.models;

public class TiktokVideoDetail {
    public String nameDownloaded;
    public String path;
    /**
     * size is a float and vid_size is a long. They are separate fields, and neither is derived
     * from the other here.
     */
    public float size;
    public TiktokUser author;
    /**
     * Counts are int here, so values above 2,147,483,647 do not fit, while TiktokVideo holds the
     * same counts as long.
     */
    public int comment_count;
    public int duration;
    public TiktokMusic music;
    public int play_count;
    public String tiktok_id;
    public long vid_size;
    public String watermark;
    public String no_watermark;
    public String dynamic_thumb;
    private String name;
    private String contentUrl;
    private String creator;
    private String thumb;
    /**
     * suid has no accessor under its own name; getUser_id and setUser_id read and write it.
     */
    private String suid;
    private String message;

    public TiktokUser getAuthor() {
        return author;
    }

    public void setAuthor(TiktokUser author) {
        this.author = author;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public TiktokMusic getMusic() {
        return music;
    }

    public void setMusic(TiktokMusic music) {
        this.music = music;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public String getTiktok_id() {
        return tiktok_id;
    }

    public void setTiktok_id(String tiktok_id) {
        this.tiktok_id = tiktok_id;
    }

    public long getVid_size() {
        return vid_size;
    }

    public void setVid_size(long vid_size) {
        this.vid_size = vid_size;
    }

    public String getNo_watermark() {
        return no_watermark;
    }

    public void setNo_watermark(String no_watermark) {
        this.no_watermark = no_watermark;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    /**
     * Fields other than name, contentUrl and creator keep their defaults: null references and zero
     * numbers.
     */
    public TiktokVideoDetail(String name, String contentUrl, String creator) {
        this.name = name;
        this.contentUrl = contentUrl;
        this.creator = creator;
    }

    /**
     * Same as the three-argument form, with thumb set as well.
     */
    public TiktokVideoDetail(String name, String contentUrl, String creator, String thumb) {
        this.name = name;
        this.contentUrl = contentUrl;
        this.creator = creator;
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUser_id() {
        return suid;
    }

    public void setUser_id(String user_id) {
        this.suid = user_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // A null author or music prints as an empty string rather than null, while a null string
        // field prints as null through concatenation.
        return "TiktokVideoDetail{" +
                "author=" + (author != null ? author.toString() : "") +
                ", comment_count=" + comment_count +
                ", duration=" + duration +
                ", music=" + (music != null ? music.toString() : "") +
                ", play_count=" + play_count +
                ", tiktok_id='" + tiktok_id + '\'' +
                ", vid_size=" + vid_size +
                ", watermark='" + watermark + '\'' +
                ", no_watermark='" + no_watermark + '\'' +
                '}';
    }
}
