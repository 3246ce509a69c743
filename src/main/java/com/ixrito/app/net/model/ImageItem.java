/*
 * Models one feed entry, which may be an image, GIF or video post or an advertisement, together
 * with its comments, and maps it to a database table through ORMLite using LOLDaoImpl. The nested
 * Comment and CommentLike types map to their own tables with their own DAO classes. Only fields
 * marked @DatabaseField become columns; the rest live in memory and travel with Java
 * serialization. Fields marked transient, such as the MoPub native ad, are dropped on
 * serialization. Equality and hashing rest on the server id plus the url, not on the generated row
 * key.
 */
package com.ixrito.app.net.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixrito.app.model.dao.CommentDaoImpl;
import com.ixrito.app.model.dao.CommentLikeDaoImpl;
import com.ixrito.app.model.dao.LOLDaoImpl;
import com.mopub.nativeads.NativeResponse;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite reads daoClass to decide which DAO implementation DaoManager builds for this table, so
 * queries against ImageItem rows go through LOLDaoImpl.
 */
@DatabaseTable(daoClass = LOLDaoImpl.class)
public class ImageItem implements Serializable {
    private Integer watermark;
    private String callToAction;
    private String commentsAllowed;
    private boolean advertisement;
    private String thumb_w;
    private String thumb_h;
    private String color;

    @DatabaseTable(daoClass = CommentLikeDaoImpl.class)
    public static class CommentLike implements Serializable {
        /**
         * Generated primary key: ORMLite fills it in when the row is created, so new likes should
         * leave it null.
         */
        @DatabaseField(columnName = ID_COMMENT_FIELD_INTERNAL, generatedId = true)
        private Integer _id;
        @DatabaseField(columnName = ID_COMMENT_PID)
        private String pid;
        @DatabaseField(columnName = ID_COMMENT_TIMESTAMP)
        private Long timestamp;
        /**
         * This field is not a column, so every like reloaded from the database has the default
         * value 1 (ACCOUNT_TYPE_GOOGLE) whatever was set before saving.
         */
        private Integer accountType = ACCOUNT_TYPE_GOOGLE;

        @DatabaseField(columnName = ID_COMMENT_REPORT)
        private Boolean report;
        @DatabaseField(columnName = ID_COMMENT_LIKE)
        private Boolean like;
        @DatabaseField(columnName = ID_COMMENT_UID)
        private String uid;
        @DatabaseField(columnName = ID_COMMENT_CID)
        private String cid;

        @Override
        public String toString() {
            return "CommentLike{" +
                    "accountType=" + accountType +
                    ", timestamp=" + timestamp +
                    ", report=" + report +
                    ", like=" + like +
                    ", pid='" + pid + '\'' +
                    ", uid='" + uid + '\'' +
                    ", cid='" + cid + '\'' +
                    ", _id=" + _id +
                    '}';
        }

        public static final String ID_COMMENT_FIELD_INTERNAL = "_id";

        public CommentLike() {

        }

        public Integer get_id() {
            return _id;
        }

        public void set_id(Integer _id) {
            this._id = _id;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        public Integer getAccountType() {
            return accountType;
        }

        public void setAccountType(Integer accountType) {
            this.accountType = accountType;
        }

        public static final String ID_COMMENT_PID = "pid";
        public static final String ID_COMMENT_TIMESTAMP = "timestamp";
        public static final String ID_COMMENT_UID = "uid";
        public static final String ID_COMMENT_REPORT = "report";
        public static final String ID_COMMENT_LIKE = "like";
        public static final String ID_COMMENT_CID = "cid";

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public Boolean getLike() {
            return like;
        }

        public void setLike(Boolean like) {
            this.like = like;
        }

        public Boolean getReport() {
            return report;
        }

        public void setReport(Boolean report) {
            this.report = report;
        }
    }

