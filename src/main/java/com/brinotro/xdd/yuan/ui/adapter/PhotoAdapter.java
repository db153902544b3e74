/*
 * Shows photo thumbnails and marks the one that is the chosen user's avatar or cover, depending on
 * markerType. Photos are inserted through addPhotos, which at position 0 first removes older
 * entries with the same URL. getView chooses whose icon or cover to compare by checking
 * currentUserId against the current profile. getUrls, getIds and getCreateTimes return parallel
 * lists in display order.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Photo;
import com.brinotro.xdd.yuan.entity.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class PhotoAdapter extends BaseAdapter {

    /**
     * 标记类型：0为头像，1为封面
     */
    private int markerType;
    /**
     * markerType 0 compares each photo with the user's icon, 1 with the cover, and any other value
     * shows no marker. userId picks whose photos these are; null means the current profile.
     */
    public PhotoAdapter(int markerType, String userId) {
        super();
        this.markerType = markerType;
        this.currentUserId = userId;
    }

    public List<Photo> photos = new ArrayList<Photo>();

    /**
     * At pos 0, old entries whose trimmed URL equals a new one's are removed before inserting, so
     * prepending [B] to [A, B] gives [B, A]. Other positions insert without that check, and pos
     * must lie between 0 and the current size. A null or empty list changes nothing, URLs must be
     * non-null, and the caller must call notifyDataSetChanged.
     */
    public void addPhotos(List<Photo> photos, int pos) {
        if (pos == 0 && photos != null && photos.size() != 0) { // 移除与新照片url相同的旧照片
            List<Photo> tmp = new ArrayList<Photo>();
            for (int i = 0; i < this.photos.size(); i++) {
                Photo p = this.photos.get(i);
                for (int j = 0; j < photos.size(); j++) {
                    if (photos.get(j).url.trim().equals(p.url.trim())) {
                        tmp.add(this.photos.get(i));
                    }
                }
            }
            this.photos.removeAll(tmp);
        }
        if (photos != null && photos.size() > 0) {
            this.photos.addAll(pos, photos);
        }
    }

    public int getCount() {
        return photos.size();
    }

    public Object getItem(int position) {
        if (position >= 0 && position < photos.size()) {
            return photos.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    private String currentUserId;

    /**
     * The parent view's context must be an Activity, since it is cast to one for the thumbnail
     * loader.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            view = LayoutInflater.from(XddApp.appContext).inflate(R.layout.photo_item, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) view.findViewById(R.id.picture);
            holder.marker = (ImageView) view.findViewById(R.id.cur_icon_marker);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        User user = null;

        // When another user's photos are shown, the owner is looked up in UserDao again for every
        // row. A null currentUserId, or the current profile's own id, uses the profile directly.
        if (currentUserId != null && !currentUserId.equals(ProfileStore.getCurrentProfile().id)) {
            user = UserDao.getUser(currentUserId);
        } else {
            user = ProfileStore.getCurrentProfile();
        }
        //获取url
        final String url = photos.get(position).url;
        // The marker matches only when the owner's icon or cover string equals this photo's URL
        // exactly.
        if (markerType == 0) {
            if (user != null && user.icon != null && user.icon.equals(url)) {
                holder.marker.setVisibility(View.VISIBLE);
            } else {
                holder.marker.setVisibility(View.GONE);
            }
        } else if (markerType == 1) {
            if (user != null && user.cover != null && user.cover.equals(url)) {
                holder.marker.setVisibility(View.VISIBLE);
            } else {
                holder.marker.setVisibility(View.GONE);
            }
        } else {
            holder.marker.setVisibility(View.GONE);
        }
        //载入缩略图
        ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), url, ImageRequest.ImageSize.THUMBNAIL, holder.picture, (Activity)parent.getContext(), R.drawable.photo_default);
        return view;
    }

    private final class ViewHolder {
        public ImageView picture;
        public ImageView marker;
    }

    /**
     * 获取照片url地址
     *
     * @return a {@link java.util.ArrayList} object.
     */
    public ArrayList<String> getUrls() {
        // URLs in display order, matching getIds and getCreateTimes index for index.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < photos.size(); i++) {
            list.add(photos.get(i).url);
        }
        return list;
    }

    /**
     * 获取照片id
     *
     * @return a {@link java.util.ArrayList} object.
     */
    public ArrayList<String> getIds() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < photos.size(); i++) {
            list.add(photos.get(i).id);
        }
        return list;
    }

    /**
     * 获取照片创建时间 利用String 以年月日时分秒的格式保存
     *
     * @return a {@link java.util.ArrayList} object.
     */
    public ArrayList<String> getCreateTimes() {
        // Each entry is year, month, day, hour, minute and second joined by hyphens, with no zero
        // padding. Hours use the 24-hour field, and the month is shifted up from Calendar's
        // zero-based value, so March shows as 3. createAt must be non-null.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < photos.size(); i++) {
            Calendar createAt = photos.get(i).createAt;
            String createTime = createAt.get(Calendar.YEAR) + "-" + (createAt.get(Calendar.MONTH) + 1) + "-" +
            createAt.get(Calendar.DAY_OF_MONTH) + "-" + createAt.get(Calendar.HOUR_OF_DAY) + "-" +
            createAt.get(Calendar.MINUTE) + "-" + createAt.get(Calendar.SECOND);
            list.add(createTime);
        }
        return list;
    }


}
