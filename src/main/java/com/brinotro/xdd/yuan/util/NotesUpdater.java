/*
 * Drives note list refreshes for one local item store and publishes their outcome as broadcasts.
 * Each refresh method first takes the static updating flag, resolves its store through initStore
 * and hands a request with a callback to TaskRunner. The callback reports through notifyResult and
 * must then call finishUpdate, which flushes notifications queued in the meantime and clears the
 * flag. The static notify methods edit stores or announce single-note changes, and they queue
 * their notification while any refresh holds the flag. Each successful batch also widens a sorted
 * list of fetched id ranges.
 */
package com.brinotro.xdd.yuan.util;

import android.content.Context;
import android.content.Intent;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.FavoriteNoteRequest;
import com.brinotro.xdd.yuan.api.NoteBatchRequest;
import com.brinotro.xdd.yuan.api.NoteListRequest;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.cache.InterruptibleThread;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads note pages for one item store and broadcasts the results as NotesUpdaterNotification
 * objects under the "com.brinotro.xdd.yuan.notesupdater" action. Only one refresh runs at a time
 * across all instances, because the updating flag is static. In this file the updateFlags bits are
 * 1 added, 2 deleted, 4 updated and 8 replaced, OR-ed together per notification.
 */
public final class NotesUpdater
{
    /**
     * Log prefix, which the callbacks also use in their error lines.
     */
    public String tag;
    public String accountId;
    /**
     * Chooses the store in initStore: 0 to 5, 11 or 12. Any other value throws once a refresh
     * starts.
     */
    public int storeType;
    /**
     * Null until initStore runs inside the first refresh call. notifyResult reads it, so it relies
     * on a refresh having run on this instance first.
     */
    ItemStore noteStore;

    /**
     * Token put on every notification this instance builds. The static notifiers use nextId or -1
     * instead.
     */
    public int notificationId;
    public NotesUpdaterNotification.UpdateType updateType;
    private Context context;
    private List<PageRange> ranges;
    /**
     * Set to an empty list by LatestRefreshCallback on success. refreshMore scans it from the end,
     * refreshPageCount divides its size, and notifyResult searches it for combin-sorted stores.
     */
    public ArrayList<NoteStoreItem> items;

    /**
     * Shared counter behind nextId. It starts at 0, so the first token handed out is 1.
     */
    public static int lastId = 0;
    public static final Object idLock = new Object();

    /**
     * Increments and reads under idLock so concurrent constructors and static notifiers get
     * distinct tokens.
     */
    private static int nextId()
    {
        synchronized (idLock)
        {
            lastId++;
            return lastId;
        }
    }
    
    public NotesUpdater(Context context, String tag, String userId, int storeType) 
    {
        this.notificationId = nextId();
        this.context = context;
        this.ranges = new ArrayList<PageRange>();
        this.tag = tag;
        this.accountId = userId;
        this.storeType = storeType;
    }
    
    /**
     * Guards worker. cancelWorker takes it while already holding updateLock.
     */
    private final Object workerLock = new Object();
    public InterruptibleThread worker = null;
    /**
     * Guards the updating flag and the drain of the pending NotificationQueue; every queue add in
     * the static notifiers also happens under it.
     */
    public static final Object updateLock = new Object();
    /**
     * While true, the static notifiers queue instead of broadcasting, and the refresh methods do
     * nothing.
     */
    public static boolean updating = false;
    
    private void setUpdating(boolean lock)
    {
        // acquireUpdatingLock calls this while holding updateLock; the nested synchronized
        // re-enters the same monitor, which Java allows.
        synchronized (updateLock)
        {
            Logger.info(String.format(lock ? "%s - get updating lock" : "%s - release updating lock", tag));
            NotesUpdater.updating = lock;
        }
    }
    
    private boolean acquireUpdatingLock()
    {
        // The test and the set happen under one hold of updateLock, so two callers can't both see
        // false and both start a refresh. The method returns false while any instance is
        // refreshing.
        synchronized (updateLock)
        {
            if (NotesUpdater.updating)
                return false;
            setUpdating(true);
            return true;
        }
    }
    
