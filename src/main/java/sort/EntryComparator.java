/*
 * Sorts feed entries by a rule picked by kind; only kind 2 orders them, and any other kind treats
 * all entries as equal.
 */
package sort;

import java.util.Comparator;

import entity.EntryColumns;

/**
 * Orders feed entries; kind says how: 2 puts the newest publication date first.
 */
public final class EntryComparator implements Comparator<EntryColumns> {
    public final int kind;

    public EntryComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(EntryColumns first, EntryColumns second) {
        switch (kind) {
            case 2:
                // Arguments are swapped for descending order, so a pubDate of 200 sorts before
                // 100; Long.compare avoids overflow from subtracting.
                return Long.compare(second.pubDate, first.pubDate);
            default:
                // Returning 0 keeps a stable sort's input order.
                return 0;
        }
    }
}
