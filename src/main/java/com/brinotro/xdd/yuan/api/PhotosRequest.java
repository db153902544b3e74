/*
 * Talks to the photo endpoints of the API, with an integer mode choosing the URL, HTTP method,
 * request body and how the reply is handled. Modes 2 and 3 list the photos of an album or of a
 * purpose such as cover or icon and save each one to PhotoStore. Mode 4 makes a photo the cover or
 * icon of the current user or of another user. Mode 5 deletes a photo on the server and then from
 * the local store, and mode 1 parses an album list. Callers build a request through the static
 * factories and read photos after it has run.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.PhotoStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Album;
import com.brinotro.xdd.yuan.entity.Photo;
import com.brinotro.xdd.yuan.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosRequest extends JsonEntityHandler {

	private static final String TAG = PhotosRequest.class.getSimpleName();
	/**
	 * Holds "cover" or "icon" for modes 3 and 4, but the album id for mode 5, whose URL puts it in
	 * the album slot.
	 */
	private String purpose;
	private int mode;
	private String userId;
	private List<Album> albums = new ArrayList<Album>();
	private static String albumsUrlFormat = "s/user/%s/albums";
	private static String albumPhotosUrlFormat = "s/album/%s/photoes";
	private static String myAlbumPhotosUrlFormat = "s/me/album/%s/photoes";
	private static String useUrlFormat = "s/me/use/%s";
	private static String photoUrlFormat = "s/me/album/%s/photo/%s";
	private String albumId;
	public List<Photo> photos = new ArrayList<Photo>();
	private Calendar since;
	private Calendar until;
	private int count;
	private String photoId;
	/**
	 * Id of another user the change applies to; it is sent as xrep, and when it is empty mode 4
	 * updates the current profile instead.
	 */
	private String replyId;

	/**
	 * Shared by modes 4 and 5; the three strings land in purpose, photoId and replyId in that
	 * order. Other mode values leave the HTTP method unset here.
	 */
	private PhotosRequest(final int mode, final String param1, final String param2, final String param3) {
		this.purpose = param1;
		this.photoId = param2;
		this.replyId = param3;
		this.mode = mode;
		if(mode == 4){
			this.method = ApiRequest.HttpMethod.POST;
		}else if(mode == 5){
			this.method = ApiRequest.HttpMethod.PUT;
		}
	}

	private PhotosRequest(final String albumId, final Calendar since,
			final Calendar until) {
		this.albumId = albumId;
		this.since = since;
		this.until = until;
		this.count = 32;
		this.mode = 2;
		this.method = ApiRequest.HttpMethod.GET;
	}

	private PhotosRequest(final String purpose, final Calendar since,
			final Calendar until, final String replyId) {
		this.purpose = purpose;
		this.since = since;
		this.until = until;
		this.count = 32;
		this.mode = 3;
		this.replyId = replyId;
		this.method = ApiRequest.HttpMethod.GET;
	}

	public static PhotosRequest photosInAlbum(final String albumId, final Calendar since,
			final Calendar until) {
		return new PhotosRequest(albumId, since, until);
	}

	public static PhotosRequest userPhotosInRange(final String purpose, final Calendar since,
			final Calendar until, final String replyId) {
		return new PhotosRequest(purpose, since, until, replyId);
	}

	public static PhotosRequest useAsCoverOrIcon(final String purpose, final String photoId, final String replyId){
		return new PhotosRequest(4, purpose, photoId, replyId);
	}
	
	public static PhotosRequest deletePhoto(final String albumId, final String photoId, final String replyId){
		return new PhotosRequest(5, albumId, photoId, replyId);
	}

	@Override
	protected final void handleJson(final JSONObject json) throws Exception {
		if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
			final JSONArray data = json.optJSONArray("data");
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					final JSONObject jsonObj = data.getJSONObject(i);
					if (this.mode == 1) {
						final Album album = new Album();
						album.id = jsonObj.optString("id");
						album.type = jsonObj
								.optInt("type");
						album.name = jsonObj.optString("name");
						album.desc = jsonObj.optString("desc");
						album.count = jsonObj.optInt("count");
						Calendar ca = Calendar.getInstance();
						ca.setTimeInMillis(jsonObj
								.optLong("createAt"));
						album.createAt = ca;
						album.url = jsonObj.optString("url");
						album.owner = jsonObj
								.optString("owner");
						ca = Calendar.getInstance();
						ca.setTimeInMillis(jsonObj
								.optLong("lastModified"));
						album.lastModified = ca;
						this.albums.add(album);
					} else if (this.mode == 2 || this.mode == 3) {
						String purpose = this.purpose;
						final Photo photo = new Photo();
						photo.id = jsonObj.optString("id");
						photo.url = jsonObj.optString("url");
						photo.owner = jsonObj
								.optString("owner");
						photo.albumId = jsonObj
								.optString("albumId");
						// Photos listed by purpose are filed under the pseudo album "cover" or
						// "icon" instead of the server's album id before being saved.
						if ("cover".equals(purpose)) {
							photo.albumId = "cover";
						} else if ("icon".equals(purpose)) {
							photo.albumId = "icon";
						}
						Calendar ca = Calendar.getInstance();
						ca.setTimeInMillis(jsonObj
								.optLong("createAt"));
						photo.createAt = ca;
						ca = Calendar.getInstance();
						ca.setTimeInMillis(jsonObj
								.optLong("lastModified"));
						photo.lastModified = ca;
						this.photos.add(photo);
						PhotoStore.save(photo);
					}
				}
			}
		}else if(this.mode == 4){
			final JSONObject data = json.optJSONObject("data");
			String url = data.optString("url");
			// A non-empty replyId means the photo was set for another user: that user's stored
			// cover or icon is updated, and if the DAO reports no update the user is fetched again
			// from the server.
			if(this.replyId != null && this.replyId.length() > 0){
				boolean result = false;
				if(this.purpose.equals("cover")){
					result = UserDao.setCover(this.replyId, url);
				}else if(this.purpose.equals("icon")){
					result = UserDao.setIcon(this.replyId, url);
				}
				if(!result){
					final Set<String> users = new HashSet<String>();
					users.add(this.replyId);
					UserListRequest.preloadUsers(users, true);
				}
			}else{
				// Without a replyId the current user's own profile is updated.
				if(this.purpose.equals("cover")){
					ProfileStore.updateCover(url);
				}else if(this.purpose.equals("icon")){
					ProfileStore.updateIcon(url);
				}
			}
		}
	}

	@Override
	protected final String getUrl() {
		String path = "";
		switch(this.mode){
		case 1:
			path = String.format(albumsUrlFormat, this.userId);
			break;
		case 2:
		case 3:
			// Modes 2 and 3 build the full URL, base included, and return it directly instead of
			// reaching the shared return at the end.
			StringBuffer sb = new StringBuffer();
			sb.append(XddApp.apiBaseUrl);
			if (this.mode == 2) {
				sb.append(String.format(albumPhotosUrlFormat, this.albumId));
			} else if (this.mode == 3) {
				sb.append(String.format(myAlbumPhotosUrlFormat, this.purpose));
			} else {
				return null;
			}
			sb.append("?");
			if (this.mode == 3) {
				String un = this.replyId;
				if (un != null) {
					sb.append(String.format("xrep=%s&", un));
				}
			}

			// The bounds are made exclusive by one millisecond: since 1000 and until 5000 give
			// since=1001&until=4999.
			if (this.since != null) {
				sb.append(String.format("since=%d&", this.since
						.getTimeInMillis() + 1L));
			}
			if (this.until != null) {
				sb.append(String.format("until=%d&", this.until
						.getTimeInMillis() - 1L));
			}
			if (this.count != 0) {
				sb.append(String.format("count=%d&", this.count));
			}
			// Every pair ends in '&', so the last character is dropped; for album a1 with only
			// until 5000 the URL ends in photoes?until=4999&count=32.
			if (this.replyId != null || this.since != null || this.until != null || this.count != 0){
				sb.deleteCharAt(sb.length() - 1);
			}

			return sb.toString();
		case 4:
			path = String.format(useUrlFormat, this.purpose);
			break;
		case 5:
			path = String.format(photoUrlFormat, this.purpose, this.photoId);
			// The target user goes in the query string, because buildBody adds nothing for mode 5.
			if(this.replyId != null && this.replyId.length() > 0){
				path += "?xrep=" + this.replyId;
			}
			break;
		}
		return XddApp.apiBaseUrl + path;
	}

	@Override
	protected final void buildBody(final Map<String, Object> args) {
		// Only mode 4 posts a body: the chosen photo and, when present, the target user.
		if(this.mode == 4){
			args.put("photoId", this.photoId);
			if(this.replyId != null){
				args.put("xrep", this.replyId);
			}
		}
	}

	@Override
	protected final void parseStream(final InputStream in) throws Exception {
		// A delete counts as done once a response arrives: the body is not parsed and the photo is
		// removed from PhotoStore by id.
		if(this.mode == 5){
			PhotoStore.deleteById(this.photoId);
			Logger.error(TAG + this.connection.hashCode(), "done");
		}else{
			super.parseStream(in);
		}
	}

}
