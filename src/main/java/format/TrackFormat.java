package format;

/** The format of a media track a session is acquired for: its MIME type and DRM scheme. */
public final class TrackFormat {
    public final String mimeType;
    public final String drmScheme;

    public TrackFormat(String mimeType, String drmScheme) {
        this.mimeType = mimeType;
        this.drmScheme = drmScheme;
    }
}
