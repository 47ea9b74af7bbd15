/*
 * Keeps an ordered playlist of child media sources, each wrapped in a MediaSourceInfo, and turns
 * it into one combined timeline whose window indices run across all children. addMediaSources and
 * removeMediaSourceRange edit the holders list, holdersById and each entry's firstWindowIndex.
 * buildTimeline then recomputes those offsets and wraps the list with the current shuffle order.
 * Once isPrepared is set, adding a child prepares its source and keeps the source, its refresh
 * caller and its event relay in deferredHolders; releasePeriod, releaseUnusedPeriods and
 * maybeReleaseMediaSource later disable or release them as periods go away. Each relay remaps a
 * child's events into list-wide window indices and posts them on the shared handler.
 */
package playback;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import analytics.EventCollector;
import analytics.PlayerId;
import common.SessionStateTask;
import common.TaskHandler;
import datasource.TransferObserver;
import drm.DrmEventListener;
import app.fragment.TaskRunnable;
import media.MediaTimeline;
import source.LoadData;
import source.LoadInfo;
import source.Period;
import source.ShuffleOrder;
import source.Source;
import source.SourceEventListener;
import source.WrappedPeriod;
import source.WrappedSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

public final class MediaSourceInfoList {
    /**
     * Maps each period by identity, not equals, to the child that created it; releasePeriod
     * removes entries here, and whether the map is empty decides between deferring and disabling
     * in addMediaSources and releasePeriod.
     */
    public final IdentityHashMap<Period, MediaSourceInfo> activeHolders;
    /**
     * For each prepared child, the source, caller and relay that prepareMediaSource registered;
     * maybeReleaseMediaSource removes the entry when it releases the source.
     */
    public final HashMap<MediaSourceInfo, MediaSourceHolder> deferredHolders;
    public final EventCollector eventDispatcher;
    public final TaskHandler handler;
    /**
     * Gates all source work: while false, adding a child only records it and removing one only
     * marks it, with no prepare or release.
     */
    public boolean isPrepared;
    /**
     * Passed to each child's prepare call; changing it affects only children prepared afterwards.
     */
    public TransferObserver mediaTransferListener;
    public final ListenerOwner listenerOwner;
    /**
     * Starts as a ShuffleOrder.Simple, is replaced by each non-empty addMediaSources call and is
     * handed to every timeline that buildTimeline makes.
     */
    public ShuffleOrder shuffleOrder;
    public final PlayerId playerId;
    /**
     * Child uid to MediaSourceInfo; add and remove keep it in step with holders.
     */
    public final HashMap holdersById;
    /**
     * Children in playlist order; once buildTimeline has run, each entry's firstWindowIndex is the
     * sum of the window counts before it.
     */
    public final ArrayList holders;
    /**
     * Children that addMediaSources put here while no period was active; releaseUnusedPeriods
     * disables those that have no periods and drops them from the set.
     */
    public final HashSet releasedHolders;

    public MediaSourceInfoList(final ListenerOwner listenerOwner, final EventCollector eventDispatcher, final TaskHandler handler, final PlayerId playerId) {
        this.playerId = playerId;
        this.listenerOwner = listenerOwner;
        this.shuffleOrder = new ShuffleOrder.Simple();
        this.activeHolders = new IdentityHashMap<Period, MediaSourceInfo>();
        this.holdersById = new HashMap();
        this.holders = new ArrayList();
        this.eventDispatcher = eventDispatcher;
        this.handler = handler;
        this.deferredHolders = new HashMap<MediaSourceInfo, MediaSourceHolder>();
        this.releasedHolders = new HashSet();
    }