    @DatabaseTable(daoClass = CommentDaoImpl.class)
    public static class Comment implements Serializable {
        private String text;
        private String name;
        @DatabaseField(columnName = ID_COMMENT_TIMESTAMP)
        private String timestamp;
        /**
         * cid is unique, so the database rejects a second comment row with the same cid, while the
         * row key itself comes from _id.
         */
        @DatabaseField(canBeNull = true, columnName = ID_COMMENT_FIELD, unique = true)
        private String cid;
        @DatabaseField(columnName = ID_COMMENT_PID)
        private String pid;
        @DatabaseField(columnName = ID_COMMENT_UID)
        private String uid;
        private Integer likes;
        private String pictureUrl;
        /**
         * Unlike CommentLike, whose key column is "_id", this table names its generated key column
         * "id", as ID_COMMENT_FIELD_INTERNAL shows.
         */
        @DatabaseField(columnName = ID_COMMENT_FIELD_INTERNAL, generatedId = true)
        private Integer _id;
        private Integer accountType = ACCOUNT_TYPE_GOOGLE;

        public Integer getFlag() {
            return flag;
        }

        public void setFlag(Integer flag) {
            this.flag = flag;
        }

        private Integer flag;

        public Comment() {

        }

        /**
         * _id stays null so ORMLite generates it on insert, and accountType keeps its default of
         * ACCOUNT_TYPE_GOOGLE.
         */
        public Comment(String cid, Integer numLikes, String name, String text, String uidFrom,
                       String timestamp, String pictureUrl, String pid) {
            this.cid = cid;
            this.likes = numLikes;
            this.name = name;
            this.text = text;
            this.uid = uidFrom;
            this.timestamp = timestamp;
            this.pictureUrl = pictureUrl;
            this.pid = pid;
        }

        public static final String ID_COMMENT_FIELD = "cid";
        public static final String ID_COMMENT_UID = "uid";
        public static final String ID_COMMENT_PID = "pid";
        public static final String ID_COMMENT_TIMESTAMP = "timestamp";
        public static final String ID_COMMENT_FIELD_INTERNAL = "id";

        public Integer get_id() {
            return _id;
        }

        public void set_id(Integer _id) {
            this._id = _id;
        }

        public Integer getAccountType() {
            return accountType;
        }

        public void setAccountType(Integer accountType) {
            this.accountType = accountType;
        }


        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        /**
         * Timestamp.valueOf only accepts the JDBC form "yyyy-[m]m-[d]d hh:mm:ss[.f...]", read in
         * the local time zone, and throws IllegalArgumentException for anything else. A null
         * timestamp falls back to the current time, so a comment with no date sorts as brand new.
         */
        public long getLongFromTimeStamp() {
            if (timestamp != null) {
                return Timestamp.valueOf(timestamp).getTime();
            }
            return System.currentTimeMillis();
        }

        public String getTimestamp() {
            return this.timestamp;
        }

