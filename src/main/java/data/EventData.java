package data;

/** One event of {@link dataevent.DataEvents}: a type and its payload. */
public final class EventData {
    public final int type;
    public final Object payload;

    public EventData(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
