/*
 * Base class for pickers that group members into sections. MemberItem adapts either a User or a
 * fixed icon entry to the SectionItem getters, and load is left to subclasses. A MemberItem's
 * identity for selection is userId, returned by getKey. The inherited key field instead holds the
 * key of the section the item belongs to.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;

public abstract class AbstractMemberSelector extends SectionSelectAdapter {
    
    public static final class MemberItem extends SectionItem {
        public String userId;
        public String displayName;
        public int iconResId;
        public String iconUrl;
        
        /**
         * Avatar-based items get -1 as their icon resource.
         */
        private MemberItem(String key, String title, String avatar,
                boolean expandable, String sectionKey) {
            this(key, title, avatar, -1, expandable, sectionKey);
        }
        
        public MemberItem(String key, String title, int icon,
                boolean expandable, String sectionKey) {
            this(key, title, null, icon, expandable, sectionKey);
        }
        
        /**
         * Each item starts unselected. The sectionKey argument is written to the inherited key
         * field, not returned by getKey.
         */
        private MemberItem(String key, String title, String avatar, int icon,
                boolean expandable, String sectionKey) {
            super();
            this.userId = key;
            this.displayName = title;
            this.iconUrl = avatar;
            this.iconResId = icon;
            this.expandable = expandable;
            this.key = sectionKey;
            this.selected = false;
        }
        
        public MemberItem(User user, boolean expandable, String sectionKey) {
            this(user.id, user.getFullName(), user.icon, expandable, sectionKey);
        }
        
        /**
         * The item is built from the user recorded as the class's userId and is marked expandable.
         */
        public MemberItem(ClassEntity classEntity, String sectionKey) {
            this(UserDao.getUser(classEntity.userId), true, sectionKey);
        }
        
        @Override
        public final String getKey() {
            return userId;
        }
        
        @Override
        public final String getTitle() {
            return displayName;
        }

        @Override
        public final String getAvatarUrl() {
            return iconUrl;
        }

        @Override
        public final int getIconResId() {
            return iconResId;
        }
    }
    
    protected AbstractMemberSelector(BaseActivity activity) {
        super(activity);
    }

    /**
     * Subclasses fill their sections here and return a count. ClassMemberSelector returns 0 when
     * its class is not found and the adapter's item count otherwise.
     */
    public abstract int load();
}
