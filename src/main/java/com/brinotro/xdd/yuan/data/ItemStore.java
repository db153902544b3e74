/*
 * Keeps, per named store, an ordered list of combin ids in one item table and merges newly fetched
 * pages of ids into it. The static factories call openStore, which finds or creates the Store row
 * and fixes the storeId and item class that scope every later query; each factory then sets
 * combinSorted. replaceIds is the main entry: it sorts and dedupes a page, then, inside one
 * transaction, inserts, merges through mergeIds, or removes a range and reinserts, and may add a
 * fracture row. removeId, the min/max helpers and queryItems read or trim the same rows.
 */
package com.brinotro.xdd.yuan.data;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.AbstractUserSpecEntity;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.entity.Store;
import com.brinotro.xdd.yuan.entity.TopicStoreItem;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NoteIdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 针对ItemStore表的操作，参数全部为combinId，combinId由xddapi提供，一般由note_localid组合而成，本类不关心id的来源
 */
public final class ItemStore {

    /**
     * Row identity of the Store record; every select, count and delete here filters on store_id
     * with it, so two ItemStore objects opened with the same name share rows.
     */
    private long storeId;
    private String storeName;
    /**
     * Entity class that gets inserted; TableMapper maps it to the table name, so NoteStoreItem and
     * TopicStoreItem stores use the tables it assigns to each.
     */
    private Class<? extends AbstractStoreItem> itemClass;
    /**
     * Compared in replaceIds with the size of an incoming page; openStore sets it to 0 and a
     * non-empty page never has size 0, so no fracture row is inserted until setPageSize is called.
     */
    private int pageSize;
    /**
     * When true, ids are kept in combin_id order: replaceIds sorts and dedupes, insertFracture
     * writes, and listRecent and queryItems order by combin_id; when false they order by identity
     * and ids are stored as given.
     */
    private boolean combinSorted;
    
    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Looks up the Store by exact name and inserts a new ENUM_ST_NOTE store when none exists,
     * taking the identity the insert returns; if several rows share the name, the first returned
     * is used. combinSorted stays false here, so each factory sets it.
     */
    private static ItemStore openStore(String storeName) {
        ItemStore obj = new ItemStore();
        Store.StoreType type = Store.StoreType.ENUM_ST_NOTE;
        List<Store> stores = EntityDao.queryListDetailed(Store.class, false, "store_name=?", new String[]{storeName}, null, null, null, null);
        Store stor;
        if (stores.size() == 0) {
            Logger.debug("getStoreId, insert a new store");
            stor = new Store();
            stor.storeName = storeName;
            stor.type = type;
            stor.identity = EntityDao.insert(stor);
        } else {
            stor = stores.get(0);
        }
        obj.storeId = stor.identity;
        obj.itemClass = NoteStoreItem.class;
        
        obj.storeName = storeName;
        obj.pageSize = 0;
        
        return obj;
    }
     
    /**
     * Unlike the other factories, the name carries no buildAccountIdentity() part.
     */
    public static ItemStore demoStore () {
        ItemStore ret = openStore("Demo");
        ret.combinSorted = true;
        return ret;
    }
    
    public static ItemStore homeStore() {
        // The name is prefixed with buildAccountIdentity(), giving a separate store per value of
        // it; the other factories below follow the same pattern.
        ItemStore ret = openStore("home"+AbstractUserSpecEntity.buildAccountIdentity());
        ret.combinSorted = true;
        return ret;
    }
    
    public static ItemStore myStore() {
        ItemStore ret = openStore("my"+AbstractUserSpecEntity.buildAccountIdentity());
        ret.combinSorted = true;
        return ret;
    }
    
    public static ItemStore privateStore() {
        ItemStore ret = openStore("private"+AbstractUserSpecEntity.buildAccountIdentity());
        ret.combinSorted = true;
        return ret;
    }

    public static ItemStore userStore(String userId) {
        // The userId is appended after the account part, giving one store per user per account.
        ItemStore ret = openStore("user_" +AbstractUserSpecEntity.buildAccountIdentity()+ "_" + userId);
        ret.combinSorted = true;
        return ret;
    }
    
    public static ItemStore userPostStore(String userId) {
        ItemStore ret = openStore("user_post_" +AbstractUserSpecEntity.buildAccountIdentity()+ "_" + userId);
        ret.combinSorted = true;
        return ret;
    }
    
