/*
 * Shows medals in a three-column grid in one of two modes chosen at construction. In rating mode
 * each cell has a RatingBar driven by a custom touch listener. RatingChangeListener keeps every
 * nonzero rating in a map keyed by medal id and enables the activity's done action while that map
 * is non-empty; collectRatings turns the map into strings. In the other mode each cell shows the
 * medal name and count, and a click opens the medal's target through the activity.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.entity.Medal;
import com.brinotro.xdd.yuan.ui.activity.MedalGridActivity;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MedalGridAdapter extends BaseAdapter {
    private List<Medal> medals = new ArrayList<Medal>();
    private Map<String, Float> ratings = new HashMap<String, Float>();
    private MedalGridActivity activity;
    private boolean compact;
    private boolean ratingMode = true;
    private boolean selectable = true;
    
    public MedalGridAdapter(MedalGridActivity activity, boolean selectable, boolean ratingMode) {
        this.activity = activity;
        this.ratingMode = ratingMode;
        // compact is read from the activity once, at construction, and picks the profile-style
        // icon loader in getView.
        this.compact = activity.isSpecificMedal();
        this.selectable = selectable;
    }
    
    /**
     * Replaces the medals; ratings already entered stay in the map even when their medal is no
     * longer listed.
     */
    public void setMedals(List<Medal> m) {
        medals.clear();
        medals.addAll(m);
    }
    
    @Override
    public int getCount() {
        return medals.size();
    }

    @Override
    public Object getItem(int position) {
        return medals.get(position);
    }

    public List<String> collectRatings() {
        // Each entry becomes the medal id, a dot and the rating truncated to an int, so id "m7"
        // rated 3.0 gives "m7.3"; the order follows the HashMap and is not fixed.
        List<String> result = new ArrayList<String>();
        for (Iterator<String> iter = ratings.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            float value = ratings.get(key);
            result.add(key + "." + (int) value);
            Logger.printDebug(key + "." + (int) value);
        }
        
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedalGridViewHolder holder = new MedalGridViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(XddApp.appContext).inflate(R.layout.medal_item, null);
            holder.header = convertView.findViewById(R.id.medal_item_header);
            holder.footer = convertView.findViewById(R.id.medal_item_footer);
            holder.icon = (ImageView) convertView.findViewById(R.id.medal_icon);
            holder.descText = (TextView) convertView.findViewById(R.id.medal_desc);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            holder.overlay = convertView.findViewById(R.id.medal_item_rating_bar_overlay);
            convertView.setTag(holder);
        } else {
            holder = (MedalGridViewHolder) convertView.getTag();
        }
        
        Medal medal = medals.get(position);
        // position / 3 is the grid row, so positions 0 to 2 show the header; with 7 medals the
        // last row is (7 - 1) / 3 = 2, and only position 6 shows the footer.
        if (position / 3 == 0) {
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        // 最后一行显示footer
        if (position / 3 == (getCount() - 1) / 3) {
            holder.footer.setVisibility(View.VISIBLE);
        } else {
            holder.footer.setVisibility(View.GONE);
        }
        
        if (compact) {
        	ImageLoader.displayProfileDefault(holder.icon, activity, medal.icon);
        } else {
        	// The last argument is true exactly when not in rating mode.
        	ImageLoader.displayMedal(holder.icon, activity, medal, ratingMode ? false : true);
        }
        
        MedalClickListener clickListener = null;
        if (ratingMode) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.descText.setText(medal.name);
            // The old listener is detached before setRating so that restoring this medal's stored
            // rating on a recycled view doesn't fire the previous medal's listener and store the
            // value under that medal's id.
            holder.ratingBar.setOnRatingBarChangeListener(null);
            if (ratings.containsKey(medal.id)) {
                holder.ratingBar.setRating(ratings.get(medal.id));
            } else {
                holder.ratingBar.setRating(0);
            }
            holder.ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(medal.id, convertView));
            // The overlay takes the touches and sets the bar's rating itself, and the change
            // reaches RatingChangeListener through setRating.
            holder.overlay.setOnTouchListener(new RatingTouchListener(holder.ratingBar));
        } else {
            holder.ratingBar.setVisibility(View.GONE);
            // In this mode the name line also shows the medal's count in parentheses.
            holder.descText.setText(medal.name + "\n(" + medal.count + ")");
            clickListener = new MedalClickListener(medal.id);
            convertView.setOnClickListener(clickListener);
        }
        
        return convertView;
    }

    /**
     * 手动实现对RatingBar的touch的监听
     */
    private final class RatingTouchListener implements View.OnTouchListener {
        private RatingBar ratingBar;
        private float downX;
        private int barWidth = 0;
        private int leftEdge;
        private int rightEdge;
        private int maxRating = 0;

        public RatingTouchListener(RatingBar ratingBar) {
            this.ratingBar = ratingBar;
            this.maxRating = this.ratingBar.getMax();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            float curX = event.getX();
            switch (action) {
            case MotionEvent.ACTION_DOWN :
                // get bar edges
                leftEdge = ratingBar.getLeft();
                rightEdge = ratingBar.getRight();
                barWidth = ratingBar.getWidth();
                
                downX = curX;
                ratingBar.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE :
                // Positions left of the bar clear the rating and positions right of it fill it;
                // only positions inside the bar are converted.
                if (curX < leftEdge) {
                    ratingBar.setRating(0);
                } else if (curX > rightEdge) {
                    ratingBar.setRating(maxRating);
                } else {
                    setRatingFromX(curX);
                }
                break;
            case MotionEvent.ACTION_UP :
                if (curX < leftEdge) {
                    ratingBar.setRating(0);
                } else if (curX > rightEdge) {
                    ratingBar.setRating(maxRating);
                } else {
                    setRatingFromX(curX);
                }
                ratingBar.setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL :
                ratingBar.setPressed(false);
                break;
            }

            // Returning true consumes every event, including ACTION_DOWN, so the later MOVE and UP
            // events of the gesture are delivered here.
            return true;
        }

        private void setRatingFromX(float curX) {
            float diffX = Math.abs(curX - downX);
            // Maps the x offset to stars: with a 200-pixel bar and a max of 5, x 90 past the left
            // edge gives 2.25, which becomes 3 because any value of 0.5 or more becomes its int
            // part plus one.
            float ratingFloat = (curX - leftEdge) / barWidth * maxRating;
            int ratingInt;
            if (ratingFloat < 0.5f) { 
                ratingInt = 0;
            } else {
                ratingInt = (int) ratingFloat + 1;
            }

            // When the computed rating equals the current one and the finger has moved less than
            // one star's width (40 pixels in the example), the rating drops by one, so tapping the
            // top lit star turns it off and 3 becomes 2.
            if (ratingInt > maxRating) {
                ratingInt = maxRating;
            } else if (ratingInt > 0
                    && ratingBar.getRating() == ratingInt
                    && diffX < barWidth / maxRating) {
                // 在星级上按下松开，没移动过才会减一
                ratingInt -= 1;
            }

            ratingBar.setRating(ratingInt);
        }
    }

    private final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        private String medalId; 
        private View row;
        public RatingChangeListener(String medalId, View row) {
            this.medalId = medalId;
            this.row = row;
        }
        
        @Override
        public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
            MedalGridViewHolder holder = (MedalGridViewHolder) row.getTag();
            if (holder == null) return;
            // A rating of 0 removes the medal so that collectRatings reports only rated medals.
            if (rating == 0) {
                ratings.remove(medalId);
            } else {
                ratings.put(medalId, rating);
            }
            // The done action is enabled only while at least one medal has a nonzero rating.
            activity.setDoneEnabled(ratings.size() > 0);
        }
    }
    
    private final class MedalClickListener implements View.OnClickListener {
        private String medalId;
        public MedalClickListener(String id) {
            this.medalId = id;
        }
        @Override
        public void onClick(View v) {
            // In rating mode a click opens the student selector only when the adapter is not
            // selectable; otherwise it opens the medal's target.
            if (ratingMode) {
                if (!selectable) {
                    activity.openStudentSelector(medalId);
                }
            } else {
                activity.openMedalTarget(medalId);
            }
        }
    }

    private final class MedalGridViewHolder {
        View header;
        View footer;
        ImageView icon;
        TextView descText;
        RatingBar ratingBar;
        View overlay;
    }
}
