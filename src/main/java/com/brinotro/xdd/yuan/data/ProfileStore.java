/*
 * Keeps the current account's profile in a static cache that getCurrentProfile reloads whenever it
 * is flagged stale or is null. Writes end in insertProfile or saveAndSyncUser. saveAndSyncUser
 * also copies name, icon and cover onto the matching user row. Both drop the cache so the next
 * read queries again.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;

public final class ProfileStore extends EntityDao
{
    private static Profile cachedProfile;

    /**
     * Starts true so the first read queries the database; every writer sets it true again.
     */
    private static boolean cacheStale = true;

    public static Profile getCurrentProfile() {
        if (cacheStale || cachedProfile == null) {
            Account me = AccountDao.getCurrentAccount();
            if (me == null) {
                return null;
            }
            // A missing profile is cached as null with the flag cleared, yet the null check above
            // still retries on the next call.
            cachedProfile = queryOne(Profile.class, new QueryBuilder().whereEquals("id", me.userid));
            cacheStale = false;
        }
        return cachedProfile;
    }

    public static void update(Profile newProfile) {
        // Marking the cache stale first makes the next call reload the stored profile before
        // merging into it.
        cacheStale = true;
        Profile profile = getCurrentProfile();
        // When there is no current account getCurrentProfile also returns null, so that case
        // inserts newProfile too.
        if (profile == null) {
            insertProfile(newProfile);
        }
        else {
            // Text fields and birthDay are copied only when non-empty or non-null, so blanks keep
            // the stored value. lbs and the four notification flags always overwrite.
            if (newProfile.name != null && newProfile.name.length() > 0) {
                profile.name = newProfile.name;
            }
            profile.lbs = newProfile.lbs;
            if (newProfile.mobile != null && newProfile.mobile.length() > 0) {
                profile.mobile = newProfile.mobile;
            }
            if (newProfile.birthDay != null) {
                profile.birthDay = newProfile.birthDay;
            }
            if (newProfile.area != null && newProfile.area.length() != 0) {
                profile.area = newProfile.area;
            }
            if (newProfile.url != null && newProfile.url.length() != 0) {
                profile.url = newProfile.url;
            }
            if (newProfile.email != null && newProfile.email.length() != 0) {
                profile.email = newProfile.email;
            }
            if (newProfile.desc != null && newProfile.desc.length() != 0) {
                profile.desc = newProfile.desc;
            }
            profile.notificationComment = newProfile.notificationComment;
            profile.notificationEmotion = newProfile.notificationEmotion;
            profile.notificationChat = newProfile.notificationChat;
            profile.notificationYuan = newProfile.notificationYuan;
            saveAndSyncUser(profile);
        }
    }
    
    public static void updateIcon(String icon) {
        Profile profile = getCurrentProfile();
        if (profile != null) {
            profile.icon = icon;
            saveAndSyncUser(profile);
        }
    }

    public static void updateMobile(String mobile) {
        Profile profile = getCurrentProfile();
        if (profile != null) {
            profile.mobile = mobile;
            saveAndSyncUser(profile);
        }
    }

    public static void updateCover(String cover) {
        Profile profile = getCurrentProfile();
        if (profile != null) {
            profile.cover = cover;
            saveAndSyncUser(profile);
        }
    }

    public static void insertProfile(Profile profile) {
        EntityDao.insert(profile);
        cachedProfile = null;
        cacheStale = true;
    }
    
    public static void saveAndSyncUser(Profile profile) {
        EntityDao.update(profile);
        // When findUser returns a user for this profile id, its display fields are copied over and
        // written.
        User user = UserDao.findUser(profile.id, false);
        if (user != null) {
            user.name = profile.name;
            user.icon = profile.icon;
            user.cover = profile.cover;
            EntityDao.update(user);
        }
        cachedProfile = null;
        cacheStale = true;
    }
    
    public static void clearCache() {
        // Leaving cacheStale untouched is enough, since getCurrentProfile also reloads when the
        // cached profile is null.
        cachedProfile = null;
    }

    public static void updateChatSettings(int chatM, int chatT, int chatC) {
        Profile profile = getCurrentProfile();
        if (profile != null) {
            profile.chatM = chatM;
            profile.chatT = chatT;
            profile.chatC = chatC;
            saveAndSyncUser(profile);
        }
    }
}
