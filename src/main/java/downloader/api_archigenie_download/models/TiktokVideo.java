/*
 * Carries one video's id, its music and author objects, view statistics, media links and caption,
 * along with the path, name and size it was saved under. Most values arrive through the
 * ten-argument constructor or the setters. Callers assign path, nameDownloaded and size directly
 * as public fields. toString lists every field and nests the music and author objects' own
 * toString output.
 */
package downloader.api_archigenie_download.models;

public class TiktokVideo {
    private String tiktokId;
    private TiktokMusic music;
    private TiktokUser author;
    /**
     * Counts are long here, while TiktokVideoDetail keeps its counts as int.
     */
    private long commentCount;
    private long playCount;
    private long likeCount;
    /**
     * Duration is set only through the constructor and has no getter, so toString is the only
     * place it is exposed.
     */
    private int duration;
    private String watermarkedFile;
    private String cover;
    private String text;
    public String path;
    public String nameDownloaded;
    public float size;

    /**
     * The parameter order puts duration before the three counts, unlike the field order. Music and
     * author are kept as the references passed in, so later changes to those objects show through
     * this video.
     */
    public TiktokVideo(String tiktokId, TiktokMusic music, TiktokUser author, int duration, long commentCount, long playCount, long likeCount, String watermarkedFile, String cover, String text) {
        this.tiktokId = tiktokId;
        this.music = music;
        this.author = author;
        this.duration = duration;
        this.commentCount = commentCount;
        this.playCount = playCount;
        this.likeCount = likeCount;
        this.watermarkedFile = watermarkedFile;
        this.cover = cover;
        this.text = text;
    }

    /**
     * Leaves every field at its default: null for objects and zero for numbers.
     */
    public TiktokVideo() {
    }

    public String getTiktokId() {
        return tiktokId;
    }

    public void setTiktokId(String tiktokId) {
        this.tiktokId = tiktokId;
    }

    public TiktokMusic getMusic() {
        return music;
    }

    public void setMusic(TiktokMusic music) {
        this.music = music;
    }

    public TiktokUser getAuthor() {
        return author;
    }

    public void setAuthor(TiktokUser author) {
        this.author = author;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public String getWatermarkedFile() {
        return watermarkedFile;
    }

    public void setWatermarkedFile(String watermarkedFile) {
        this.watermarkedFile = watermarkedFile;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public String toString() {
        return "TiktokVideo{" +
                "tiktokId='" + tiktokId + '\'' +
                ", music=" + music +
                ", author=" + author +
                ", duration=" + duration +
                ", commentCount=" + commentCount +
                ", playCount=" + playCount +
                ", likeCount=" + likeCount +
                ", watermarkedFile='" + watermarkedFile + '\'' +
                ", cover='" + cover + '\'' +
                ", text='" + text + '\'' +
                ", path='" + path + '\'' +
                ", nameDownloaded='" + nameDownloaded + '\'' +
                ", size=" + size +
                '}';
    }
}