    /**
     * Inserts the children starting at index and returns the rebuilt timeline; an empty list
     * changes nothing, not even the shuffle order. index must lie between 0 and the current size,
     * or ArrayList.add throws. Each child takes its offset from the entry before it, which for
     * later items in the same call is the child just inserted. For example, with A at offset 0
     * holding 2 windows and B at offset 2, inserting C with 1 window at index 1 gives C 0+2=2 and
     * shifts B to 3.
     */
    public final MediaTimeline addMediaSources(final int index, final List<MediaSourceInfo> list, final ShuffleOrder shuffleOrder) {
        if (list.isEmpty()) {
            return this.buildTimeline();
        }
        this.shuffleOrder = shuffleOrder;
        for (int position = index; position < list.size() + index; ++position) {
            final MediaSourceInfo info = list.get(position - index);
            final ArrayList holders = this.holders;
            if (position > 0) {
                final MediaSourceInfo mediaSourceInfo = (MediaSourceInfo) holders.get(position - 1);
                final int firstWindowIndex = mediaSourceInfo.firstWindowIndex;
                info.firstWindowIndex = mediaSourceInfo.mediaSource.timeline.getWindowCount() + firstWindowIndex;
                // Clears the removed flag and old period ids, so a re-added child starts with no
                // periods.
                info.isRemoved = false;
                info.mediaPeriods.clear();
            } else {
                info.firstWindowIndex = 0;
                info.isRemoved = false;
                info.mediaPeriods.clear();
            }
            final int windowCount = info.mediaSource.timeline.getWindowCount();
            // Every entry from position on moves right by this child's window count; this happens
            // before the insert, so the child itself is not shifted.
            for (int i = position; i < holders.size(); ++i) {
                ((MediaSourceInfo) holders.get(i)).firstWindowIndex += windowCount;
            }
            holders.add(position, info);
            this.holdersById.put(info.uid, info);
            // When prepared, the new source is prepared at once. With no active period the child
            // goes into releasedHolders, and the next releaseUnusedPeriods disables it if it still
            // has no periods; otherwise its source is disabled right away through the holder just
            // stored.
            if (this.isPrepared) {
                this.prepareMediaSource(info);
                if (this.activeHolders.isEmpty()) {
                    this.releasedHolders.add(info);
                } else {
                    final MediaSourceHolder mediaSourceHolder = this.deferredHolders.get(info);
                    if (mediaSourceHolder != null) {
                        mediaSourceHolder.source.disable(mediaSourceHolder.caller);
                    }
                }
            }
        }
        return this.buildTimeline();
    }

    /**
     * Recomputes every firstWindowIndex as a running sum of window counts, so the incremental
     * shifts made elsewhere are overwritten here; counts 2, 3, 1 give offsets 0, 2, 5. An empty
     * list yields MediaTimeline.EMPTY.
     */
    public final MediaTimeline buildTimeline() {
        final ArrayList holders = this.holders;
        if (holders.isEmpty()) {
            return MediaTimeline.EMPTY;
        }
        int firstWindowIndex = 0;
        for (int i = 0; i < holders.size(); ++i) {
            final MediaSourceInfo mediaSourceInfo = (MediaSourceInfo) holders.get(i);
            mediaSourceInfo.firstWindowIndex = firstWindowIndex;
            firstWindowIndex += mediaSourceInfo.mediaSource.timeline.getWindowCount();
        }
        return new CombinedTimeline(holders, this.shuffleOrder);
    }

