/*
 * Builds styled text for note and comment views: plain or emoticon text, lists of user names that
 * open a user page when tapped, bold place names, and link spans without underline. The builders
 * collect plain text in a StringBuilder and record the character range of each name as they
 * append. They then pass the text through EmotionHelper.buildEmoticonText and lay UserClickSpan
 * over the recorded ranges. Names come from UserDao.getUserFullName, and the ranges are measured
 * on the plain text before emoticon building.
 */
package com.brinotro.xdd.yuan.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.ClickPreventableTextView;

import java.util.ArrayList;
import java.util.List;

public final class TextSpanUtils {

	/**
	 * URL span that keeps the parent's drawing but turns the underline off.
	 */
	public static class URLSpanNoUnderline extends ClickPreventableTextView.TrickyUrlSpan {

		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
	
	/**
     * 删掉URLSpan的下划线
     */
    public static void removeUnderlines(TextView textView) {
        // Only text already held as a Spannable is changed. Each URL span is swapped for an
        // underline-free one over the same range and URL, and spans no longer attached, which
        // report -1, are skipped.
        if (textView.getText() instanceof Spannable) {
            Spannable s = (Spannable) textView.getText();
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                if (start != -1 && end != -1) {
                    s.removeSpan(span);
                    s.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
                }
            }
        }
    }

	private final static int linkColor = XddApp.appContext.getResources()
			.getColor(R.color.common_theme_color);

	/**
	 * Character range of one user's name inside the text being built, kept until the final
	 * spannable exists.
	 */
	private static final class SpanRange {
		public String userId;
		public int start;
		public int end;

		public SpanRange(String userId, int start, int end) {
			this.userId = userId;
			this.start = start;
			this.end = end;
		}
	}
	
	public static SpannableString buildNoteText(Note note,
			float defaultTextSize) {

		StringBuilder sb = new StringBuilder();

		// Ref type 17 leaves the text empty, which gives an empty SpannableString; unsupported
		// types skip emoticon conversion.
		if (note.getRefType() != 17) {
			sb.append(note.text);
		}

		SpannableString ss = null;
		if (note.unsupportedType()) {
			ss = new SpannableString(sb);
		} else if (sb.length() > 0) {
			ss = EmotionHelper.buildEmoticonText(sb, defaultTextSize);
		} else {
			ss = new SpannableString("");
		}
		return ss;
	}