    private void setWorkerThread(InterruptibleThread thread)
    {
        synchronized (workerLock)
        {
            // Recorded so cancelWorker can interrupt the running request.
            this.worker = thread;
        }
    }
    
    /**
     * Out parameter through which findRangeIndex reports an insert position on a miss.
     */
    private final class IndexHolder 
    {
        public int insertIndex;
    };
    
    /**
     * Inclusive span of leading ids and the wall-clock time it was last fetched. findRangeIndex
     * searches the list as if sorted by rangeStart.
     */
    private final class PageRange 
    {
        public long rangeStart;
        public long rangeEnd;
        public long fetchedAt;
    };
    
    // Binary search for the range containing key; on a miss the insert position is stored in holder
    private int findRangeIndex(long key, IndexHolder holder)
    {
        int i = 0;
        int j = this.ranges.size() - 1;
        while (i <= j) 
        {
            int m = (i + j) / 2;
            PageRange r = ranges.get(m);
            if (key < r.rangeStart)
            {
                j = m - 1;
            }
            else if (key <= r.rangeEnd)
            {
                return m;
            }
            else
            {
                i = m + 1;
            }
        }
        
        // On a miss, j + 1 is the slot after the last range starting below key. For ranges [10,20]
        // and [30,40] with key 25: m=0 gives 25>20, so i=1; m=1 gives 25<30, so j=0; insertIndex
        // is 1. On a hit, holder is left untouched.
        holder.insertIndex = j + 1;
        return -1;
    }
    
    private void insertRange(long rangeStart, long rangeEnd, int index)
    {
        // Out-of-bounds indexes add nothing and raise no error.
        if (index < 0 || index > this.ranges.size())
            return;
        PageRange range = new PageRange();
        range.rangeStart = rangeStart;
        range.rangeEnd = rangeEnd;
        // Each newly inserted range is stamped with the current time.
        range.fetchedAt = System.currentTimeMillis();
        this.ranges.add(index, range);
    }
    
    // Merges a fetched id range into the sorted list, trimming or dropping overlapped ranges
    private void addRange(long rangeStart, long rangeEnd)
    {
        if (ranges.size() == 0)
        {
            insertRange(rangeStart, rangeEnd, 0);
        }
        else
        {
            IndexHolder holderStart = new IndexHolder();
            IndexHolder holderEnd = new IndexHolder();
            int startIndex = findRangeIndex(rangeStart, holderStart);
            int endIndex = findRangeIndex(rangeEnd, holderEnd);
            // Both ends fall inside the same existing range, so nothing new is covered and only
            // the fetch time is refreshed.
            if (endIndex >= 0 && startIndex >= 0 && endIndex == startIndex)
            {
                PageRange range = ranges.get(startIndex);
                range.fetchedAt = System.currentTimeMillis(); // update the fetch time
            }
            else
            {
                // Start falls inside a range. If that range begins earlier, it is cut to end just
                // before rangeStart and the new range goes after it: [10,20] plus [15,30] leaves
                // [10,14] with [15,30] at index 1. If it begins exactly at rangeStart, it keeps
                // its slot and the loop below removes it.
                if (startIndex >= 0)
                {
                    PageRange range = ranges.get(startIndex);
                    holderStart.insertIndex = startIndex;
                    if (range.rangeStart != rangeStart)
                    {
                        range.rangeEnd = rangeStart - 1;
                        holderStart.insertIndex++;
                    }
                }
                // End falls inside a range. One ending exactly at rangeEnd is removed; otherwise
                // it is trimmed to start just after rangeEnd and stays at endIndex, just past the
                // new range.
                if (endIndex >= 0)
                {
                    PageRange range = ranges.get(endIndex);
                    holderEnd.insertIndex = endIndex;
                    if (range.rangeEnd == rangeEnd)
                    {
                        ranges.remove(endIndex);
                    }
                    else 
                    {
                        range.rangeStart = rangeEnd + 1;
                    }
                }
                
                // Removes every range between the two insert positions. Adding [5,50] over [10,20]
                // and [30,40] gives positions 0 and 2, so both are removed before [5,50] is
                // inserted at 0.
                while (holderEnd.insertIndex > holderStart.insertIndex)
                {
                    ranges.remove(holderEnd.insertIndex - 1);
                    holderEnd.insertIndex--;
                }
                insertRange(rangeStart, rangeEnd, holderStart.insertIndex);
            }
        }
    }
    
