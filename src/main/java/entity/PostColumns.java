package entity;

/**
 * The columns that every stored module post shares: what BundleConverter puts in a post bundle.
 * Each post table adds its own key and link columns.
 */
public class PostColumns {
    public String module;
    public String modulePlayer;
    public String title;
    public String date;
    public long dateMillis;
    public String content;
    public String format;
    public String duration;
    public String poster;
    public String thumb;
    public String thumbFull;
    public String streamData;
    public String badge1;
    public String badge2;
    public String badge3;
}