    public static ItemStore searchStore() {
        ItemStore ret = openStore("search_" +AbstractUserSpecEntity.buildAccountIdentity());
        ret.combinSorted = true;
        return ret;
    }
    
    public static ItemStore favoriteStore() {
        ItemStore ret = openStore("favorite_" +AbstractUserSpecEntity.buildAccountIdentity());
        // Kept unsorted: ids keep the order given, replaceIds skips sorting and fracture rows, and
        // lists order by identity.
        ret.combinSorted = false;
        return ret;
    }

    public static ItemStore forumStore(String forumId) {
        ItemStore store = openStore("forum_" +AbstractUserSpecEntity.buildAccountIdentity() + "_" + forumId);
        store.combinSorted = true;
        // Set after openStore, so forum items go to TopicStoreItem's table while the Store row is
        // created like the others.
        store.itemClass = TopicStoreItem.class;
        return store;
    }
    
    /**
     * Deletes the one row with this combin id in this store; returns false when nothing matched,
     * which removeId treats as failure inside its transaction.
     */
    private boolean removeItem(String combinId) {
        int ret = XddApp.database.delete(TableMapper.getTableName(itemClass),
                "store_id=? and combin_id=?",
                new String[] { String.valueOf(storeId), combinId });
        return (ret > 0);
    }
    
    public final boolean containsItem(String combinId) {
        int i = EntityDao.countMatching(itemClass, "store_id=? and combin_id=?",
                new String[] { String.valueOf(storeId), combinId });
        return (i > 0);
    }
    
    /**
     * Bounds are inclusive and rows with item_type 1 (see insertDraft) survive. maxId comes first
     * in the arguments, but minId is bound to >= and maxId to <=. Returns false when no row was
     * deleted.
     */
    private boolean removeRange(String maxId, String minId) {
        // 删除范围内的数据
        int ret = XddApp.database.delete(TableMapper.getTableName(itemClass),
                "store_id=? and combin_id>=? and combin_id<=? and item_type!=1",
                new String[] { String.valueOf(storeId), minId, maxId });

        return (ret > 0);
    }