    private void initStore()
    {
        // Resolved once per instance; changing storeType later does not switch noteStore.
        if (null == noteStore)
        {
            switch (storeType)
            {
            case 0:
                noteStore = ItemStore.homeStore();
                break;
            case 1:
                noteStore = ItemStore.myStore();
                break;
            case 2:
                noteStore = ItemStore.privateStore();
                break;
            case 3: 
                noteStore = ItemStore.userStore(accountId);
                break;
            case 4:
                noteStore = ItemStore.demoStore();
                break;
            case 5: 
                noteStore = ItemStore.userPostStore(accountId);
                break;
            case 11: 
                noteStore = ItemStore.searchStore();
                break;
            case 12:
                noteStore = ItemStore.favoriteStore();
                break;
            default:
                throw new IllegalStateException();
            }
        }
    }
    
    private void updateRangeFromList(List<Map<String, String>> notes)
    {
        // Null or empty input leaves the ranges unchanged.
        if (null == notes || notes.size() == 0)
            return;
        
        // Sorts a copy, so the caller's list keeps its order.
        List<Map<String, String>> sortedIds = new ArrayList<Map<String,String>>(notes);
        Collections.sort(sortedIds, new CombinIdComparator(this));
        // The first and last combinIds in string order give the bounds, and parseLeadingId turns
        // each into the long stored in the range.
        long minId = NoteIdUtils.parseLeadingId(sortedIds.get(0).get("combinId"));
        long maxId = NoteIdUtils.parseLeadingId(sortedIds.get(sortedIds.size() - 1).get("combinId"));
        
        addRange(minId, maxId);
    }
    
    public final void notifyResult(int code, List<Map<String, String>> notes, Boolean canceled)
    {
           NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = code;
        notification.token = notificationId;
        notification.updateType = updateType;
        // The Boolean passed as canceled is what ends up in acknowledged.
        notification.acknowledged = canceled;
        notification.updateFlags = 0;
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();

        // Entries are classified only on success. A failed or empty result still broadcasts, with
        // no items and updateFlags 0.
        if (code == 0 && null != notes && notes.size() > 0)
        {
            for (Map<String, String> n : notes)
            {
                NotesUpdaterNotificationItem item = new NotesUpdaterNotificationItem();
                item.combinId = n.get("combinId");
                String oldCombinId = (String)n.get("oldCombinId");
                // An entry carrying oldCombinId is reported as replaced, whatever the store holds.
                if (null != oldCombinId)
                {
                    item.oldCombinId = oldCombinId;
                    item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_REPLACED;
                    notification.updateFlags |= 8;
                }
                else if (noteStore.isCombinSorted())
                {
                    int index = NoteIdUtils.binarySearchCombinId(item.combinId, true, items);
                    if (index == -1)
                    {
                        item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_ADDED;
                        notification.updateFlags |= 1;
                    } 
                    else 
                    {
                        item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_UPDATED;
                        notification.updateFlags |= 4;
                    }
                }
                else 
                {
                    if (!noteStore.containsItem(item.combinId))
                    {
                        item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_ADDED;
                        notification.updateFlags |= 1;
                    } 
                    else 
                    {
                        item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_UPDATED;
                        notification.updateFlags |= 4;
                    }
                }
                notification.items.add(item);
            }

            // The whole batch feeds the range list, replacements included.
            this.updateRangeFromList(notes);
        }
        
        // Sent at once regardless of the updating flag. The static notifiers queue instead.
        Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
        broadcastIntent.putExtra("notification", notification);
        Logger.info(notification.toString());
        context.sendBroadcast(broadcastIntent);
    }
    