    /**
     * Walks releasedHolders with its own iterator so entries can be dropped during the walk;
     * children that still have periods stay in the set for a later pass.
     */
    public final void releaseUnusedPeriods() {
        final Iterator<Object> iterator = this.releasedHolders.iterator();
        while (iterator.hasNext()) {
            final MediaSourceInfo key = (MediaSourceInfo) iterator.next();
            if (key.mediaPeriods.isEmpty()) {
                final MediaSourceHolder mediaSourceHolder = this.deferredHolders.get(key);
                if (mediaSourceHolder != null) {
                    mediaSourceHolder.source.disable(mediaSourceHolder.caller);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Releases a child's source only when the child has been removed from the playlist and holds
     * no periods. It then undoes what prepareMediaSource registered and drops the child from
     * releasedHolders; otherwise it does nothing, so it can be called again after each period
     * release.
     */
    public final void maybeReleaseMediaSource(final MediaSourceInfo key) {
        if (key.isRemoved && key.mediaPeriods.isEmpty()) {
            final MediaSourceHolder mediaSourceHolder = this.deferredHolders.remove(key);
            // Dereferences the holder, so a child with no deferredHolders entry fails here with a
            // NullPointerException.
            mediaSourceHolder.getClass();
            final Source.Caller caller = mediaSourceHolder.caller;
            final Source source = mediaSourceHolder.source;
            // The source is released through the same caller it was prepared with, and the relay
            // is then detached from both the event and the DRM listener lists.
            source.release(caller);
            final MediaSourceEventRelay eventListener = mediaSourceHolder.eventListener;
            source.removeEventListener(eventListener);
            source.removeDrmEventListener(eventListener);
            this.releasedHolders.remove(key);
        }
    }

    /**
     * Stores the holder before prepare is called, so the release and disable paths can look up the
     * source, caller and relay by this child; one fresh relay bound to this child receives both
     * load and DRM events.
     */
    public final void prepareMediaSource(final MediaSourceInfo mediaSourceInfo) {
        final WrappedSource mediaSource = mediaSourceInfo.mediaSource;
        final SourceRefreshListener caller = new SourceRefreshListener(this);
        final MediaSourceEventRelay eventListener = new MediaSourceEventRelay(mediaSourceInfo);
        this.deferredHolders.put(mediaSourceInfo, new MediaSourceHolder(mediaSource, caller, eventListener));
        // Listener handlers use the current thread's looper, or the main looper when there is none.
        final Looper looper = Looper.myLooper();
        final Looper eventLooper = looper == null ? Looper.getMainLooper() : looper;
        mediaSource.addEventListener(new Handler(eventLooper, null), eventListener);
        final Looper currentLooper = Looper.myLooper();
        final Looper drmLooper = currentLooper == null ? Looper.getMainLooper() : currentLooper;
        mediaSource.addDrmEventListener(new Handler(drmLooper, null), eventListener);
        // The shared mediaTransferListener and playerId are read at this moment.
        mediaSource.prepare(caller, this.mediaTransferListener, this.playerId);
    }

    /**
     * Ends one period: drops it from activeHolders, releases it in the child's source and removes
     * its id from that child's mediaPeriods. The period must be in activeHolders, or getClass()
     * throws a NullPointerException. releaseUnusedPeriods runs only when other periods remain
     * active, and the child's own source is released last if the child was already removed and now
     * has no periods.
     */
    public final void releasePeriod(final Period key) {
        final IdentityHashMap<Period, MediaSourceInfo> activeHolders = this.activeHolders;
        final MediaSourceInfo mediaSourceInfo = activeHolders.remove(key);
        mediaSourceInfo.getClass();
        mediaSourceInfo.mediaSource.releasePeriod(key);
        mediaSourceInfo.mediaPeriods.remove(((WrappedPeriod) key).id);
        if (!activeHolders.isEmpty()) {
            this.releaseUnusedPeriods();
        }
        this.maybeReleaseMediaSource(mediaSourceInfo);
    }

    /**
     * Removes children in [fromIndex, toIndex), going from the top index down so lower indices
     * stay valid while entries are taken out. With counts 2, 3, 1 at offsets 0, 2, 5, removing
     * index 1 shifts the last child by -3 to offset 2. Each removed child is marked isRemoved.
     * When prepared, its source is released at once only if it has no periods; otherwise
     * releasePeriod releases it after its last period goes.
     */
    public final void removeMediaSourceRange(final int fromIndex, final int toIndex) {
        for (int i = toIndex - 1; i >= fromIndex; --i) {
            final ArrayList holders = this.holders;
            final MediaSourceInfo mediaSourceInfo = (MediaSourceInfo) holders.remove(i);
            this.holdersById.remove(mediaSourceInfo.uid);
            final int windowShift = -mediaSourceInfo.mediaSource.timeline.getWindowCount();
            for (int j = i; j < holders.size(); ++j) {
                ((MediaSourceInfo) holders.get(j)).firstWindowIndex += windowShift;
            }
            mediaSourceInfo.isRemoved = true;
            if (this.isPrepared) {
                this.maybeReleaseMediaSource(mediaSourceInfo);
            }
        }
    }
    
    /**
     * Receives one child's load and DRM callbacks, rewrites each window index and period id into
     * list-wide terms through getWindowAndPeriodId, and posts a task with the result on the list's
     * handler. Events whose period this child does not track are dropped.
     */
    public final class MediaSourceEventRelay implements SourceEventListener, DrmEventListener
    {
        public final MediaSourceInfo holder;
        
        public MediaSourceEventRelay(final MediaSourceInfo holder) {
            this.holder = holder;
        }
        
        @Override
        public final void onDrmSessionAcquired(final int windowIndex, final Source.PeriodId periodId) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new DrmSessionAcquiredTask(this, 0, windowAndPeriodId));
            }
        }
        
        @Override
        public final void onDrmKeysRestored(final int windowIndex, final Source.PeriodId periodId) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new DrmKeysRestoredTask(this, 0, windowAndPeriodId));
            }
        }
        
        @Override
        public final void onLoadError(final int windowIndex, final Source.PeriodId periodId, final LoadInfo loadInfo, final LoadData loadData, final IOException ex, final boolean canceled) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new LoadErrorTask(this, windowAndPeriodId, loadInfo, loadData, ex, canceled));
            }
        }
        
        @Override
        public final void onLoadCompleted(final int windowIndex, final Source.PeriodId periodId, final LoadInfo loadInfo, final LoadData loadData) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new LoadCompletedTask(this, windowAndPeriodId, loadInfo, loadData, 0));
            }
        }
        
        @Override
        public final void onUpstreamDiscarded(final int windowIndex, final Source.PeriodId periodId, final LoadData loadData) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new UpstreamDiscardedTask(this, windowAndPeriodId, loadData, 0));
            }
        }
        
        @Override
        public final void onDrmKeysRemoved(final int windowIndex, final Source.PeriodId periodId) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new TaskRunnable(this, 2, windowAndPeriodId));
            }
        }
        
        @Override
        public final void onDrmSessionReleased(final int windowIndex, final Source.PeriodId periodId) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new PageLoadTask(this, 0, windowAndPeriodId));
            }
        }
        
        @Override
        public final void onLoadStarted(final int windowIndex, final Source.PeriodId periodId, final LoadInfo loadInfo, final LoadData loadData) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new LoadStartedTask(this, windowAndPeriodId, loadInfo, loadData, 0));
            }
        }
        
        @Override
        public final void onLoadCanceled(final int windowIndex, final Source.PeriodId periodId, final LoadInfo loadInfo, final LoadData loadData) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new LoadCanceledTask(this, windowAndPeriodId, loadInfo, loadData));
            }
        }

        // Maps a child period to the list-wide window index; null when the period is not tracked here.
        public final Pair<Integer, Source.PeriodId> getWindowAndPeriodId(final int windowIndex, final Source.PeriodId periodId) {
            final MediaSourceInfo holder = this.holder;
            Source.PeriodId resolvedId = null;
            // A null period id is allowed and passes through as null, so window-level events still
            // get a shifted index.
            if (periodId != null) {
                for (int i = 0; i < holder.mediaPeriods.size(); ++i) {
                    // Matches on windowSequence alone against the ids recorded in mediaPeriods,
                    // and the first match wins.
                    if (((Source.PeriodId) holder.mediaPeriods.get(i)).windowSequence == periodId.windowSequence) {
                        // The outgoing period uid pairs this child's uid with the child's own
                        // period uid, so equal period uids from different children stay distinct.
                        resolvedId = periodId.copyWithPeriodUid(Pair.create(holder.uid, periodId.periodUid));
                        break;
                    }
                }
                if (resolvedId == null) {
                    return null;
                }
            }
            // Shifts the child-local window index by this child's offset; window 1 of a child at
            // offset 5 becomes 6.
            return Pair.create(windowIndex + holder.firstWindowIndex, resolvedId);
        }
        
        @Override
        public final void onDownstreamFormatChanged(final int windowIndex, final Source.PeriodId periodId, final LoadData loadData) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new DownstreamFormatChangedTask(this, windowAndPeriodId, loadData, 0));
            }
        }
        
        @Override
        public final void onDrmSessionOpened(final int windowIndex, final Source.PeriodId periodId, final int state) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new SessionStateTask(this, windowAndPeriodId, state));
            }
        }
        
        @Override
        public final void onDrmSessionManagerError(final int windowIndex, final Source.PeriodId periodId, final Exception ex) {
            final Pair<Integer, Source.PeriodId> windowAndPeriodId = this.getWindowAndPeriodId(windowIndex, periodId);
            if (windowAndPeriodId != null) {
                MediaSourceInfoList.this.handler.post(new androidx.fragment.app.f_2(this, windowAndPeriodId, ex, 1));
            }
        }
        
        /**
         * DRM refresh events are not forwarded.
         */
        @Override
        public final void onDrmSessionRefreshed() {
        }
    }

    /**
     * Holds what maybeReleaseMediaSource needs to undo prepareMediaSource: the source, the caller
     * passed to prepare and the relay added as both listeners.
     */
    public static final class MediaSourceHolder {
        public final Source source;
        public final Source.Caller caller;
        public final MediaSourceEventRelay eventListener;

        public MediaSourceHolder(final WrappedSource source, final SourceRefreshListener caller, final MediaSourceEventRelay eventListener) {
            this.source = source;
            this.caller = caller;
            this.eventListener = eventListener;
        }
    }
    
    /**
     * Playlist entry for one child: its wrapped source, its offset in the combined window
     * numbering, whether it has left the playlist, and the period ids it currently has.
     */
    public static final class MediaSourceInfo implements PlaybackInfo {
        /**
         * Set from the previous entry on add, shifted on add and remove, and recomputed by
         * buildTimeline.
         */
        public int firstWindowIndex;
        public boolean isRemoved;
        public final WrappedSource mediaSource;
        /**
         * Holds Source.PeriodId values, which getWindowAndPeriodId reads; it is cleared on each
         * re-add and shrunk by releasePeriod.
         */
        public final ArrayList mediaPeriods;
        /**
         * A fresh Object compares by identity, so two entries never share a uid, even when they
         * wrap the same source.
         */
        public final Object uid;
        
        public MediaSourceInfo(final Source wrapped, final boolean useLazyPreparation) {
            this.mediaSource = new WrappedSource(wrapped, useLazyPreparation);
            this.mediaPeriods = new ArrayList<>();
            this.uid = new Object();
        }
        
        @Override
        public final Object getUid() {
            return this.uid;
        }
        
        @Override
        public final MediaTimeline getTimeline() {
            return this.mediaSource.timeline;
        }
    }

    public interface ListenerOwner {
    }
}