    /**
     * Inserts the first total ids as non-fracture items, with extId taken from each id's suffix.
     * Stops at the first insert that returns 0 or throws and returns false; rows already inserted
     * are undone only if the caller's transaction rolls back, as replaceIds does on false.
     */
    private boolean insertIds(final List<String> ids, int total) {

        if (total > 0) {
            for (int i = 0; i < total; ++i) {
                try {
                    AbstractStoreItem item = itemClass.newInstance();
                    item.combinId = ids.get(i);
                    item.extId = NoteIdUtils.extractSuffix(item.combinId);
                    item.storeId = storeId;
                    item.isFractureItem = false;
                    long ret = EntityDao.insert(item);
                    if (ret == 0) {
                        return false;
                    }
                } catch (Exception e) {
                    Logger.error("insert error:" + e.getMessage());
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Same per-id insert as insertIds, but over the whole list and with no transaction of its own.
     */
    public final boolean insertAll(final List<String> ids) {
        AbstractStoreItem item;
        for (String tId : ids) {
            try {
                item = itemClass.newInstance();
                item.combinId = tId;
                item.extId = NoteIdUtils.extractSuffix(item.combinId);
                item.storeId = storeId;
                item.isFractureItem = false;
                long ret = EntityDao.insert(item);
                if (ret == 0) {
                    return false;
                }
            } catch (Exception e) {
                Logger.error("insert error:" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Expects ids in descending order (first is max, last is min) and merges them against the
     * stored rows in that range, which are also read in descending order.
     */
    private boolean mergeIds(List<String> ids) {
        String maxId = ids.get(0);
        String minId = ids.get(ids.size() - 1);

        List<? extends AbstractStoreItem> items = EntityDao.queryListDetailed(itemClass, false,
                "store_id=? and combin_id>=? and combin_id<=?", new String[] {
                String.valueOf(storeId),
                minId, maxId,
                }, null, null, "combin_id desc", null);

        // No stored row falls in the range, so every id is new.
        if (items.size() == 0) {
            return insertIds(ids, ids.size());
        }
        else {
            List<String> combined = new ArrayList<String>();
            int i = 0;
            int j = 0;
            // Two-pointer walk over two descending lists. Example: ids [e,c,a] against stored
            // [d,c,b]: e>d adds e; c<d skips d; c==c updates; a<b skips b and exhausts the stored
            // list, so a is added below, giving combined [e,a].
            while (true) {
                int cmp = ids.get(i).compareTo(items.get(j).combinId);

                if (cmp == 0) {
                    //更新
                    long ret = EntityDao.update(items.get(j));
                    if (ret == 0) {
                        return false;
                    }

                    i++;
                    j++;
                } else if (cmp > 0) {
                    //插入，i++
                    combined.add(ids.get(i));

                    i++;
                } else {
                    //db自增，j++，不跳出循环就说明db后面还有数据
                    j++;
                }

                // When ids run out first, the remaining stored rows are left as they are.
                if (i >= ids.size() || j >= items.size()) {
                    break;
                }
            }

            //如果db没了则插入ids后面全部数据
            if (i < ids.size() && j == items.size()) {
                while (i < ids.size()) {
                    combined.add(ids.get(i));
                    ++i;
                }
            }

            // Only ids not already stored are inserted, in descending order.
            if (combined.size() > 0) {
                if (!insertIds(combined, combined.size())) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Writes one fracture row just above begin. Nothing is written, and true is returned, when end
     * is not greater than begin or the store is unsorted.
     */
    private boolean insertFracture(String begin, String end) {

        if (end.compareTo(begin) <= 0) {
            return true;
        } else if (!combinSorted) {
            return true;
        }

        try {
            AbstractStoreItem item = itemClass.newInstance();
            // Parses begin from index 33 on as hex and adds one; a shorter begin or non-hex text
            // there throws, which is logged and gives false. Example: suffix "0000ff" gives 256,
            // formatted by %06x as "000100", so the new id is begin's first 33 characters plus
            // "000100".
            int val = Integer.valueOf(begin.substring(33), 16) + 1;
            item.combinId = String.format("%s%06x", begin.substring(0,33), val);
            item.extId = NoteIdUtils.extractSuffix(item.combinId);
            item.storeId = storeId;
            item.isFractureItem = true;
            long ret = EntityDao.insert(item);
            return (ret != 0);
        } catch (Exception e) {
            Logger.error("insert error:" + e.getMessage());
            return false;
        }

    }

    /**
     * MAX over every row of the store, drafts and fracture rows included; null when the store has
     * no rows, since MAX then yields SQL NULL. The cursor is closed in finally even when reading
     * throws.
     */
    private String maxCombinId() {
        String maxCombinId = null;
        
        Cursor cur = XddApp.database.rawQuery("SELECT MAX(combin_id) from " + TableMapper.getTableName(itemClass) + " WHERE store_id=?", new String[]{String.valueOf(storeId)});
        if (cur != null) {
            try {
                if (cur.moveToNext()) {
                    maxCombinId = cur.getString(0);
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                cur.close();
            }
        }
        
        return maxCombinId;
    }
    
    /**
     * Mirror of maxCombinId with MIN; replaceIds calls both only when countItems() is above 0, so
     * neither is null there.
     */
    private String minCombinId() {
        String minCombinId = null;
        
        Cursor cur = XddApp.database.rawQuery("SELECT MIN(combin_id) from " + TableMapper.getTableName(itemClass) + " WHERE store_id=?", new String[]{String.valueOf(storeId)});
        if (cur != null) {
            try {
                if (cur.moveToNext()) {
                    minCombinId = cur.getString(0);
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                cur.close();
            }
        }
        
        return minCombinId; 
    }
    
    /**
     * 是否按照combinId排序
     */
    public final boolean isCombinSorted() {
        return combinSorted;
    }
    
    /**
     * Counts all rows of this store, drafts and fracture rows included.
     */
    public final int countItems() {
        int ret = EntityDao.countMatching(itemClass, "store_id=?",
                new String[] { String.valueOf(storeId) });
        
        return ret;
    }
    
    /**
     * Largest combin id below the given one among item_type 0 rows only; null when there is none,
     * which removeId reads as being at the lower edge.
     */
    public final String maxCombinIdBefore(String combinId) {
        String maxCombinIdBefore = null;
        
        Cursor cur = XddApp.database.rawQuery("SELECT MAX(combin_id) from " + TableMapper.getTableName(itemClass) + " WHERE store_id=? and combin_id<? and item_type=0", new String[] {
                String.valueOf(storeId), combinId });
        if (cur != null) {
            try {
                if (cur.moveToNext()) {
                    maxCombinIdBefore = cur.getString(0);
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                cur.close();
            }
        }
        
        return maxCombinIdBefore;
    }

    /**
     * Smallest item_type 0 combin id above the given one; null at the upper edge.
     */
    public final String minCombinIdAfter(String combinId) {
        String minCombinIdAfter = null;
        
        Cursor cur = XddApp.database.rawQuery("SELECT MIN(combin_id) from " + TableMapper.getTableName(itemClass) + " WHERE store_id=? and combin_id>? and item_type=0", new String[] {
                String.valueOf(storeId), combinId });
        if (cur != null) {
            try {
                if (cur.moveToNext()) {
                    minCombinIdAfter = cur.getString(0);
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                cur.close();
            }
        }
        
        return minCombinIdAfter;
    }
    
    /**
     * 删除store中的所有数据
     */
    public final boolean clear() {
        // Returns false for an already empty store; clearStore runs the same delete without
        // reporting.
        int ret = XddApp.database.delete(TableMapper.getTableName(itemClass),
                "store_id=?",
                new String[] { String.valueOf(storeId) });
        return (ret > 0);
    }
    
    public final boolean clearNonDraft() {
        // Keeps item_type 1 rows, which insertDraft writes.
        int ret = XddApp.database.delete(TableMapper.getTableName(itemClass),
                "store_id=? and item_type!=1",
                new String[] { String.valueOf(storeId) });
        return (ret > 0);
    }
    
    public final boolean removeId(String combinId) {
        boolean ret = false;
        
        // Returns false when the id is not in this store. With neighbours on both sides it loads
        // the item_type 0 rows from the lower neighbour up to the upper one, so the window holds
        // up to three rows: the two neighbours and the id itself when it is type 0.
        if (containsItem(combinId)) {
            String nextId = minCombinIdAfter(combinId);
            String prevId = maxCombinIdBefore(combinId);

            if (nextId == null || prevId == null) {
                ret = removeItem(combinId);
            } else {
                // The ids are built into raw SQL for queryItems, so they are quoted with
                // sqlEscapeString.
                String conds = "combin_id>=" + DatabaseUtils.sqlEscapeString(prevId) + " and combin_id<="
                        + DatabaseUtils.sqlEscapeString(nextId) + " and item_type=0";

                List<? extends AbstractStoreItem> items = queryItems(conds, false, 3);

                // Fewer than two rows means the window lacks both neighbours, so only the id
                // itself is removed.
                if (items.size() > 1) {
                    AbstractStoreItem prev = items.get(0);
                    // Index 2 when the removed id sits in the middle of the window; index 1 when
                    // it is not type 0 and only the two neighbours came back.
                    AbstractStoreItem next = (items.size() == 3 ? items.get(2)
                            : items.get(1));

                    try {
                        XddApp.database.beginTransaction();

                        ret = true;
                        // If both window ends are fracture rows, the one at index 0 is removed
                        // too, so two markers do not end up adjacent once the row between them
                        // goes; both deletes commit or neither does.
                        if (prev.isFractureItem && next.isFractureItem) {
                            ret = removeItem(prev.combinId);
                        }
                        if (ret) {
                            ret = removeItem(combinId);
                        }
                        if (ret) {
                            XddApp.database.setTransactionSuccessful();
                        }
                    } finally {
                        XddApp.database.endTransaction();
                    }
                } else {
                    ret = removeItem(combinId);
                }
            }
        }

        return ret;
    }

    /*
     * 说明: 1.若store中有记录，则minCombinId一定存在 2.若store中有记录，则判断是否maxId小于storeMinId，
     * 如果满足，则替换新数据，如果不满足则找到maxcombinId before minId和 mincombinId after
     * maxId，然后删除新数据，新数据前后
     * 注: 可能出现问题的操作---至store中最大ID后刷新，同时store中其他数据还在更新
     */
    /**
     * 插入从服务端上请求的ids，如果ids运行时添加到本地，可以直接调用insertAll方法
     * 
     * @param orgIds 待插入的ids数据，如langid:15-note_id:227e19046d5e98186e0c-note_localid:d08ad4c453016377207d-note_version:6
     * @param anchor 锚点，作为插入起始点的余结点
     */
    public final boolean replaceIds(List<String> orgIds, final String anchor) {
        boolean ret = false;
        List<String> ids = null;

        // An empty page only drops the anchor row through removeId and reports success.
        if (orgIds.isEmpty()) {
            if (anchor != null) {
                removeId(anchor);
            }
            return true;
        } else if (!combinSorted) {
            ids = orgIds;
        } else {
            //按降序排序，且去重
            HashSet<String> x = new HashSet<String>(orgIds);
            ids = new ArrayList<String>(x);
            Collections.sort(ids, new ReverseStringComparator(this));
        }

        // For an unsorted store these are just the first and last ids as given.
        String newMaxId = ids.get(0);
        String newMinId = ids.get(ids.size() - 1);
        Logger.debug("StoreMgr preprocessIds maxId:" + newMaxId + " minId:" + newMinId);

        int count = countItems();
        Logger.debug("StoreMgr current total count : " + count);

        try {
            // Every branch below runs in one transaction that commits only when ret is true, so a
            // failed insert, merge or range delete leaves the store as it was.
            XddApp.database.beginTransaction();
            //前提是ids已经按降序排序
            //1.若store中有记录，则minCombinId一定存在
            if (count == 0)
            {
                // An empty store takes the page as it is; there is no stored data to leave a gap
                // against, so no fracture row.
                ret = insertIds(ids, ids.size());
            }
            else {
                //2.若store中有记录，则判断是否maxId小于storeMinId，如果满足，则替换新数据，如果不满足则找到maxcombinId before
                //  minId和mincombinId after maxId，然后删除新数据，新数据前后的无分界线前缀都插入断裂标志
                String storeMaxId = maxCombinId();
                String storeMinId = minCombinId();
                Logger.debug("StoreMgr storeMaxId:" + storeMaxId + " storeMinId:" + storeMinId);
                // The page reaches above everything stored, so it is merged in.
                if (newMaxId.compareTo(storeMaxId) > 0) {
                    ret = mergeIds(ids);
                    // If even the smallest new id is above the stored maximum and the page was
                    // full (orgIds.size(), counted before dedupe, equals pageSize), a fracture row
                    // goes just above storeMaxId. Example: with pageSize 20, a 20-id page that is
                    // all above storeMaxId adds one fracture row.
                    if (ret && newMinId.compareTo(storeMaxId) > 0 && orgIds.size() == this.pageSize) {
                        Logger.debug("StoreMgr insertFracture item.");
                        ret = insertFracture(storeMaxId, newMinId);
                    }
                }
                else if (newMinId.compareTo(storeMinId) < 0) {
                    // The page extends below everything stored, so it is merged in with no
                    // fracture row.
                    ret = mergeIds(ids);
                }
                else if (anchor != null) {
                    //取得anchor所属issue的id范围
                    String storeMaxIdBefore = minCombinIdAfter(anchor);
                    String storeMinIdAfter = maxCombinIdBefore(anchor);

                    // The removed range runs from the higher of newMaxId and the id above the
                    // anchor down to newMinId, or only down to the anchor when the id below the
                    // anchor is already smaller than newMinId.
                    String tmpMaxId = storeMaxIdBefore;
                    String tmpMinId = newMinId;
                    if (storeMaxIdBefore.compareTo(newMaxId) < 0) {
                        tmpMaxId = newMaxId;
                    }
                    // 锚点前的数据比新数据更小时，只删除到锚点为止
                    boolean rangeToAnchor = storeMinIdAfter.compareTo(newMinId) < 0;
                    if (rangeToAnchor) {
                        tmpMinId = anchor;
                    }
                    // Drafts in the range are kept; if the delete removes no row, ret is false,
                    // nothing is inserted and the transaction rolls back.
                    ret = removeRange(tmpMaxId, tmpMinId);
                    Logger.debug("StoreMgr removeIds newIds from " + tmpMaxId + " to " + tmpMinId + ", result:" + ret);
                    if (ret) {
                        ret = insertIds(ids, ids.size());
                        Logger.debug("StoreMgr insert newIds from 0 to " + ids.size() + ", result:" + ret);
                        // A fracture row goes just above the id below the anchor when the range
                        // stopped at the anchor and the page was full.
                        if (ret && orgIds.size() == this.pageSize && rangeToAnchor) {
                            Logger.debug("StoreMgr insertFracture item.");
                            ret = insertFracture(storeMinIdAfter, newMinId);
                        }
                    }

                }
                else {
                    // No anchor and the page lies within the stored range, so it is merged with no
                    // fracture row.
                    ret = mergeIds(ids);
                    Logger.debug("StoreMgr mergeIds result:" + ret);
                }
            }
            if (ret) {
                XddApp.database.setTransactionSuccessful();
            }
        } finally {
            XddApp.database.endTransaction();
        }

        return ret;
    }

    /**
     * 保存草稿格式为map，格式为{id:h-itemid,combinid:combinid}
     * @param item 
     */
    public final boolean insertDraft(Map<String, String> item) {
        // Draft rows get item_type 1, which removeRange and clearNonDraft keep and the neighbour
        // lookups skip; the map keys read are "combinId" and "id". Errors are logged and give
        // false.
        boolean ret = false;
        try {
            AbstractStoreItem storeItem = itemClass.newInstance();
            storeItem.combinId = item.get("combinId");
            storeItem.extId = item.get("id");
            storeItem.storeId = storeId;
            storeItem.isFractureItem = false;
            storeItem.itemType = 1;
            long ins = EntityDao.insert(storeItem);
            ret = ins != 0;
        } catch (Exception e) {
            Logger.error("insertDraft error:" + e.getMessage());
        }
        return ret;
    }
    
    /**
     * 单条数据存储，如果combinId字段在map中不存，则不赋值combinId
     * 
     * @param item key为id, combinId
     */
    public final boolean insertItem(Map<String, String> item, int type) {
        // Returns true without inserting when a row with this ext_id is already in the store, and
        // false when the map has no "id"; only ext_id is checked, not combin id.
        boolean ret = false;
        String id = item.get("id");
        if (id != null) {
            //先查一下是否存在
            int count = EntityDao.countMatching(itemClass,
                    "ext_id=? and store_id=?", new String[] { id, String.valueOf(storeId) });
            if (count > 0) {
                //item存在，不需要再添加
                ret = true;
            } else {
                try {
                    AbstractStoreItem storeItem = itemClass.newInstance();
                    String combinId = item.get("combinId");
                    // Without a combinId the field keeps the entity's default value.
                    if (combinId != null) {
                        storeItem.combinId = combinId;
                    }
                    storeItem.extId = item.get("id");
                    storeItem.storeId = storeId;
                    storeItem.isFractureItem = false;
                    storeItem.itemType = type;
                    long ins = EntityDao.insert(storeItem);
                    ret = ins != 0;
                } catch (Exception e) {
                    Logger.error("insertItem error:" + e.getMessage());
                }

            }
        }
        return ret;
    }
    
    /**
     * 列出store中最前面的25条数据
     */
    public final List<? extends AbstractStoreItem> listRecent() {
        // Unsorted stores list by ascending identity; at most 25 rows come back.
        String orderby = (combinSorted ? "combin_id desc"
                : "identity asc");
        return EntityDao.queryListDetailed(itemClass, false, 
                "store_id=?", 
                new String[] { String.valueOf(storeId) },
                null, null, orderby, "25");
    }

    /**
     * conds is appended as raw SQL after the store filter, so callers must escape values
     * themselves; asc picks the direction of combin_id or identity order, and a pagesize of 0 or
     * less means no LIMIT.
     */
    public final List<? extends AbstractStoreItem> queryItems(String conds, boolean asc, int pagesize) {
        StringBuilder sql = new StringBuilder();
        
        sql.append("SELECT * FROM ").append(TableMapper.getTableName(itemClass)).append(" WHERE store_id=")
                .append(String.valueOf(storeId));
        
        if (conds != null) {
            sql.append(" and ").append(conds);
        }
        
        if (combinSorted) {
            if (asc) {
                sql.append(" ORDER BY combin_id asc");
            } else {
                sql.append(" ORDER BY combin_id desc");
            }
        } else {
            if (asc) {
                sql.append(" ORDER BY identity asc");
            } else {
                sql.append(" ORDER BY identity desc");
            }
        }
        
        if (pagesize > 0) {
            sql.append(" LIMIT ").append(pagesize);
        }
        
        return EntityDao.rawQueryList(itemClass, sql.toString());
    }
    
    /**
     * Same delete as clear(), with the row count dropped.
     */
    public final void clearStore() {
        XddApp.database.delete(TableMapper
                .getTableName(itemClass), "store_id=?",
                new String[]{String.valueOf(storeId)});
    }
}
