/*
 * Reuses the database of an existing AppContainer but reroutes search hits. Each ContentEntry is
 * turned into a SearchResultEntity tagged as a "MUV" row and stored by muvSearchDao instead of
 * postDao. The bulk insert loops over the single insert, so every hit takes the same conversion.
 */
package repository;

import com.normebex.app.db.AppDatabase;

import java.util.List;

import entities.ContentEntry;
import entity.SearchResultEntity;

/**
 * The app's data container for the Muv web search (MuvPostSearchWebWorker and the Muv search's web
 * view), which runs the Mub web search's code: the hits it stores go to the Muv search table, as
 * Muv posts.
 */
public class MuvSearchContainer extends AppContainer {

    public MuvSearchContainer(AppContainer app) {
        super((AppDatabase) app.database);
    }

    @Override
    public void insertEntries(List<ContentEntry> entries) {
        // Row ids from each insert are dropped.
        for (ContentEntry entry : entries) {
            insertEntry(entry);
        }
    }

    @Override
    public long insertEntry(ContentEntry entry) {
        // copyColumns fills the new row from the entry and returns it; the lines below set the
        // fields it leaves out.
        SearchResultEntity result = entry.copyColumns(new SearchResultEntity());
        result.postId = entry.postId;
        result.module = "MUV";
        result.bloggerUrl = entry.url;
        result.categories = entry.categories;
        result.tags = entry.tags;
        result.savedAt = entry.savedAt;
        // Answers the row id of the Muv search insert.
        return ((AppDatabase) database).muvSearchDao().insert(result);
    }
}
