/*
 * A keyword with a category, note type and entry code; static and instance lookups map those ints
 * to string, drawable or color resource ids for display. Holiday category 1 and festival codes 100
 * to 105 share one label and one background. compareTo sorts keywords into four groups: user
 * keywords first, then all other categories, then media, then type last.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.R;

public class Keyword extends AbstractEntity implements Comparable<Keyword> {

    /** 关键字录入：日期 */
    public static final int KEYWORD_CAT_DATE = 0;

    /** 关键字录入：节日 */
    public static final int KEYWORD_CAT_HOLIDAY = 1;

    /** 关键字录入：媒体 */
    public static final int KEYWORD_CAT_MEDIA = 2;

    /** 关键字录入：笔记中的用户 */
    public static final int KEYWORD_CAT_USER = 3;

    /** 关键字录入：笔记种类 */
    public static final int KEYWORD_CAT_TYPE = 4;

    /**
     * 儿童节
     */
    public static final int KEYWORD_CAT_CHILDDAY = 100;

    /**
     * 圣诞
     */
    public static final int KEYWORD_CAT_CHRISTMAS = 101;

    /**
     * 新年
     */
    public static final int KEYWORD_CAT_NEWYEAR = 102;

    /**
     * 教师节
     */
    public static final int KEYWORD_CAT_TEACHERDAY = 103;

    /**
     * 母亲节
     */
    public static final int KEYWORD_CAT_MOTHERDAY = 104;

    /**
     * 父亲节
     */
    public static final int KEYWORD_CAT_FATHERDAY = 105;

    public String id;

    /** 关键字 */
    public String keyword;

    /** 索引关键字 */
    public String indexedKeyword;

    /** 关键字的分类, 100开始的表示一些节日 */
    public int cat;

    /** 笔记类型 */
    public int noteType;

    /** 笔记入口 */
    public int entry;

    /** 图标 */
    public String icon;

    /**
     * 根据关键字的类型来获得其对应资源的id
     * @param cat
     * @return
     */
    public static int getKeywordCategroyByCat(int cat) {
        // Unlisted categories fall back to the generic keyword label, so any int returns a string
        // resource id.
        int res = 0;
        switch (cat) {
        case Keyword.KEYWORD_CAT_DATE:
            res = R.string.keyword_cat_date;
            break;

        case Keyword.KEYWORD_CAT_HOLIDAY:
        case (Keyword.KEYWORD_CAT_CHILDDAY):
        case (Keyword.KEYWORD_CAT_CHRISTMAS):
        case (Keyword.KEYWORD_CAT_NEWYEAR):
        case (Keyword.KEYWORD_CAT_TEACHERDAY):
        case (Keyword.KEYWORD_CAT_MOTHERDAY):
        case (Keyword.KEYWORD_CAT_FATHERDAY):
            res = R.string.keyword_cat_holiday;
            break;

        case Keyword.KEYWORD_CAT_MEDIA:
            res = R.string.keyword_cat_media;
            break;
        case Keyword.KEYWORD_CAT_USER:
            res = R.string.keyword_cat_user;
            break;
        case Keyword.KEYWORD_CAT_TYPE:
            res = R.string.keyword_cat_type;
            break;
        default:
            res = R.string.keyword_cat_keyword;
            break;
        }
        return res;
    }

    /**
     * 根据关键字的类型来得到其对应的资源图片的id
     * @param cat 关键字的分类
     * @return 资源图片的id
     */
    public static int getBackGroundCategroyByCat(int cat) {
        int res = 0;
        // Media and type map to R.color.clear, a color resource rather than a drawable, so callers
        // loading the result must accept either kind.
        switch (cat) {
        case Keyword.KEYWORD_CAT_DATE:
            res = R.drawable.keyword_calender_selector;
            break;

        case Keyword.KEYWORD_CAT_HOLIDAY:
        case (Keyword.KEYWORD_CAT_CHILDDAY):
        case (Keyword.KEYWORD_CAT_CHRISTMAS):
        case (Keyword.KEYWORD_CAT_NEWYEAR):
        case (Keyword.KEYWORD_CAT_TEACHERDAY):
        case (Keyword.KEYWORD_CAT_MOTHERDAY):
        case (Keyword.KEYWORD_CAT_FATHERDAY):
            res = R.drawable.keyword_holiday_selector;
            break;

        case Keyword.KEYWORD_CAT_MEDIA:
            res = R.color.clear;
            break;
        case Keyword.KEYWORD_CAT_USER:
            res = R.drawable.keyword_background;
            break;
        case Keyword.KEYWORD_CAT_TYPE:
            res = R.color.clear;
            break;
        default:
            res = R.drawable.keyword_item_selector;
            break;
        }
        return res;
    }
    /**
     * Only noteType 1, 2, 10 and 17 have icons; any other value returns 0, meaning no resource.
     */
    public int getDrawableIdByNoteType() {
        int drawId = 0;
        switch (noteType) {
        case 1:
            drawId = R.drawable.keyword_text_selector;
            break;
        case 2:
            drawId = R.drawable.keyword_photo_selector;
            break;
        case 10:
            drawId = R.drawable.keyword_video_selector;
            break;
        case 17:
            drawId = R.drawable.keyword_voice_selector;
            break;
        default:
            break;
        }
        return drawId;
    }
    /**
     * Only entry 6, 7, 10, 11, 12 and 15 have icons; any other value returns 0.
     */
    public int getDrawableIdByNoteEntry() {
        int drawId = 0;
        switch (entry) {
        case 11:
            drawId = R.drawable.keyword_course_selector;
            break;
        case 15:
            drawId = R.drawable.keyword_childrearing_selector;
            break;
        case 6:
            drawId = R.drawable.keyword_post_selector;
            break;
        case 10:
            drawId = R.drawable.keyword_food_selector;
            break;
        case 7:
            drawId = R.drawable.keyword_homework_selector;
            break;
        case 12:
            drawId = R.drawable.keyword_trends_selector;
            break;
        default:
            break;
        }
        return drawId;
    }

    @Override
    public int compareTo(Keyword another) {
        // 用户(3)排在最前, 媒体(2)和类型(4)排在后面, 类型(4)在最后
        int res = 0;
        // Every category other than user, media or type falls into one middle group whose members
        // compare equal, so a stable sort keeps their incoming order: categories 4, 0, 3, 2, 101
        // sort to 3, 0, 101, 2, 4.
        if (this.cat == Keyword.KEYWORD_CAT_USER) {
            res = this.cat == another.cat ? 0 : -1;
        } else if (this.cat == Keyword.KEYWORD_CAT_TYPE) {
            res = this.cat == another.cat ? 0 : 1;
        } else if (this.cat == Keyword.KEYWORD_CAT_MEDIA) {
            // Media sorts before type and after every other group; media against user gives 1, the
            // mirror of the -1 from the user branch.
            if (another.cat == Keyword.KEYWORD_CAT_TYPE) {
                res = -1;
            } else {
                res = this.cat == another.cat ? 0 : 1;
            }
        } else {
            // Mirrors the branches above, so compareTo(a, b) and compareTo(b, a) always have
            // opposite signs or are both 0.
            if (another.cat == Keyword.KEYWORD_CAT_MEDIA
                    || another.cat == Keyword.KEYWORD_CAT_TYPE) {
                res = -1;
            } else if (another.cat == Keyword.KEYWORD_CAT_USER) {
                res = 1;
            }
        }

        return res;
    }
}
