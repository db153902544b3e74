/*
 * Shows a grid of photos or video thumbnails for one set of media. The constructor copies the list
 * and fixes one cell size for every cell: a lone picture is scaled down to fit maxWidth and
 * maxHeight keeping its aspect ratio, otherwise every cell is a defsize square. getView binds each
 * cell either as a video, with a play icon, a thumbnail taken from the url plus "/i" and clicks
 * that open the streaming player, or as a photo, whose click opens the gallery at that index over
 * every photo url. Long-press saving is attached only when the media are not local files.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.GalleryImageActivity;
import com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity;
import com.brinotro.xdd.yuan.util.ImageUtils.ImageInfo2;
import com.brinotro.xdd.yuan.util.StringUtils;
import com.brinotro.xdd.yuan.views.SaveMediaClickListener;

import java.util.ArrayList;
import java.util.List;

public final class PhotoGridAdapter extends BaseAdapter {

    private List<ImageInfo2> photos = new ArrayList<ImageInfo2>();
    /**
     * Built on first use by photoUrls() and reused afterwards; photos changes only in the
     * constructor, so this cache stays in step with it.
     */
    private ArrayList<String> photoUrls = null;
    private BaseActivity activity;
    /**
     * Fixed at construction and applied to every inflated cell.
     */
    private CellSize imageSize;
    private int maxWidth, maxHeight;
    private int defaultSize;
    private String opNoteId;
    private boolean showVideo;
    private boolean useLocalFile;
    private boolean hlsSupported;

    /**
     * @param defsize default photo width&height
     */
    public PhotoGridAdapter(List<ImageInfo2> photos, BaseActivity activity,
            int maxWidth, int maxHeight, int defsize, boolean isShowVideo,
            boolean useLocalFile, boolean hlsSupported) {
        super();
        this.photos.clear();
        // Copies the references, so later changes to the caller's list do not alter the grid.
        this.photos.addAll(photos);
        this.activity = activity;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.defaultSize = defsize;
        CellSize s = new CellSize();
        if (this.photos.size() == 1) {
            ImageInfo2 ei = this.photos.get(0);
            // Only the longer side is compared with its bound. Landscape example: 2000x1000 with
            // maxWidth 600 gives width 600 and height 600*1000/2000 = 300; the float product is
            // truncated by the cast.
            if (ei.picWidth > ei.picHeight && ei.picWidth > this.maxWidth) {
                s.width = this.maxWidth;
                s.height = (int) (1.0f * this.maxWidth * ei.picHeight / ei.picWidth);
            } else if (ei.picWidth < ei.picHeight && ei.picHeight > this.maxHeight) {
                // Portrait example: 1000x3000 with maxHeight 900 gives height 900 and width
                // 900*1000/3000 = 300.
                s.height = this.maxHeight;
                s.width = (int) (1.0f * this.maxHeight * ei.picWidth / ei.picHeight);
            } else if (ei.picWidth == ei.picHeight
                    && (ei.picWidth > this.maxWidth || ei.picHeight > this.maxHeight)) {
                // Square and beyond either bound: the side shrinks to the smaller bound.
                s.width = s.height = Math.min(this.maxWidth, this.maxHeight);
            } else {
                // Pictures within bounds keep their own size.
                s.width = ei.picWidth;
                s.height = ei.picHeight;
            }
        } 
        else
        {
            // Zero or several photos all use a defaultSize square.
            s.width = s.height = defaultSize;
        }
        this.imageSize = s;
        this.showVideo = isShowVideo;
        this.useLocalFile = useLocalFile;
        this.hlsSupported = hlsSupported;
        // Stays null until setOpNoteId is called.
        this.opNoteId = null;
    }

    /**
     * 设置 opNoteId，点击图片时传给 GalleryImageActivity
     * @param notes_id
     */
    public void setOpNoteId(String notes_id) {
        // Listeners read this field when clicked, so a later call still reaches cells that were
        // already bound.
        opNoteId = notes_id;
    }
    
    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ImageInfo2 getPhoto(int position) {
        return photos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.photo_grid_item, parent, false);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.grid_photo_item);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.video_play_iv);
            // Sizing once at inflation holds because imageSize never changes after construction.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize.width, imageSize.height);
            holder.photoView.setLayoutParams(params);
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		ImageInfo2 photo = getPhoto(position);
        
        if (showVideo)
        {
            holder.playIcon.setVisibility(View.VISIBLE);
            String picUrl = null;
            // For local files picUrl stays null, so the player receives no thumbnail url in that
            // case.
            if (!useLocalFile)
            {
                picUrl = photo.url + "/i";
            }
            String videoUrl = photo.url;
            // The play icon passes playImmediately true, while tapping the thumbnail itself passes
            // false.
            holder.playIcon.setOnClickListener(
                    new VideoClickListener(picUrl, videoUrl, 
                            true, useLocalFile, hlsSupported));
            holder.photoView.setOnClickListener(
                    new VideoClickListener(picUrl, videoUrl, 
                            false, useLocalFile, hlsSupported));
			if (!useLocalFile) {
				// Uses save type 10 here, where the photo branch passes 2.
				holder.photoView.setOnLongClickListener(new SaveMediaClickListener(
						activity, 10,
						videoUrl, null));
				ImageLoader.displayImage(ImageFileCache
						.getInstance(), picUrl,
						ImageRequest.ImageSize.MEDIUM, holder.photoView, activity);
			} else {
				// For local files the thumbnail is first looked up in the image cache under the
				// video url at medium size, and falls back to the url plus "/i" when nothing is
				// cached.
				String picPath = ImageFileCache.getInstance()
						.findCachedPath(videoUrl, ImageRequest.ImageSize.MEDIUM);
				if (picPath != null) {
					ImageLoader.displayImage(ImageFileCache
							.getInstance(), picPath,
							ImageRequest.ImageSize.MEDIUM, holder.photoView, activity);
				} else {
					ImageLoader.displayImage(ImageFileCache
							.getInstance(), photo.url + "/i",
							ImageRequest.ImageSize.MEDIUM, holder.photoView, activity);
				}
			}
        }
        else
        {
            holder.playIcon.setVisibility(View.GONE);
            // A single photo loads at MEDIUM to match its larger cell; every photo in a
            // multi-photo grid loads as THUMBNAIL.
            ImageRequest.ImageSize t = PhotoGridAdapter.this.getCount() == 1 && position == 0 ? ImageRequest.ImageSize.MEDIUM : ImageRequest.ImageSize.THUMBNAIL;   
            ImageLoader.displayImage(ImageFileCache.getInstance(), 
                    photos.get(position).url, t, holder.photoView, activity);
            String url = photos.get(position).url;
            // Listeners are set on every bind because a recycled view may carry the listener of
            // another position.
            holder.photoView.setOnClickListener(new PhotoClickListener(photoUrls(), position, useLocalFile));
            if (!useLocalFile) {
                // The long-press saver gets a key derived from the url by
                // StringUtils.defaultKeyFor.
                String key = StringUtils.defaultKeyFor(url);
                holder.photoView.setOnLongClickListener(new SaveMediaClickListener(
                        activity, 
                        2, 
                        url, key));
            }
        }
       
        // A lone cell gets the flat image background colour; multi-photo cells get the default
        // timeline photo drawable behind them.
        if (getCount() == 1){
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.img_bg));
        } else {
            convertView.setBackgroundResource(R.drawable.timeline_photo_default);
        }
        return convertView;
    }
    
    private final class VideoClickListener implements View.OnClickListener 
    {
        String picUrl;
        String videoUrl;
        boolean playImmediately;
        boolean useLocalFile;
        boolean hlsSupported;
        
        public VideoClickListener(String picUrl, String videoUrl, 
        		boolean play, boolean useLocalFile, boolean hls0) 
        {
            super();
            this.picUrl = picUrl;
            this.videoUrl = videoUrl;
            this.playImmediately = play;
            this.useLocalFile = useLocalFile;
            this.hlsSupported = hls0;
        }

        @Override
        public void onClick(View v) 
        {
            BaseActivity a = PhotoGridAdapter.this.activity;
            Intent intent = new Intent(a, StreamingMediaPlayActivity.class);
			intent.putExtra("com.brinotro.xdddev.streaming_activity.video_url", videoUrl);
			intent.putExtra("com.brinotro.xdddev.streaming_activity.video_pic_url", picUrl);
			intent.putExtra("com.brinotro.xdddev.streaming_activity.play_immediately", playImmediately);
			intent.putExtra("com.brinotro.xdddev.streaming_activity.use_local_file", useLocalFile);
			intent.putExtra("com.brinotro.xdddev.streaming_activity.hls_supported", hlsSupported);
            // Uses request code 10, the same code the gallery click uses.
            a.startActivityForResult(intent, 10);
        }
    }

    /**
     * Opens the gallery for one cell: urls is the whole grid's url list and index is the tapped
     * position, so the gallery starts at that photo.
     */
    private final class PhotoClickListener implements View.OnClickListener {

        // type == 2 photos, otherwise video
        private int type;
        private int index;
        private ArrayList<String> urls;
        private boolean flag;

        PhotoClickListener(ArrayList<String> urls, int index, boolean flag) {
            super();
            this.urls = urls;
            this.type = 2;// photos
            this.index = index;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            if (type == 2) {
                Intent i = new Intent(activity, GalleryImageActivity.class);
                i.putExtra("photos", urls);
                i.putExtra("index", index);
                // The note id is sent only when it is non-null and non-empty.
                if(null != opNoteId && opNoteId.length() > 0){
                    i.putExtra("opNoteId", opNoteId);
                }
                // flag carries this adapter's useLocalFile value.
                i.putExtra("com.brinotro.xdd.yuan.flag", flag);
                activity.startActivityForResult(i, 10);
                // Called right after starting the activity so the zoom-in and fade-out animations
                // replace the default transition.
                activity.overridePendingTransition(R.anim.anim_photoview_zoom_enter, R.anim.anim_splash_fade_out);// fade
            } else {
                Intent intent = new Intent(activity, StreamingMediaPlayActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", urls.get(0));
                activity.startActivityForResult(intent, 10);
            }
        }

    }

    /**
     * Built once from photos in order, so a cell's position equals its url's index in this list.
     */
    private ArrayList<String> photoUrls() {
        if (photoUrls == null) {
            photoUrls = new ArrayList<String>();
            for (ImageInfo2 e : photos) {
                photoUrls.add(e.url);
            }
        }
        return photoUrls;
    }

    private static final class ViewHolder {
        public ImageView photoView;
        public ImageView playIcon;
    }

    /**
     * Pixel width and height shared by every cell of the grid.
     */
    private static final class CellSize {

        public int width;
        public int height;
    }

}