    public final void notifyAdded(int code, List<Map<String, String>> notes, Boolean acknowledged)
    {
        NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = code;
        notification.token = notificationId;
        notification.updateType = updateType;
        notification.acknowledged = acknowledged;
        notification.updateFlags = 0;
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();

        // Every entry is reported as added without consulting the store, and flag bit 1 is set for
        // each.
        if (code == 0 && notes.size() > 0)
        {
            for (Map<String, String> n : notes)
            {
                NotesUpdaterNotificationItem item = new NotesUpdaterNotificationItem();
                item.combinId = n.get("combinId");
                item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_ADDED;
                notification.updateFlags |= 1;
                notification.items.add(item);
            }
            this.updateRangeFromList(notes);
        }

        Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
        broadcastIntent.putExtra("notification", notification);
        Logger.info(notification.toString());
        context.sendBroadcast(broadcastIntent);
    }
    
    public final void notifyUpdated(List<String> combinIds)
    {
        // Null or empty input sends nothing. Otherwise it sends one UPDATED item per combinId
        // under this instance's token, without checking the updating flag.
        if (null == combinIds || combinIds.size() == 0)
            return;
        
        NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = 0;
        notification.token = notificationId;
        notification.updateType = updateType;
        notification.acknowledged = false;
        notification.updateFlags = 4;
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();

        for (String id : combinIds)
        {
            NotesUpdaterNotificationItem item = new NotesUpdaterNotificationItem();
            item.combinId = id;
            item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_UPDATED;
            notification.items.add(item);
        }

        Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
        broadcastIntent.putExtra("notification", notification);
        Logger.info(notification.toString());
        context.sendBroadcast(broadcastIntent);
    }
    
    public final void refreshLatest()
    {
        // When another refresh holds the flag, the call returns silently and no notification is
        // sent.
        if (acquireUpdatingLock()) 
        {
            updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_LATEST;
            this.initStore();
            
            LatestRefreshCallback callback = new LatestRefreshCallback(this);
            // Both id bounds are 0 and no anchor combinId is given. LatestRefreshCallback then
            // rereads the recent items from the store.
            NoteListRequest request = new NoteListRequest(0, 0, storeType, accountId, null);
            InterruptibleThread t = TaskRunner.run(request, callback);
            setWorkerThread(t);
        }
    }
    
    public final void refreshFracture(String combinId)
    {
        // A null combinId returns before the flag is taken.
        if (null != combinId && acquireUpdatingLock()) 
        {
            updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_FRACTURE;
            this.initStore();
            
            // fromId comes from the nearest stored combinId before the anchor and toId from the
            // nearest one after it. Either stays 0 when the store has none on that side.
            long fromId = 0, toId = 0;
            String maxCombinId = noteStore.maxCombinIdBefore(combinId);
            if (null != maxCombinId)
            {
                fromId = NoteIdUtils.parseLeadingId(maxCombinId);
            }
            String minCombinId = noteStore.minCombinIdAfter(combinId);
            if (null != minCombinId)
            {
                toId = NoteIdUtils.parseLeadingId(minCombinId);
            }
            
            NoteListRequest request = new NoteListRequest(fromId, toId, storeType, accountId, combinId);
            // The callback keeps the request so it can broadcast the pages that request collected.
            FractureRefreshCallback callback = new FractureRefreshCallback(this, request);
            InterruptibleThread t = TaskRunner.run(request, callback);
            setWorkerThread(t);
        }
    }
    
    public final void refreshMore() 
    {
        if (acquireUpdatingLock()) 
        {
            Logger.info("GetMore - refreshMore...");
            updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_MORE;
            this.initStore();
            
            long lastId = 0;           
            String lastCombinId = null;
            if (items.size() > 0) 
            {
                // Scans from the end for the last item whose itemType is not 1. Its combinId
                // becomes the boundary below which older items are fetched.
                for (int i = (items.size() - 1); i >= 0; i--) 
                {
                    NoteStoreItem item = items.get(i);
                    if (item.itemType != 1)
                    {
                        lastCombinId = item.combinId;
                        lastId = NoteIdUtils.parseLeadingId(lastCombinId);
                        break;
                    }
                }
            }
            // No boundary was found, which also covers an empty list. Code 200 is broadcast with
            // no items, and the flag is released at once without any request.
            if (lastCombinId == null) 
            {
                this.notifyResult(200, null, false);
                
                this.finishUpdate();
            } 
            else 
            {
                 // The request is bounded above by the boundary's leading id. MoreRefreshCallback
                 // then queries the store for combin_ids below the boundary string.
                 NoteListRequest request = new NoteListRequest(0, lastId, storeType, accountId, null);
                 Logger.info(this.tag + " - Do refreshMore..");
                 MoreRefreshCallback callback = new MoreRefreshCallback(this, lastCombinId);
                 setWorkerThread(TaskRunner.run(request, callback));
            }
        }
    }

