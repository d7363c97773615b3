/*
 * Describes a video by id, with optional source links, an audio link, thumbnail, duration, title,
 * view count and publisher, all kept as strings. Each of the four constructors fills a different
 * subset and leaves the rest null for setters to complete. The static labels name the quality
 * choices: SD and HD, each with or without a rate limit, and fixed heights from 240p to 1080p.
 */
package downloader.api_archigenie_download.models;

public class VideoDetailsData {
    private String id;
    private String videoUrl;
    private String thumbnail;
    private String duration;
    private String src;
    private String hd_src;

    private String audio_src;
    private String title;
    private String views;
    private String publisher;
    /**
     * These labels are plain strings with no link to the src or hd_src fields inside this class.
     */
    public static final String SD_QUALITY = "SD";
    public static final String SD_QUALITY_NO_LIMIT = "SD no rate limit";

    public static final String HD_QUALITY = "HD";
    public static final String HD_QUALITY_NO_LIMIT = "HD no rate limit";
    public static final String QUALITY_240 = "240p";
    public static final String QUALITY_360 = "360p";
    public static final String QUALITY_480 = "480p";
    public static final String QUALITY_720 = "720p";
    public static final String QUALITY_1080 = "1080p";

    /**
     * Here id comes last, after src, hd_src and audio_src, while every other constructor takes id
     * first.
     */
    public VideoDetailsData(String src, String hd_src, String audio_src, String id) {
        this.src = src;
        this.hd_src = hd_src;
        this.audio_src = audio_src;
        this.id = id;
    }

    /**
     * Views and duration are stored as the given text, and nothing here parses them as numbers.
     */
    public VideoDetailsData(String id, String title, String views, String thumbnail, String duration, String publisher) {
        this.id = id;
        this.title = title;
        this.views = views;
        this.thumbnail = thumbnail;
        this.duration = duration;
        this.publisher = publisher;
    }

    /**
     * Sets only id and videoUrl, so the source links, thumbnail and the other text fields stay
     * null.
     */
    public VideoDetailsData(String id, String videoUrl) {
        this.id = id;
        this.videoUrl = videoUrl;
    }

    /**
     * Takes id, thumbnail and duration in that order. Every parameter is a String, so swapping two
     * of them still compiles.
     */
    public VideoDetailsData(String id, String thumbnail, String duration) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.duration = duration;
    }

    public String getHd_src() {
        return hd_src;
    }

    public void setHd_src(String hd_src) {
        this.hd_src = hd_src;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Lists the two source links, thumbnail, id and duration, but leaves out audio_src, title,
        // views, publisher and videoUrl.
        return "VideoDetailsData{" +
                ", hd_src='" + hd_src + '\'' +
                ", src='" + src + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", id='" + id + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAudio_src() {
        return audio_src;
    }

    public void setAudio_src(String audio_src) {
        this.audio_src = audio_src;
    }
}