        public void setTimestamp(String timeUpdated) {
            this.timestamp = timeUpdated;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public Integer getLikes() {
            return likes;
        }

        public void setLikes(Integer likes) {
            this.likes = likes;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

    }

    /**
     * Starts as true and is separate from commentsAllowed: isCommentAllowed reads only
     * commentsAllowed and never looks at this flag.
     */
    private Boolean commentsEnabled = true;

    /**
     * A missing value counts as permission. For example, null gives true, "1" gives true, and "0",
     * "" or "yes" give false.
     */
    public boolean isCommentAllowed() {
        return (commentsAllowed == null || commentsAllowed.equalsIgnoreCase("1"));
    }

    public String getCommentsAllowed() {
        return commentsAllowed;
    }

    public void setCommentsAllowed(String commentsAllowed) {
        this.commentsAllowed = commentsAllowed;
    }

    public Boolean getCommentsEnabled() {
        return commentsEnabled;
    }

    public void setCommentsEnabled(Boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    /**
     * The list is created lazily. A null argument still creates an empty list but adds nothing, so
     * a later getComments returns an empty list rather than null.
     */
    public void addComment(Comment comment) {
        if (this.comments == null) {
            comments = new ArrayList<Comment>();
        }

        if (comment != null) {
            this.comments.add(comment);
        }
    }

    /**
     * Not a column: comments are stored in their own table, so this list is empty or null after
     * loading an ImageItem from the database.
     */
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getThumb_w() {
        return thumb_w;
    }

    public void setThumb_w(String thumb_w) {
        this.thumb_w = thumb_w;
    }

    public String getThumb_h() {
        return thumb_h;
    }

    public void setThumb_h(String thumb_h) {
        this.thumb_h = thumb_h;
    }

    public String getColor() {
        return color;
    }

    /**
     * Returns -1 when thumb_w is null or not a whole number, because the NumberFormatException is
     * swallowed. For example, "320" gives 320, while "320.5" and null both give -1. Callers should
     * treat values below zero as unknown.
     */
    public int getThumbWidth() {
        int width = -1;
        try {
            width = Integer.parseInt(thumb_w);
        } catch (Exception e) {
        }
        return width;
    }

    /**
     * Same parsing and -1 fallback as getThumbWidth, applied to thumb_h.
     */
    public int getThumbHeight() {
        int height = -1;
        try {
            height = Integer.parseInt(thumb_h);
        } catch (Exception e) {
        }
        return height;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        // Comment does not override toString, so each element of comments prints as the default
        // class-name-and-hash form.
        return "ImageItem{" +
                "_id=" + _id +
                ", id='" + id + '\'' +
                ", type=" + type +
                ", views=" + views +
                ", lols=" + lols +
                ", title='" + title + '\'' +
                ", msg='" + msg + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", url='" + url + '\'' +
                ", copyrighttext='" + copyrighttext + '\'' +
                ", watermark=" + watermark +
                ", callToAction='" + callToAction + '\'' +
                ", commentsAllowed='" + commentsAllowed + '\'' +
                ", advertisement=" + advertisement +
                ", thumb_w='" + thumb_w + '\'' +
                ", thumb_h='" + thumb_h + '\'' +
                ", color='" + color + '\'' +
                ", comments=" + comments +
                ", commentsEnabled=" + commentsEnabled +
                ", nativAd=" + nativAd +
                ", customObject=" + customObject +
                ", commentsChecked=" + commentsChecked +
                '}';
    }

    /**
     * Default for accountType in both Comment and CommentLike, which read it from this outer
     * class.
     */
    public static final Integer ACCOUNT_TYPE_GOOGLE = 1;


    /**
     * Only id and url decide equality, compared null-safely, so two items with the same id but
     * different urls differ. The generated _id, the title and the counters are ignored. The
     * getClass comparison also means a subclass instance never equals an ImageItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        if (id != null ? !id.equals(imageItem.id) : imageItem.id != null)
            return false;
        return !(url != null ? !url.equals(imageItem.url) : imageItem.url != null);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike. For example, with id null
        // the result is 31*0 + url.hashCode(), and with both fields null it is 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getCopyrighttext() {
        return copyrighttext;
    }

    public void setCopyrighttext(String copyrighttext) {
        this.copyrighttext = copyrighttext;
    }


    public static final String ID_URL = "url";
    public static final String ID_MSG = "msg";
    public static final String ID_TITLE = "title";
    public static final String ID_IMAGE_URL = "image";
    public static final String ID_THUMB_URL = "thumb";
    public static final String ID_VIEWS = "views";
    public static final String ID_FIELD = "id";
    public static final String ID_FIELD_INTERNAL = "_id";
    public static final String ID_LOLS = "lols";
    public static final String ID_TYPE = "type";
    public static final String ID_COPYRIGHT = "copyright";

    /**
     * Values stored in type; the advertisement constructor always uses TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_VIDEO = 2;

    public ImageItem() {

    }

    /**
     * The int id becomes its decimal string, for example 42 becomes "42", and the landing page is
     * kept in url. thumbUrl stays null, so getThumbUrl falls back to imageUrl, and views and lols
     * stay null.
     */
    public ImageItem(boolean _isAdvertisement, int id, String title, String imageUrl, String landingPage) {
        this.advertisement = _isAdvertisement;
        this.id = String.valueOf(id);
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = landingPage;
        this.type = TYPE_IMAGE;
    }

    /**
     * Used for regular posts: advertisement keeps its default of false, and url stays null, so
     * equality rests on id alone unless setUrl is called.
     */
    public ImageItem(String id, Integer type, Long views, Long lols, String title, String msg, String imageUrl, String thumbnailUrl) {
        this.id = id;
        this.type = type;
        this.views = views;
        this.lols = lols;
        this.title = title;
        this.msg = msg;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbnailUrl;
    }


    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The unique constraint stops the same server id from being stored twice, while _id is the
     * generated primary key.
     */
    @DatabaseField(columnName = ID_FIELD, unique = true)
    private String id;

    @DatabaseField(columnName = ID_FIELD_INTERNAL, generatedId = true)
    private Integer _id;

    @DatabaseField(columnName = ID_TYPE)
    private Integer type;

    @DatabaseField(columnName = ID_VIEWS)
    private Long views;

    @DatabaseField(columnName = ID_LOLS)
    private Long lols;

    public Long getViews() {
        return views;
    }

    public void setViews(Long views) {
        this.views = views;
    }

    public Long getLols() {
        return lols;
    }

    public void setLols(Long lols) {
        this.lols = lols;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @DatabaseField(columnName = ID_TITLE)
    private String title;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @DatabaseField(columnName = ID_MSG)
    private String msg;


    public void setThumbUrl(String thumbnailUrl) {
        this.thumbUrl = thumbnailUrl;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }


    @DatabaseField(columnName = ID_IMAGE_URL)
    private String imageUrl;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    @DatabaseField(columnName = ID_THUMB_URL)
    private String thumbUrl;

    public Integer getWatermark() {
        return watermark;
    }

    public void setWatermark(Integer watermark) {
        this.watermark = watermark;
    }


    /**
     * Falls back to imageUrl when no thumbnail is set; it returns null only if both URLs are null.
     */
    public String getThumbUrl() {
        return thumbUrl == null ? imageUrl : thumbUrl;
    }

    /**
     * The reverse fallback: when imageUrl is null, the thumbnail stands in for the full image.
     */
    public String getImageUrl() {
        return this.imageUrl == null ? thumbUrl : imageUrl;
    }


    @DatabaseField(columnName = ID_URL)
    private String url;
    @DatabaseField(columnName = ID_COPYRIGHT)
    private String copyrighttext;


    /**
     * An empty string counts as no message, just like null.
     */
    public boolean hasMessage() {
        return getMsg() != null && getMsg().length() > 0;
    }

    public boolean hasTitle() {
        return getTitle() != null && getTitle().length() > 0;
    }

    public boolean isAdvertisement() {
        return advertisement;
    }

    /**
     * transient, so an ImageItem passed through Java serialization arrives with no native ad and
     * it must be attached again.
     */
    private transient NativeResponse nativAd;

    public NativeResponse getNativAd() {
        return nativAd;
    }

    public void setNativAd(NativeResponse nativAd) {
        this.nativAd = nativAd;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * Also transient, so any object attached here is not carried through serialization.
     */
    private transient Object customObject;

    public Object getCustomObject() {
        return customObject;
    }

    public void setCustomObject(Object customObject) {
        this.customObject = customObject;
    }

    /**
     * transient, so it reads false again after deserialization.
     */
    private transient boolean commentsChecked;

    public boolean isCommentsChecked() {
        return commentsChecked;
    }

    public void setCommentsChecked(boolean commentsChecked) {
        this.commentsChecked = commentsChecked;
    }
}