    public final void refreshPageCount()
    {
        if (acquireUpdatingLock()) 
        {
            // Reported to receivers as a LATEST update.
            updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_LATEST;
            this.initStore();
            InterruptibleThread t = null;
            // Integer division at 25 per page: 60 items gives page 2, and 24 gives page 0.
            int pageNumber = this.items.size() / 25;

            FavoriteRefreshCallback callback = new FavoriteRefreshCallback(this);
            FavoriteNoteRequest request = new FavoriteNoteRequest(pageNumber);
            t = TaskRunner.run(request, callback);
            setWorkerThread(t);
        }
    }
    
    public final void reviewNotes(List<String> noteIds) 
    {
        if (null == noteIds || noteIds.size() == 0)
            return;

        if (acquireUpdatingLock()) 
        {
            updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_REVIEW;
            
            Logger.info(this.tag + "% - Do updateNotes..");
            // Duplicate ids collapse in the set before the batch request is built.
            Set<String> set = new HashSet<String>(noteIds);
            NoteBatchRequest request = new NoteBatchRequest(set, false); 
            
            SyncResultCallback callback = new SyncResultCallback(this, request);
            this.setWorkerThread(TaskRunner.run(request, callback));
        }
    }
    
    public final void finishUpdate()
    {
        // Queued notifications are broadcast in queue order before the flag is cleared. Doing both
        // under updateLock means a static notifier either queues before the drain or sees the flag
        // cleared and sends directly, so nothing is left in the queue.
        NotificationQueue pendingNotifications = NotificationQueue.getInstance();
        
        synchronized (updateLock)
        {
            while (!pendingNotifications.isEmpty()) 
            {
                Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
                NotesUpdaterNotification notification = pendingNotifications.poll();
                broadcastIntent.putExtra("notification", notification);
                Logger.info(notification.toString());
                context.sendBroadcast(broadcastIntent);
            }
            
            updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_NONE;
            this.setUpdating(false);
        }
    }
    
    /**
     * Interrupts a running worker and drops the reference, but leaves updating set. The flag stays
     * set until finishUpdate runs: the worker is interrupted without the request that would keep
     * its callback, which calls finishUpdate, from running.
     */
    public final void cancelWorker()
    {
        synchronized (updateLock)
        {
            if (NotesUpdater.updating)
            {
                synchronized (workerLock)
                {
                    if (null != worker)
                    {
                        InterruptibleThread thread = worker;
                        // Threads that have already terminated are not interrupted; in either case
                        // the reference is cleared.
                        if (thread != null && thread.getState() != Thread.State.TERMINATED)
                        {
                            thread.forceInterrupt();
                        }
                        worker = null;
                    }
                }
            }
        }
    }
    
    public static void deleteNote(String combinId, Context context, Note note) 
    {
        // Removes the combinId from the home, my, private and search stores. It also removes it
        // from the sender's store when a note is given and from the current account's store when
        // one exists. It then announces the deletion, which is queued while a refresh runs.
        if (null == combinId)
            return;

        ItemStore store = ItemStore.homeStore();
        if (null != store)
        {
            store.removeId(combinId);
        }
        store = ItemStore.myStore();
        if (null != store)
        {
            store.removeId(combinId);
        }
        store = ItemStore.privateStore();
        if (null != store)
        {
            store.removeId(combinId);
        }
        if (null != note)
        {
            store = ItemStore.userStore(note.senderId);
            if (null != store)
            {
                store.removeId(combinId);
            }
        }
        Account account = AccountDao.getCurrentAccount();
        if (null != account)
        {
            store = ItemStore.userStore(account.userid);
            if (null != store)
            {
                store.removeId(combinId);
            }
        }
        store = ItemStore.searchStore();
        if (null != store)
        {
            store.removeId(combinId);
        }

        notifyDeleted(combinId, context);
    }

