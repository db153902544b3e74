package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ConnectionDao;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.Connection;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.NotificationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注/被关注列表相关的api
 */
public final class ConnectionListRequest extends JsonEntityHandler {

    private String targetUserId;
    /**
     * 模式：0-全部列表，1-未处理的被关注者列表，2-单个关系
     */
    private int mode;
    private String ownerId;
    private Boolean selfOnly = false;

    private int count = 0;

    /**
	 * 获取关注/被关注列表
	 * @param ownerId
	 * @param isFollowing  true表示查询当前用户自己的列表
	 */
    public ConnectionListRequest(String ownerId, Boolean isFollowing) {
    	this.ownerId = ownerId;
    	selfOnly  = isFollowing;
    	method = ApiRequest.HttpMethod.GET;
    	mode = 0;
    }

	/**
	 * to get a single connection or new connection notification
	 * @param type 见 Mode
	 */
	public ConnectionListRequest(String uid, int type) {
			// Mode.SINGLE (1) maps to internal mode 2 and Mode.PASSIVE (2) maps to internal mode
			// 1. Any other type leaves mode at 0 with method, ownerId and targetUserId unset.
			if (type == Mode.SINGLE) {
	            targetUserId = uid;
	            method = ApiRequest.HttpMethod.GET;
	            selfOnly = false;
	            this.mode = 2;
	        }
	        else if (type == Mode.PASSIVE) { //获取未处理的被关注者列表
				ownerId = uid;
				selfOnly = true;
				method = ApiRequest.HttpMethod.GET;
				this.mode = 1;
			}
	}

	@Override
    protected final String getUrl() {

        String path = new String();
        if (mode == 1) {
			path = "s/me/connections/passivePending";
		}
		else if (mode == 2) {
			path = String.format("s/connection/%s", targetUserId);
		}
        else if (selfOnly) {
			path = "s/me/connections";
		}
		else {
			path = "s/user/" + ownerId + "/connections";
		}
        return XddApp.apiBaseUrl + path;
    }

    @Override
    protected final void buildBody(Map<String, Object> body) {
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {

        JSONArray records = null;
        JSONObject data = null;
        Connection temp = null;
        Connection obj = null;
        Set<String> uids = new HashSet<String>();
        List<Connection> entities = new ArrayList<Connection>();

        // parsing
        if(mode == 2)
        {
        	data = json.optJSONObject("data");
        	Connection con =  parseConnection(data);
        	uids.add(con.friendId);
        	obj = ConnectionDao.queryOneWhere(Connection.class, "user_id=? and friend_id=?", new String[] { String.valueOf(AccountDao.getCurrentUserId()), String.valueOf(targetUserId) });
        	if(obj==null)
        	{
        		con.userId = AccountDao.getCurrentUserId();
        		entities.add(con);
        	}
        	else{
        		// An existing row is queued only when pending or active changed. Unchanged
        		// relations are not rewritten.
        		if(obj.pending!=con.pending||obj.active!=con.active){
        			obj.pending = con.pending;
        			obj.active = con.active;
        			entities.add(obj);
        		}
            	}
        }else{
        	records = json.optJSONArray("data");
            if (records != null) {

            	// Only the full list (mode 0) first deletes every stored connection of the owner.
            	// Every record is then inserted fresh, since the lookup below finds no row. The
            	// passive pending list keeps the other rows.
            	if(mode==0)
            	{
					// delete all of the owner's connections.
					String sql = "delete from " + TableMapper.getTableName(Connection.class) + " where user_id" + "=?";
					XddApp.database.execSQL(sql, new String[] { String.valueOf(ownerId) });
                }
                // Holds the number of records in the response, whether or not they were saved.
                count = records.length();
                for (int i = 0; i < records.length(); i++) {
                    data = records.optJSONObject(i);

                    temp = parseConnection(data);
                    obj = ConnectionDao.queryOneWhere(Connection.class, "user_id=? and friend_id=?", new String[] { String.valueOf(ownerId), String.valueOf(temp.friendId) });

                    uids.add(temp.friendId);

                    if (obj == null) {
                        temp.userId = ownerId;
                        entities.add(temp);
                    } else if (obj.pending != temp.pending || obj.active != temp.active) {
                        obj.pending = temp.pending;
                        obj.active = temp.active;

                        entities.add(obj);
                    }

                }
            }
        }
        try {
            // Users are preloaded before any connection row is written. If preloading fails,
            // nothing from this response is stored, though the mode 0 delete has already run.
            // Error code 20000 is rethrown as 10000.
            if (uids.size() > 0) {
                UserListRequest.preloadUsers(uids, false);
            }
		}
		catch (AppException e)
		{
			if (e.getErrorCode()==20000)
			{
				throw new AppException(10000);
			}
			throw e;
		}

        for (int i = 0; i < entities.size(); i++) {
            Connection con = entities.get(i);

            // Re-queried just before writing. An existing row keeps its identity, so the update
            // targets it instead of adding a duplicate.
            obj = ConnectionDao.queryOneWhere(Connection.class, "user_id=? and friend_id=?", new String[] { String.valueOf(con.userId), String.valueOf(con.friendId) });
            if (obj == null) {
                ConnectionDao.insert(con);
            } else {
                con.identity = obj.identity;
                ConnectionDao.update(con);
            }
        }
		// The push notification is cleared only for the current user's own list (mode 0 with
		// selfOnly, or mode 1), never for another user's list or a single relation.
		if (selfOnly && (mode == 1 || mode == 0)) {
	        NotificationUtil.cancelPushNotification();
		}
    }

    public static final class Mode {
		public static final int SINGLE = 1;
		public static final int PASSIVE = 2;

		private static final int[] ALL_ITEMS = new int[]{ SINGLE, PASSIVE };

		protected Mode() {
		}
    }
}
