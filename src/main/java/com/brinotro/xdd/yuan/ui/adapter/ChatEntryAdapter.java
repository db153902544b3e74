/*
 * Feeds a ListView with the chat messages of one chat. loadEntries reads ChatEntry rows for the
 * current account from ChatEntryDao in ascending create_at order, and either reloads the whole
 * list or extends it at one end. Every row comes from one shared layout that holds self, other and
 * system parts. getItemViewType picks one of nine types from the entry type and its sender.
 * getView shows only the matching parts when it inflates a row, then fills the time label, avatar
 * and content on every call. Voice playback state is shared by VoiceClickListener, setPlayStatus
 * and bindVoice, and a row only shows a state change once it is bound again.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ChatEntryActivity;
import com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.StringUtils;
import com.brinotro.xdd.yuan.util.TextSpanUtils;
import com.brinotro.xdd.yuan.views.PhotoLongClickListener;
import com.brinotro.xdd.yuan.views.UserTargetClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ChatEntryAdapter extends BaseAdapter {

	/**
	 * The constants run from 1 to 9. getItemViewType subtracts 1 from each, so it returns 0 to 8,
	 * which is the range BaseAdapter requires when getViewTypeCount reports 9.
	 */
	private static final class ItemViewType {
		protected ItemViewType() {}
		
		public static final int selfTextType = 0 + 1, selfVoiceType = 1 + 1, selfImageType = 2 + 1, selfVideoType = 3 + 1, otherTextType = 4 + 1, otherVoiceType = 5 + 1, otherImageType = 6 + 1, otherVideoType = 7 + 1, systemType = 8 + 1;
		/**
		 * Only the length of this array is read, as the view type count, so it must list every
		 * constant once.
		 */
		private static final int[] TYPES = new int[] {
			selfTextType, selfVoiceType, selfImageType, selfVideoType
			,otherTextType, otherVoiceType, otherImageType, otherVideoType
			,systemType
		};
	}
	private Context context;
	/**
	 * This list is public, and a full reload in loadEntries assigns a new list to it, so a
	 * reference taken before that reload no longer follows what the adapter shows.
	 */
	public List<ChatEntry> entries = new ArrayList<ChatEntry>();
	/**
	 * The owning activity hosts image loading, starts the activities that clicks open, and plays
	 * voice clips.
	 */
	private ChatEntryActivity activity2;
	/**
	 * loadEntries sets this from the chat's member count, and ProfileLinkSpan passes it to the
	 * profile screen.
	 */
	private boolean isSingleChat = false;
	
	public ChatEntryAdapter(ChatEntryActivity activity, Context pContext)
    {
		this.activity2 = activity;
        this.context = pContext;
    }
	
	/**
	 * Caches the lookups for every part of the shared row layout and is stored as the row's tag,
	 * so a recycled row skips findViewById.
	 */
	private static final class ViewHolder
    {
        public TextView systemContent;
        public RelativeLayout selfBody;
        public RelativeLayout otherBody;
        public ImageView selfAvatar;
        public ImageView otherAvatar;
        public TextView time;
        public TextView selfContent;
        public TextView otherContent;
        public TextView selfVoiceContent;
        public ImageView selfVoiceIcon;
        public TextView selfVoiceLength;
        public TextView otherVoiceContent;
        public ImageView otherVoiceIcon;
        public TextView otherVoiceLength;
        public ImageView selfVideoImage;
        public ImageView selfVideoPlay;
        public ImageView otherVideoImage;
        public ImageView otherVideoPlay;
    }
	
	/**
	 * Returns how many entries it loaded. With no bounds it replaces the whole list. With
	 * maxCreateAt it prepends entries older than that time. With only minCreateAt it appends
	 * entries newer than that time. If the chat is not found it returns 0 and leaves entries
	 * untouched.
	 */
	public int loadEntries(String chatId, Calendar minCreateAt, Calendar maxCreateAt) {
		int count = 0;
		Chat chat = ChatDao.getChatById(chatId);
		if (null == chat) {
			chat = ChatDao.getChatById(chatId);
			if (null == chat) {
				return count;
			}
		}
		// A chat whose member list has exactly one element counts as a single chat; any other
		// size, including 0, does not.
		if (1 == chat.getMembers().size()) {
			isSingleChat = true;
		} else {
			isSingleChat = false;
		}
		// A full reload returns the size of the new list.
		if (null==minCreateAt && null==maxCreateAt) {
			if (entries!=null) {
				entries.clear();
			}
			entries = ChatEntryDao.queryListDetailed(ChatEntry.class, false, "account_id=? and chat_id=?", new String[] {String.valueOf(AccountDao.getCurrentUserId()), String.valueOf(chatId)}, null, null, "create_at asc", null); 
			count = entries.size();
		} else {
			// When both bounds are given, only maxCreateAt is used and minCreateAt is ignored.
			if (null != maxCreateAt) {
				List<ChatEntry> list = ChatEntryDao.queryListDetailed(ChatEntry.class, false, "create_at<? and chat_id=? and account_id=?", new String[] {String.valueOf(maxCreateAt.getTimeInMillis()), String.valueOf(chatId), String.valueOf(AccountDao.getCurrentUserId())}, null, null, "create_at asc", null);
				// Older rows go in at index 0 so the list stays in ascending order. For example,
				// [t5, t6] plus a result of [t1, t2] gives [t1, t2, t5, t6]. The strict <
				// comparison leaves out any entry created exactly at the bound.
				entries.addAll(0, list);
				count = list.size();
			} else {
				List<ChatEntry> list = ChatEntryDao.queryListDetailed(ChatEntry.class, false, "create_at>? and chat_id=? and account_id=?", new String[] {String.valueOf(minCreateAt.getTimeInMillis()), String.valueOf(chatId), String.valueOf(AccountDao.getCurrentUserId())}, null, null, "create_at asc", null); 
				// Newer rows are appended to the end. The strict > comparison leaves out any entry
				// created exactly at minCreateAt.
				entries.addAll(list);
				count = list.size();
			}
		}
		return count;
	}
		    
    /**
     * Scans the entries in order and returns the index of the first one whose id equals the
     * argument, or -1 if none match.
     */
    public int onUserSelected(String userId) {
        for (int i=0; i<entries.size();i++) {
        	if (entries.get(i).id.equals(userId)) {
        		return i;
        	}
        }
        return -1;
    }

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int location) {
		
		// A position past the end yields null instead of an exception. A negative position still
		// goes to entries.get.
		if(location<entries.size()){		
			return entries.get(location);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}


	@Override
    public int getViewTypeCount() {
        return ItemViewType.TYPES.length;
    }

	@Override
	public int getItemViewType(int position) {

		// A position past the end falls back to type 0, the self text type.
		if (position >= entries.size()) {
			return 0;
		}
		ChatEntry entry = entries.get(position);

		// Worked cases: a self voice entry gives 2 - 1 = 1, an other video entry gives 8 - 1 = 7,
		// and types 100 to 103 give 9 - 1 = 8. An unknown type is treated as text from its sender.
		switch (entry.type) {
		case 1: // text
			return entry.isSelf() ? ItemViewType.selfTextType - 1 : ItemViewType.otherTextType - 1;
		case 2: // voice
			return entry.isSelf() ? ItemViewType.selfVoiceType - 1 : ItemViewType.otherVoiceType - 1;
		case 3: // image
			return entry.isSelf() ? ItemViewType.selfImageType - 1 : ItemViewType.otherImageType - 1;
		case 4: // video
			return entry.isSelf() ? ItemViewType.selfVideoType - 1 : ItemViewType.otherVideoType - 1;
		case 100: // system entries
		case 101:
		case 102:
		case 103:
			return ItemViewType.systemType - 1;
		default:
			return entry.isSelf() ? ItemViewType.selfTextType - 1 : ItemViewType.otherTextType - 1;
		}
	}
		
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
        // The entry is read before the view is handled, because the visibility switch below needs
        // its type and sender.
        ChatEntry entry = entries.get(position);
        // Visibility is set only when a row is inflated. A recycled row keeps the parts it was
        // first set up with, which holds only while the branch chosen here matches the type that
        // getItemViewType returned for it.
        if (v == null)
        {
            holder = new ViewHolder();

			// All nine view types inflate this same layout and differ only in which parts are
			// shown.
			v = LayoutInflater.from(context).inflate(R.layout.chat_entry_self_text_item, parent, false);

			holder.otherContent = (TextView)v.findViewById(R.id.chat_entry_content_other);
            holder.selfContent = (TextView)v.findViewById(R.id.chat_entry_content_self);
            holder.selfVideoImage = (ImageView)v.findViewById(R.id.chat_entry_video_image_self);
            holder.selfVideoPlay = (ImageView)v.findViewById(R.id.chat_entry_video_play_self);
            holder.otherVideoImage = (ImageView)v.findViewById(R.id.chat_entry_video_image_other);
            holder.otherVideoPlay = (ImageView)v.findViewById(R.id.chat_entry_video_play_other);
            holder.selfVoiceIcon = (ImageView)v.findViewById(R.id.chat_entry_voice_icon_self);
            holder.selfVoiceContent = (TextView)v.findViewById(R.id.chat_entry_content_voice_self);
            holder.selfVoiceLength = (TextView) v.findViewById(R.id.chat_entry_voice_length_self);
            holder.otherVoiceIcon = (ImageView)v.findViewById(R.id.chat_entry_voice_icon_other);
            holder.otherVoiceContent = (TextView)v.findViewById(R.id.chat_entry_content_voice_other);
            holder.otherVoiceLength = (TextView) v.findViewById(R.id.chat_entry_voice_length_other);
            holder.systemContent = (TextView) v.findViewById(R.id.chat_entry_content_system);
            holder.selfBody = (RelativeLayout) v.findViewById(R.id.chat_entry_body_rl_self);
            holder.otherBody = (RelativeLayout) v.findViewById(R.id.chat_entry_body_rl_other);
            holder.time = (TextView) v.findViewById(R.id.chat_entry_time);
            holder.selfAvatar = (ImageView)v.findViewById(R.id.chat_entry_actor_icon_self);
            holder.otherAvatar = (ImageView)v.findViewById(R.id.chat_entry_actor_icon_other);
            
				// This switch uses the same grouping as getItemViewType: text, voice, image and
				// video split by sender, the 100 to 103 system range, and a default handled like
				// text.
				switch(entry.type) {
				case 1: // text
					holder.systemContent.setVisibility(View.GONE);
					if (entry.isSelf()) {
						holder.otherBody.setVisibility(View.GONE);
						holder.selfBody.setVisibility(View.VISIBLE);
						holder.selfContent.setVisibility(View.VISIBLE);
						{
							holder.selfVideoImage.setVisibility(View.GONE);
							holder.selfVideoPlay.setVisibility(View.GONE);
							holder.selfVoiceIcon.setVisibility(View.GONE);
							holder.selfVoiceContent.setVisibility(View.GONE);
							holder.selfVoiceLength.setVisibility(View.GONE);
						}
					} else {

						holder.otherBody.setVisibility(View.VISIBLE);
						holder.selfBody.setVisibility(View.GONE);
						holder.otherContent.setVisibility(View.VISIBLE);
						{
							holder.otherVideoImage.setVisibility(View.GONE);
							holder.otherVideoPlay.setVisibility(View.GONE);
							holder.otherVoiceIcon.setVisibility(View.GONE);
							holder.otherVoiceContent.setVisibility(View.GONE);
							holder.otherVoiceLength.setVisibility(View.GONE);
						}
					}
					break;
				case 2: // voice
					holder.systemContent.setVisibility(View.GONE);
					if (entry.isSelf()) {
						holder.otherBody.setVisibility(View.GONE);
						holder.selfBody.setVisibility(View.VISIBLE);
						holder.selfVoiceIcon.setVisibility(View.VISIBLE);
						holder.selfVoiceContent.setVisibility(View.VISIBLE);
						holder.selfVoiceLength.setVisibility(View.VISIBLE);
						{
							holder.selfVideoImage.setVisibility(View.GONE);
							holder.selfVideoPlay.setVisibility(View.GONE);
							holder.selfContent.setVisibility(View.GONE);
						}
					} else {
						holder.otherBody.setVisibility(View.VISIBLE);
						holder.selfBody.setVisibility(View.GONE);

						holder.otherVoiceIcon.setVisibility(View.VISIBLE);
						holder.otherVoiceContent.setVisibility(View.VISIBLE);
						holder.otherVoiceLength.setVisibility(View.VISIBLE);
						{
							holder.otherVideoImage.setVisibility(View.GONE);
							holder.otherVideoPlay.setVisibility(View.GONE);
							holder.otherContent.setVisibility(View.GONE);
						}
					}
					break;
				case 3: // image
					holder.systemContent.setVisibility(View.GONE);
					if (entry.isSelf()) {
						holder.otherBody.setVisibility(View.GONE);
						holder.selfBody.setVisibility(View.VISIBLE);
						holder.selfVideoImage.setVisibility(View.VISIBLE);
						{
							holder.selfVideoPlay.setVisibility(View.GONE);
							holder.selfContent.setVisibility(View.GONE);
							holder.selfVoiceIcon.setVisibility(View.GONE);
							holder.selfVoiceContent.setVisibility(View.GONE);
							holder.selfVoiceLength.setVisibility(View.GONE);
						}
					} else {
						holder.otherBody.setVisibility(View.VISIBLE);
						holder.selfBody.setVisibility(View.GONE);

						holder.otherVideoImage.setVisibility(View.VISIBLE);
						{
							holder.otherVideoPlay.setVisibility(View.GONE);
							holder.otherContent.setVisibility(View.GONE);
							holder.otherVoiceIcon.setVisibility(View.GONE);
							holder.otherVoiceContent.setVisibility(View.GONE);
							holder.otherVoiceLength.setVisibility(View.GONE);
						}
					}
					break;
				case 4: // video
					holder.systemContent.setVisibility(View.GONE);
					if (entry.isSelf()) {
						holder.otherBody.setVisibility(View.GONE);
						holder.selfBody.setVisibility(View.VISIBLE);
						holder.selfVideoImage.setVisibility(View.VISIBLE);
						holder.selfVideoPlay.setVisibility(View.VISIBLE);
						{
							holder.selfContent.setVisibility(View.GONE);
							holder.selfVoiceIcon.setVisibility(View.GONE);
							holder.selfVoiceContent.setVisibility(View.GONE);
							holder.selfVoiceLength.setVisibility(View.GONE);
						}
					} else {
						holder.otherBody.setVisibility(View.VISIBLE);
						holder.selfBody.setVisibility(View.GONE);

						holder.otherVideoImage.setVisibility(View.VISIBLE);
						holder.otherVideoPlay.setVisibility(View.VISIBLE);
						{
							holder.otherContent.setVisibility(View.GONE);
							holder.otherVoiceIcon.setVisibility(View.GONE);
							holder.otherVoiceContent.setVisibility(View.GONE);
							holder.otherVoiceLength.setVisibility(View.GONE);
						}
					}
					break;
				case 100: // system entries
				case 101:
				case 102:
				case 103:
					holder.systemContent.setVisibility(View.VISIBLE);
					holder.selfBody.setVisibility(View.GONE);
					holder.otherBody.setVisibility(View.GONE);
					break;
				default:
					holder.systemContent.setVisibility(View.GONE);
					if (entry.isSelf()) {
						holder.otherBody.setVisibility(View.GONE);
						holder.selfBody.setVisibility(View.VISIBLE);
						holder.selfContent.setVisibility(View.VISIBLE);
						{
							holder.selfVideoImage.setVisibility(View.GONE);
							holder.selfVideoPlay.setVisibility(View.GONE);
							holder.selfVoiceIcon.setVisibility(View.GONE);
							holder.selfVoiceContent.setVisibility(View.GONE);
							holder.selfVoiceLength.setVisibility(View.GONE);
						}
					} else {

						holder.otherBody.setVisibility(View.VISIBLE);
						holder.selfBody.setVisibility(View.GONE);
						holder.otherContent.setVisibility(View.VISIBLE);
						{
							holder.otherVideoImage.setVisibility(View.GONE);
							holder.otherVideoPlay.setVisibility(View.GONE);
							holder.otherVoiceIcon.setVisibility(View.GONE);
							holder.otherVoiceContent.setVisibility(View.GONE);
							holder.otherVoiceLength.setVisibility(View.GONE);
						}
					}
					break;
				}



			// The holder is stored on the view so that the else branch can get it back when the
			// row is recycled.
			v.setTag(holder);
           
            
        } else {
        	holder = (ViewHolder) v.getTag();
        }
        
        if (entry == null)
        {
            return v;
        }

					// An entry with no createAt keeps whatever time label the recycled row last
					// showed.
					if (entry.createAt != null) {
						boolean shouldHide = false;
						if (position != 0) {
							ChatEntry item = entries.get(position - 1);
							if (null != item ) {

								Calendar previousCreateAt = item.createAt;
								Calendar nextCreateAt = entry.createAt;

								if (previousCreateAt!=null) {
									// Both times are cut to whole minutes since the epoch, so the
									// label hides only when both fall in the same clock minute.
									// For example, 10:05:10 after 10:05:50 hides, while 10:06:00
									// after 10:05:59 shows.
									Long perviousTime = previousCreateAt.getTimeInMillis()/1000/60;
									Long nextTime = nextCreateAt.getTimeInMillis()/1000/60;
									// entries within the same minute as the previous one share its time label
									if ((perviousTime - nextTime == 0)) {
										shouldHide = true;
									}
								}
							}
						}

						if (shouldHide) {
							holder.time.setVisibility(View.GONE);
						} else {
							holder.time.setVisibility(View.VISIBLE);

							// Both calendars are read in the default time zone. The day
							// comparisons below use the day of the month only, within the same
							// year and month.
							Calendar utcCalendar = entry.createAt;
							Calendar localCalendar = Calendar.getInstance();
							int currentDay = localCalendar.get(Calendar.DAY_OF_MONTH);
							int utcDay = utcCalendar.get(Calendar.DAY_OF_MONTH);
							Date date = utcCalendar.getTime();
					        String display;
					        // An entry from another calendar year, earlier or later, shows year,
					        // date and time.
					        if (localCalendar.get(Calendar.YEAR) != utcCalendar.get(Calendar.YEAR)) {
					            SimpleDateFormat formatter =
					                new SimpleDateFormat(XddApp.appContext.getString(R.string.datetime_format_year_date_time));
					            display = formatter.format(date);
					        } else if (localCalendar.get(Calendar.MONTH) == utcCalendar.get(Calendar.MONTH) &&
					                utcDay >= (currentDay-1)) {
					            // This branch is reached in the same year and month when the
					            // entry's day is yesterday or later. If today is the 15th, an
					            // entry on the 14th shows "yesterday" plus the time, and one on
					            // the 15th shows only the time. On the 1st of a month, an entry
					            // from the last day of the month before fails the month test and
					            // gets a date and time, not "yesterday".
					            if (utcDay==(currentDay-1)) {
					                SimpleDateFormat formatter =
					                    new SimpleDateFormat(XddApp.appContext.getString(R.string.datetime_format_time));
					                display = XddApp.appContext.getString(R.string.yesterday)+" "+formatter.format(date);
					            } else if (utcDay==currentDay) {
					                SimpleDateFormat formatter =
					                    new SimpleDateFormat(XddApp.appContext.getString(R.string.datetime_format_time));
					                display = formatter.format(date);
					            } else {
					                // The entry's day is later in the current month than today, so
					                // it gets a date and time.
					                SimpleDateFormat formatter =
					                    new SimpleDateFormat(XddApp.appContext.getString(R.string.datetime_format_date_time));
					                display = formatter.format(date);
					            }
					        } else if ((localCalendar.getTimeInMillis() - utcCalendar.getTimeInMillis())<0) {
					            SimpleDateFormat formatter =
					                new SimpleDateFormat(XddApp.appContext.getString(R.string.datetime_format_year_date_time));
					            display = formatter.format(date);
					        } else {
					            // The entry is in an earlier month of the current year, so it
					            // shows date and time without the year.
					            SimpleDateFormat formatter =
					                new SimpleDateFormat(XddApp.appContext.getString(R.string.datetime_format_date_time));
					            display = formatter.format(date);
					        }
					        
					        // When a location text is present, it is added after the time.
					        // Otherwise a trailing space is kept.
					        if (entry.loc != null && entry.loc.length() > 0) {
								holder.time.setText(display +" "+ entry.loc);
					        }else {
					        	holder.time.setText(display +" ");
					        }
						}
					}

			        {
			        	// The user is looked up on every bind. Only the four message types get an
			        	// avatar; system and unknown entries leave their avatar views as they are.
			        	User user = UserDao.getUser(entry.userId);
			        	if ((entry.type == 1||entry.type == 2 ||entry.type == 3||entry.type == 4)&&user != null) {
			        		if (entry.isSelf()) {
			        			bindUserAvatar(holder.selfAvatar, user);
			        		}else {
								bindUserAvatar(holder.otherAvatar, user);
							}
			        	} else if (entry.type == 1||entry.type == 2 ||entry.type == 3||entry.type == 4) {
			        		ImageView avatar = entry.isSelf() ? holder.selfAvatar : holder.otherAvatar;
			        		ImageLoader.displayUserAvatar(avatar, activity2, null);
			        		// The listeners are cleared so that a recycled row does not keep
			        		// opening the profile of the user it showed before.
			        		avatar.setOnClickListener(null);
			        		avatar.setOnLongClickListener(null);
			        	}

					}

					// Each branch fills only the part that the visibility switch made visible for
					// this type and sender.
					if (entry.type == 1) {
						if (entry.content!=null) {
							if (entry.isSelf()) {
								EmotionHelper.setEmoticonText(holder.selfContent, entry.content);
								TextSpanUtils.removeUnderlines(holder.selfContent);
							} else {
								EmotionHelper.setEmoticonText(holder.otherContent, entry.content);
								TextSpanUtils.removeUnderlines(holder.otherContent);
							}
						}
					} else if (entry.type == 2) {
								if (entry.isSelf()) {
									this.bindVoice(entry, holder.selfVoiceContent, holder.selfVoiceIcon, holder.selfVoiceLength);
								} else {
									this.bindVoice(entry, holder.otherVoiceContent, holder.otherVoiceIcon, holder.otherVoiceLength);
								}
					} else if (entry.type == 3) {
						if (entry.isSelf()) {
							// For an image entry, content is passed directly as the image path at
							// thumbnail size.
							ImageLoader.displayImage(ImageFileCache.getInstance(), entry.content, ImageRequest.ImageSize.THUMBNAIL, holder.selfVideoImage, activity2);
						} else {
							ImageLoader.displayImage(ImageFileCache.getInstance(), entry.content, ImageRequest.ImageSize.THUMBNAIL, holder.otherVideoImage, activity2);
						}
					} else if (entry.type == 4) {
						if (entry.isSelf()) {
							bindVideo(entry, holder.selfVideoImage, holder.selfVideoPlay);
						} else {
							bindVideo(entry, holder.otherVideoImage, holder.otherVideoPlay);
						}
					} else {
						// System entries show their computed text in the centered system part.
						// Other unknown types show a fixed placeholder, but only when content is
						// non-null.
						if (entry.isSystemChatEntry()) {
							EmotionHelper.setEmoticonText(holder.systemContent, entry.getChatEntryContent());
							TextSpanUtils.removeUnderlines(holder.systemContent);
						} else {
                            if (entry.content!=null) {
                                if (entry.isSelf()) {
                                    EmotionHelper.setEmoticonText(holder.selfContent, v.getResources().getString(R.string.chat_entry_unknown_type));
                                    TextSpanUtils.removeUnderlines(holder.selfContent);
								} else {
									EmotionHelper.setEmoticonText(holder.otherContent, v.getResources().getString(R.string.chat_entry_unknown_type));
									TextSpanUtils.removeUnderlines(holder.otherContent);
								}
                            }
						}
					}
        

		return v;
	}
	
	/**
	 * The user passed in must not be null, because user2.id and user2.icon are read here. A tap
	 * opens the profile, and a long press acts on the user's icon.
	 */
	private void bindUserAvatar(ImageView infoIcon, User user2) {
		ImageLoader.displayUserAvatar(infoIcon, activity2, user2);
		infoIcon.setOnClickListener(new ProfileLinkSpan(activity2, user2.id));
		infoIcon.setOnLongClickListener(new PhotoLongClickListener(user2.icon, activity2));
	}

	/**
	 * The thumbnail is loaded from content plus "/i", the same path that VideoClickListener passes
	 * as the preview picture.
	 */
	private void bindVideo(ChatEntry entry, ImageView displayImage, ImageView videoPlay) {
	    String path = entry.content + "/i";
	    ImageLoader.displayImage(ImageFileCache.getInstance(),
	            path, ImageRequest.ImageSize.THUMBNAIL, displayImage, activity2);
	    if (null != videoPlay) {
	        videoPlay.setOnClickListener(new VideoClickListener(entry));
        }
	}

	/**
	 * A row shows a pause icon and the playback progress only while it is the entry last tapped
	 * and playStatus is 1. Any other state shows a play icon and the clip's full length.
	 */
	private void bindVoice(ChatEntry entry, TextView content, ImageView playIcon, TextView length) {
		content.setText(R.string.chat_entry_voice);
		// status 1: this entry is currently playing
		if (entry.id.equals(playingEntryId)
		 && this.playStatus == 1) {
		    playIcon.setImageResource(R.drawable.voice_pause_active);
		    length.setText(StringUtils.formatDuration(this.playProgress));
		} else {
		    playIcon.setImageResource(R.drawable.voice_play_active);
            length.setText(StringUtils.formatDuration(entry.len));
		}
		playIcon.setOnClickListener(new VoiceClickListener(entry.id,
                entry.content, entry.len, length, playIcon));
	}
	
	/**
	 * These fields are shared across all rows. playingEntryId is set by a voice tap, the playback
	 * values by setPlayStatus, and bindVoice reads all three.
	 */
	private String playingEntryId;
	private int playStatus;
	private int playProgress;
	// 1: playback begins, 2: paused, 3: stopped (resets to inactive 0)
	public void setPlayStatus(int playStatus) {
	    // Any other value is ignored. Status 2 keeps both the entry id and the progress, so a
	    // paused row goes back to the play icon and its full length on its next bind.
	    if (playStatus == 1) {
	        this.playStatus = playStatus;
	        this.playProgress = 0;
	    } else if (playStatus == 2) {
	        this.playStatus = playStatus;
	    } else if (playStatus == 3) {
            // Stopping clears the entry id, so no row matches in bindVoice after that.
            this.playingEntryId = null;
            this.playStatus = 0;
            this.playProgress = 0;
        }
	    
	}

	/**
	 * Keeps the row's entry id, clip path, length and views so that a tap can hand them to the
	 * activity's player.
	 */
	public final class VoiceClickListener implements View.OnClickListener {
	    private ImageView playIcon;
	    private String entryId;
	    private String content;
        private int len;
        private TextView length;

        public VoiceClickListener(String entryId, String content, int len, TextView length, ImageView icon) {
	        this.entryId = entryId;
	        this.content = content;
	        this.len = len;
	        this.length = length;
	        this.playIcon = icon;
        }

        @Override
        public void onClick(View v) {
            // The id is recorded before playback starts, so a bind that follows a status change
            // can find the playing row.
            playingEntryId = entryId;
            activity2.playVoice(content, len, length, playIcon);
        }
    }

    /**
     * Opens the streaming player for one video entry, set to start right away and to play from the
     * network, not a local file.
     */
    private final class VideoClickListener implements android.view.View.OnClickListener {
        private ChatEntry entry;

        public VideoClickListener(ChatEntry entry) {
            super();
            this.entry = entry;
        }
        
        @Override
        public void onClick(View v) {
	        Intent intent = new Intent(activity2, StreamingMediaPlayActivity.class);
	        // The video URL is the entry content itself, and the preview picture is that URL plus
	        // "/i".
	        intent.putExtra("com.brinotro.xdddev.streaming_activity.video_url", entry.content);
            intent.putExtra("com.brinotro.xdddev.streaming_activity.video_pic_url", entry.content + "/i");
            intent.putExtra("com.brinotro.xdddev.streaming_activity.play_immediately", true);
            intent.putExtra("com.brinotro.xdddev.streaming_activity.use_local_file", false);
            intent.putExtra("com.brinotro.xdddev.streaming_activity.hls_supported", false);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 0);

            activity2.startActivity(intent);
        }
    };
    
	/**
	 * Keeps its own copies of the activity and user id for the two click paths below.
	 */
	private final class ProfileLinkSpan extends UserTargetClickListener {
        BaseActivity activity3;
        String userId2;

		private ProfileLinkSpan(BaseActivity activity, String userId) {
			super(activity, userId);
            activity3 = activity;
			userId2 = userId;
		}

		@Override
		public void onClick(View widget) {
			// A null or empty user id does nothing. Otherwise the profile screen opens, marked as
			// coming from a chat, along with whether this chat is single.
			if (userId2!=null && userId2.length() > 0) {
                Intent intent = new Intent(activity3, UserProfileActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", userId2);
                intent.putExtra("com.brinotro.xdd.yuan.chat_profile", true);
                intent.putExtra("com.brinotro.xdd.yuan.chat", isSingleChat);
                activity3.startWithTitleOrPic(intent, activity3.pendingTitle, activity3.pendingTitlePicId);
			}
		}

        @Override
        public void onUserSelected(String userId) {

            // Selecting the current account's own id does nothing. Any other id opens a chat
            // screen for that user, using the title and picture pending on activity2 rather than
            // activity3.
            if (userId.equals(AccountDao.getCurrentUserId())) {
			} else {
				Intent intent = new Intent(activity3, ChatEntryActivity.class);
				intent.putExtra("com.brinotro.xdd.yuan.String", userId);
                activity3.startWithTitleOrPic(intent, activity2.pendingTitle, activity2.pendingTitlePicId);
			}
        }
	}
	
}