    public static void notifyDraftUpdated(Map<String, String> id, Context context)
    {
        if (null == id)
            return;

        String combinId = id.get("combinId");
        String oldCombinId = id.get("oldCombinId");
        // Both ids are required; if either is missing, nothing is sent.
        if (null == combinId || null == oldCombinId)
            return;

        NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = 0;
        // Takes a fresh token from the shared counter instead of an instance's own token.
        notification.token = nextId();
        notification.updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_DRAFT_UPDATED;
        notification.acknowledged = false;
        notification.updateFlags = 8;
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();

        NotesUpdaterNotificationItem item = new NotesUpdaterNotificationItem();
        item.combinId = combinId;
        item.oldCombinId = oldCombinId;
        item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_REPLACED;
        notification.items.add(item);

        // While a refresh holds the flag, the notification waits in NotificationQueue until
        // finishUpdate broadcasts it.
        synchronized (updateLock)
        {
            if (updating)
            {
                NotificationQueue pending = NotificationQueue.getInstance();
                pending.add(notification);
            } 
            else 
            {
                Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
                broadcastIntent.putExtra("notification", notification);
                Logger.info(notification.toString());
                context.sendBroadcast(broadcastIntent);
            }
        }
    }

    public static void notifyOnTop(Map<String, String> idPair, Context context)
    {
        String combinId = (String) idPair.get("combinId");
        String oldCombinId = (String) idPair.get("oldCombinId");
        // Both ids are required; if either is missing, no store changes and nothing is sent.
        if (null == combinId || null == oldCombinId)
            return;

        // Update stores
        String id = NoteIdUtils.extractSuffix(combinId);
        // The note id is the suffix of the new combinId. The note's xrep, isSecret and senderId
        // fields decide which stores get the new entry.
        Note note = NoteStore.findById(id);
        Map<String, String> pair = new HashMap<String, String>();
        pair.put("id", note.id);
        pair.put("combinId", combinId);
        try
        {
            // All store swaps share one transaction. It is committed only if every remove and
            // insert completes; an exception skips setTransactionSuccessful, so endTransaction
            // rolls everything back.
            XddApp.database.beginTransaction();
            // A note counts as a reply when xrep is non-null and non-empty.
            boolean isReply = null != note.xrep && note.xrep.length() > 0;

            // The home store is always updated; the others follow the reply and secret rules
            // below. Each store drops the old combinId and then inserts the pair with the value 2.
            ItemStore store = ItemStore.homeStore();
            store.removeId(oldCombinId);
            store.insertItem(pair, 2);

            if (!isReply)
            {
                store = ItemStore.myStore();
                store.removeId(oldCombinId);
                store.insertItem(pair, 2);
            }
            if (note.isSecret)
            {
                store = ItemStore.privateStore();
                store.removeId(oldCombinId);
                store.insertItem(pair, 2);
            }
            // Non-secret, non-reply notes go to the current user's store, while replies go to the
            // sender's store.
            if (!note.isSecret && !isReply)
            {
                store = ItemStore.userStore(AccountDao.getCurrentUserId());
                store.removeId(oldCombinId);
                store.insertItem(pair, 2);
            }
            if (isReply)
            {
                store = ItemStore.userStore(note.senderId);
                store.removeId(oldCombinId);
                store.insertItem(pair, 2);
            }

            XddApp.database.setTransactionSuccessful();
        }
        finally
        {
            XddApp.database.endTransaction();
        }

        NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = 0;
        notification.token = nextId();
        notification.updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_ON_TOP;
        notification.acknowledged = false;
        notification.updateFlags = 8;
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();

        NotesUpdaterNotificationItem item = new NotesUpdaterNotificationItem();
        item.combinId = combinId;
        item.oldCombinId = oldCombinId;
        item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_REPLACED;
        notification.items.add(item);

        synchronized (updateLock)
        {
            if (updating)
            {
                NotificationQueue pending = NotificationQueue.getInstance();
                pending.add(notification);
            } 
            else 
            {
                Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
                broadcastIntent.putExtra("notification", notification);
                Logger.info(notification.toString());
                context.sendBroadcast(broadcastIntent);
            }
        }
    }