	/**
	 * @param prefixElement
	 *            是否需要一个前置分隔符
	 */
	public static SpannableString buildWithUsersText(BaseActivity activity,
			Note note, float defaultTextSize, boolean prefixElement) {
		SpannableString ss = null;
		// Returns null when there is no note or no with-users.
		if (null != note && null != note.with && note.with.size() > 0) {
			List<Note.WithUser> withList = note.with;

			String splitter = activity.getString(R.string.common_item_splitter);

			StringBuilder sb = new StringBuilder();
			if (prefixElement) {
				sb.append(" - ");
			}
			sb.append(activity.getString(R.string.common_be_friend));
			// The header length marks where names begin, so a splitter goes only before the second
			// and later names.
			final int CURRENT_LEN = sb.length();

			List<SpanRange> spanRanges = new ArrayList<SpanRange>();

			for (Note.WithUser withUser : withList) {
				if (sb.length() > CURRENT_LEN) {
					sb.append(splitter);
				}

				// Users with isVella get a full name and a clickable span; others show their raw
				// id with no span. For example, with a 4-character header, a 1-character splitter
				// and the names "Ann" then "Bo", the spans are 4..7 and 8..10.
				if (withUser.isVella) {
					String name = UserDao.getUserFullName(withUser.id);
					spanRanges.add(new SpanRange(withUser.id, sb.length(), sb
							.length() + name.length()));
					sb.append(name);
				} else {
					sb.append(withUser.id);
				}
			}

			ss = EmotionHelper.buildEmoticonText(sb, defaultTextSize);

			for (SpanRange range : spanRanges) {
				ss.setSpan(new UserClickSpan(activity, range.userId),
						range.start, range.end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		return ss;
	}

	public static SpannableString buildSenderText(BaseActivity activity,
			Note note, float defaultTextSize) {
		final String name = UserDao.getUserFullName(note.senderId);
		final int userNameLength = name.length();
		final String sourceString = activity
				.getString(R.string.activity_join_kids_app);
		// The name's span starts where the first % sits in the format. For example, the format "%s
		// joined" with the name "Li" spans 0..2. This works because String.format copies the text
		// before the first % unchanged.
		final int percentIndex = sourceString.indexOf("%");
		SpannableString ss = EmotionHelper.buildEmoticonText(String.format(
				sourceString, name),defaultTextSize);
		ss.setSpan(new UserClickSpan(activity, note.senderId), percentIndex,
				userNameLength + percentIndex, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static SpannableString buildChangeCoverText(BaseActivity activity) {

		String text = activity.getString(R.string.change_cover);
		SpannableString ss = new SpannableString(text);

		return ss;
	}

	public static SpannableString buildBeFriendsText(BaseActivity activity,
			Note note, float defaultTextSize) {
		final String text = activity.getString(R.string.be_friends);
		// Uses only the first with-user, linked the same way as in buildSenderText.
		final int percentIndex = text.indexOf("%");
		final String name = note.with.get(0).id;
		String userName = UserDao.getUserFullName(name);
		SpannableString ss = EmotionHelper.buildEmoticonText(String.format(text,
				userName), defaultTextSize);
		ss.setSpan(new UserClickSpan(activity, name), percentIndex,
				userName.length() + percentIndex, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static SpannableString buildPlaceText(BaseActivity activity,
			Note note, float defaultTextSize) {

		StringBuilder sb = new StringBuilder();

		sb.append(activity.getString(R.string.common_be_place));
		sb.append(" ");
		// Offsets are taken after the header and a space, so only the place name is bold.
		final int placeNameStart = sb.length();
		final int placeNameEnd = placeNameStart + note.atName.length();
		sb.append(note.atName);

		SpannableString ss = EmotionHelper.buildEmoticonText(sb, defaultTextSize);
		ss.setSpan(new StyleSpan(Typeface.BOLD), placeNameStart, placeNameEnd,
				SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static SpannableStringBuilder buildAddFriendInviteText(
			BaseActivity activity, Note note, float defaultTextSize) {

		List<String> userIds = new ArrayList<String>();

		// Only isVella users are listed, and the suffix is appended after the clickable list.
		for (Note.WithUser withUser : note.with) {
			if (withUser.isVella) {
				userIds.add(withUser.id);
			}
		}

		return new SpannableStringBuilder(
				buildUserListText(
						activity,
						activity.getString(R.string.add_friend_invite_prefix),
						userIds, defaultTextSize))
				.append(activity.getString(R.string.add_friend_invite_suffix));
	}

	private static SpannableString buildUserListText(final BaseActivity activity,
			final String prefixString, final List<String> userIdList,
			final float defaultTextSize) {
		// A limit of -1 means no limit, since the countdown never reaches zero.
		return buildUserListText(activity, prefixString, userIdList, -1, defaultTextSize);
	}

	public static SpannableString buildUserListText(final BaseActivity activity,
			final String prefixString, final List<String> userIdList,
			final int maxUserCount, final float defaultTextSize) {
		SpannableString ss = null;
		// A null or empty id list gives null rather than an empty string.
		if (null != userIdList && userIdList.size() > 0) {
			String prefixStr = "";
			if (null != prefixString) {
				prefixStr = prefixString;
			}

			String splitter = activity.getString(R.string.common_item_splitter);

			StringBuilder sb = new StringBuilder(prefixStr);
			final int CURRENT_LEN = sb.length();

			List<SpanRange> spanRanges = new ArrayList<SpanRange>();

			// Counts down once per name and stops at zero. For example, a limit of 2 with three
			// ids lists two names, a limit of 0 leaves only the prefix, and any negative limit
			// lists them all.
			int curCount = maxUserCount;
			
			for (String userId : userIdList) {
				
				if (curCount == 0) {
					break;
				} else {
					--curCount;
				}

				if (sb.length() > CURRENT_LEN) {
					sb.append(splitter);
				}
				String name = UserDao.getUserFullName(userId);
				spanRanges.add(new SpanRange(userId, sb.length(), sb.length()
						+ name.length()));
				sb.append(name);
			}

			ss = EmotionHelper.buildEmoticonText(sb, defaultTextSize);

			for (SpanRange range : spanRanges) {
				ss.setSpan(new UserClickSpan(activity, range.userId),
						range.start, range.end,
						SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		return ss;
	}
	
	public static SpannableString buildAboutText(BaseActivity activity, Note note, float defaultTextSize) {
		SpannableString ss = null;
		// Returns null when aboutList is null or empty; otherwise it lists every id in it with no
		// limit.
		if (null != note.aboutList && note.aboutList.size() > 0) {
			return buildUserListText(activity, activity.getString(R.string.about_suffix),
					note.aboutList, defaultTextSize);
		}
		return ss;
	}

	public static SpannableString buildUserText(BaseActivity activity,
			String userId, float defaultTextSize) {
		String name = UserDao.getUserFullName(userId);
		// The whole name forms one clickable span.
		SpannableString ss = EmotionHelper.buildEmoticonText(name, defaultTextSize);
		ss.setSpan(new UserClickSpan(activity, userId), 0, name.length(),
				SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static SpannableStringBuilder buildCommentText(BaseActivity activity,
			Comment comment, float defaultTextSize) {

		SpannableStringBuilder ssb = null;

		// A null comment gives null; the reply part is added only when replyUserId is non-empty,
		// giving name, reply text, then the second name.
		if (null != comment) {
			ssb = new SpannableStringBuilder();

			ssb.append(buildUserText(activity, comment.userId, defaultTextSize));

			if (null != comment.replyUserId && comment.replyUserId.length() > 0) {

				ssb.append(activity.getString(R.string.comment_reply));
				ssb.append(buildUserText(activity, comment.replyUserId, defaultTextSize));
			}
		}

		return ssb;
	}

	public static SpannableString buildTipText(BaseActivity activity, Note note) {
		String label;
		// Ref type 3 shows the sleep tip, and every other type gets the wake-up tip.
		switch (note.getRefType()) {
		case 3:
			label = activity.getString(R.string.sleep_tip);
			break;
		default:
			label = activity.getString(R.string.wake_up_tip);
			break;
		}
		return new SpannableString(label);
	}

	/**
	 * Clickable name span drawn in the theme color without underline; a tap calls openUserPage on
	 * the activity that built it.
	 */
	public final static class UserClickSpan extends ClickPreventableTextView.ClickableAction {

		private BaseActivity activity;
		private String userId;

		public UserClickSpan(BaseActivity activity, String userId) {
			this.activity = activity;
			this.userId = userId;
		}

		@Override
		public final void updateDrawState(TextPaint ds) {
			ds.setColor(linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public final void onClicked() {
			activity.openUserPage(userId);
		}
	}
}
