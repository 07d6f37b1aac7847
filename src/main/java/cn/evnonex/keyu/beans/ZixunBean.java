package cn.evnonex.keyu.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * An article of the feed, as the server sends it. It travels between screens as the "zixun"
 * extra, nested parts included.
 */
public class ZixunBean implements Parcelable {
    /** Row type of the refresh marker. */
    public static final int TYPE_REFRESH = 6;

    private int id;
    private String title;
    private List<String> tags;
    private int created_at;
    private String content;
    /** Row type 0..5: big picture, one picture, three pictures, big video, title only, small video. */
    private int view_type;
    private boolean refresh;
    private ExtraBean extra;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /** The row type: the refresh marker's own, else the type the server gave. */
    public int getViewType() {
        return refresh ? TYPE_REFRESH : view_type;
    }

    public static class ExtraBean {
        private AllBean _all;

        public AllBean get_all() {
            return _all;
        }

        public static class AllBean {
            private List<String> pics;
            private List<String> images;
            private String url;
            private String video_url;

            public List<String> getPics() {
                return pics;
            }

            public List<String> getImages() {
                return images;
            }

            public String getUrl() {
                return url;
            }

            public String getVideo_url() {
                return video_url;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ZixunBean> CREATOR = new Creator<ZixunBean>() {
        @Override
        public ZixunBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), ZixunBean.class);
        }

        @Override
        public ZixunBean[] newArray(int size) {
            return new ZixunBean[size];
        }
    };
}