    private static void notifyDeleted(String combinId, Context context)
    {
        if (null == combinId)
            return;

        NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = 0;
        // Uses token -1 instead of a counter value, as notifyNotesUpdated and notifySleepNoteAdded
        // also do.
        notification.token = -1;
        notification.updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_DELETED;
        notification.acknowledged = false;
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();
        notification.updateFlags = 2;

        NotesUpdaterNotificationItem item = new NotesUpdaterNotificationItem();
        item.combinId = combinId;
        item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_DELETED;
        notification.items.add(item);

        synchronized (updateLock)
        {
            if (updating) 
            {
                NotificationQueue pending = NotificationQueue.getInstance();
                pending.add(notification);
            }
            else
            {
                Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
                broadcastIntent.putExtra("notification", notification);
                Logger.info(notification.toString());
                context.sendBroadcast(broadcastIntent);
            }
        }
    }
    
    public static void notifyNoteDeleted(String combinId, Context context)
    {
        // Public entry to notifyDeleted that leaves every store untouched, unlike deleteNote.
        notifyDeleted(combinId, context);
    }
    
    private static void notifyNotesUpdated(List<String> combinIds, Context context)
    {
        // combinIds is not null-checked. Its only caller, notifyNoteUpdated, always passes a
        // one-element list.
        if (combinIds.size() == 0)
            return;
        
        NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = 0;
        notification.token = -1;
        notification.updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_NOTE_UPDATED;
        notification.acknowledged = false;
        notification.updateFlags = 4;
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();

        for (String id : combinIds)
        {
            NotesUpdaterNotificationItem item = new NotesUpdaterNotificationItem();
            item.combinId = id;
            item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_UPDATED;
            notification.items.add(item);
        }

        synchronized (updateLock)
        {
            if (updating) 
            {
                NotificationQueue pending = NotificationQueue.getInstance();
                pending.add(notification);
            }
            else
            {
                Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
                broadcastIntent.putExtra("notification", notification);
                Logger.info(notification.toString());
                context.sendBroadcast(broadcastIntent);
            }
        }
    }
    
    public static void notifyNoteUpdated(String combinId, Context context)
    {
        if (null == combinId)
            return;
        // Wraps the single id so it shares the list-based path, including queueing while a refresh
        // runs.
        List<String> combinIds = new ArrayList<String>();
        combinIds.add(combinId);
        notifyNotesUpdated(combinIds, context);
    }
    
    public static void notifySleepNoteAdded(String combinId, Context context)
    {
        // A null combinId sends nothing. Otherwise one ADDED item is sent with token -1, queued
        // while the updating flag is set.
        if (null == combinId)
            return;
        
        NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = 0;
        notification.token = -1;
        notification.updateType = NotesUpdaterNotification.UpdateType.UPDATE_TYPE_SLEEP_NOTE_ADDED;
        notification.acknowledged = false;
        notification.updateFlags = 1;
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();

        NotesUpdaterNotificationItem item = new NotesUpdaterNotificationItem();
        item.combinId = combinId;
        item.type = NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_ADDED;
        notification.items.add(item);

        synchronized (updateLock)
        {
            if (updating) 
            {
                NotificationQueue pending = NotificationQueue.getInstance();
                pending.add(notification);
            }
            else
            {
                Intent broadcastIntent = new Intent("com.brinotro.xdd.yuan.notesupdater");
                broadcastIntent.putExtra("notification", notification);
                Logger.info(notification.toString());
                context.sendBroadcast(broadcastIntent);
            }
        }
    }
}
