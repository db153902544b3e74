/*
 * Keeps the signed-in account in a static cache, loaded lazily from the account row whose status
 * is 1, and lets other DAOs read its user id and school id. Save, delete and deactivate write the
 * account table and then reset or replace the cache, so the next read reflects the change. Some of
 * them also clear the ProfileStore cache. When the stored account has no school id, the current
 * profile's school id is used instead.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.Profile;

import java.util.List;

public final class AccountDao extends EntityDao {

    /**
     * Shared cache of the active account. Null means the next getCurrentAccount call re-reads it
     * from the database, so every method here that writes accounts either nulls it or replaces it.
     */
    private static Account currentAccount;
    public static String defaultObjectId = "50c548106a62003e4c0000a0";

    public static Account getCurrentAccount() {
        // The query runs only while the cache is empty. If no account has status 1, the cache
        // stays null and every later call queries again.
        if (currentAccount == null) {
            QueryBuilder query = new QueryBuilder()
            .whereEquals("status", Integer.valueOf(1));
            currentAccount = queryOne(Account.class, query);
            if (currentAccount != null) {
                // A null or empty school id is filled from the current profile. Only the cached
                // object changes; nothing is written back to the table.
                if (currentAccount.schoolId == null || currentAccount.schoolId.length() <= 0) {
                    Profile profile = ProfileStore.getCurrentProfile();
                    if (profile != null) {
                        currentAccount.schoolId = profile.schoolId;
                    }
                }
            }
        }
        return currentAccount;
    }

    public static String getCurrentSchoolId() {
        Account account = getCurrentAccount();
        if (account == null) {
            return "";
        }

        // Only null is checked here, not the empty string. If the profile is also missing, null is
        // returned.
        if (account.schoolId == null) {
            Profile profile = ProfileStore.getCurrentProfile();
            if (profile != null) {
                account.schoolId = profile.schoolId;
            }
        }
        return account.schoolId;
    }

    public static String getCurrentUserId() {
        Account account = getCurrentAccount();
        // With no account this returns an empty string rather than null, so callers that bind it
        // as a query argument match rows whose account id is empty.
        return account == null ? "" : account.userid;
    }

    public static void clearCurrentAccount() {
        AccountDao.currentAccount = null;
        ProfileStore.clearCache();
    }

    public static void deactivateAllAccounts() {
        List<Account> accounts = queryAll(Account.class);
        for (Account account : accounts) {
            // Setting status to 0 on every row means the status = 1 query in getCurrentAccount
            // finds nothing until an account is saved as active again.
            account.status = 0;
            update(account);
        }
        AccountDao.currentAccount = null;
    }

    public static Account getAccountByUserId(String userid) {
        QueryBuilder query = new QueryBuilder().whereEquals("userid", userid);
        return queryOne(Account.class, query);
    }

    public static void deleteCurrentAccount() {
        // Read before the delete. With no current account this is an empty string, so the delete
        // targets rows whose userid is empty.
        String userid = getCurrentUserId();
        String where = "userid=?";
        String[] whereArgs = new String[] { String.valueOf(userid) };
        String sql = "delete from " + TableMapper.getTableName(Account.class) + " where " + where;
        XddApp.database.execSQL(sql, whereArgs);
        AccountDao.currentAccount = null;
    }

    public static void deleteAccount(String userid) {
        String where = "userid=?";
        String[] whereArgs = new String[] { String.valueOf(userid) };
        String sql = "delete from " + TableMapper.getTableName(Account.class) + " where " + where;
        XddApp.database.execSQL(sql, whereArgs);
    }

    public static List<Account> getAllAccounts() {
        return queryAll(Account.class);
    }

    public static void saveAccount(Account account) {
        // Upsert keyed by userid. Copying the stored identity makes update overwrite that row
        // instead of adding a duplicate.
        Account dbAcc = getAccountByUserId(account.userid);
        if (dbAcc == null) {
            insert(account);
        } else {
            account.identity = dbAcc.identity;
            update(account);
        }
        // The passed object becomes the cache directly, without a re-query, so its status is not
        // checked.
        AccountDao.currentAccount = account;
        ProfileStore.clearCache();
    }

    public static void saveAccountAndClearToken(Account account) {
        if (account != null) {
            Account dbAcc = getAccountByUserId(account.userid);
            // The token is blanked on both the insert and update paths. The cache is cleared
            // rather than set, so the next getCurrentAccount re-reads from the table. A null
            // account does nothing.
            String token = "";
            if (dbAcc == null) {
                account.token = token;
                insert(account);
            } else {
                account.identity = dbAcc.identity;
                account.token = token;
                update(account);
            }
            AccountDao.currentAccount = null;
            ProfileStore.clearCache();
        }
    }

}
