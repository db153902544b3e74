/*
 * Sends a friend-connection action to the server and mirrors it in the local Connection table. The
 * action code chosen in the constructor sets both the HTTP method and the URL, and the request
 * carries no body. After the reply has been read, parseStream inserts, updates or deletes the
 * Connection row of the current user and the friend.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ConnectionDao;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.entity.Connection;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class ConnectionRequest extends ApiRequest {
    
    private String friendId;
    
    // 101 invite, 102 delete, 103 accept, 104 reject
    private int action;
    
    public ConnectionRequest(String friendId, int action) {
        this.friendId = friendId;
        this.action = action;
        // Invite, accept and reject post and delete uses PUT; any other code leaves the method
        // unchanged.
        if(this.action == 101 || this.action == 103 || this.action == 104){
            method = HttpMethod.POST;
        }else if (this.action == 102) {
        	method = HttpMethod.PUT;
		}
    }
    
    @Override
    protected final String getUrl() {
        // An unknown action leaves the path empty, so the URL is just the base URL.
        String url = new String();
        if(action == 102 || action == 101){
            url = "s/connection/" + friendId;
        }else if(action == 103){
            url = "s/connection/" + friendId + "/accept";
        }else if(action == 104){
            url = "s/connection/" + friendId + "/reject";
        }
        return XddApp.apiBaseUrl + url;
    }
    

    @Override
    protected final void buildBody(Map<String, Object> map) {
    }
    
    @Override
    protected final void parseStream(InputStream inputStream) throws IOException {
		// Local changes happen only when the reply has been read into a non-null string; its
		// content is logged but not inspected.
		if (inputStream != null) {
			checkCancelled();
			Logger.error(this.getClass().getSimpleName(), "unzip");
			String jsonReturn = StreamUtil.readToString(inputStream);
			Logger.error(this.getClass().getSimpleName(), "parse");
			JsonEntityHandler.class.getSimpleName();
			Logger.printInfo("<<< " + jsonReturn);
			if (jsonReturn != null) {
				// Delete and reject both remove the local row if it exists.
				if (action == 102 || action == 104) {
					Connection entity = ConnectionDao.getConnection(AccountDao.getCurrentUserId(),
							friendId);
					if (entity != null) {
						EntityDao.delete(entity);
					}
				} else if (action == 103) {
					// Accept clears pending on an existing row, or creates a row that is neither
					// pending nor active.
					Connection connection = ConnectionDao.getConnection(AccountDao
							.getCurrentUserId(), friendId);
					if (connection == null) {
						connection = new Connection();
						connection.userId = AccountDao.getCurrentUserId();
						connection.friendId = friendId;
						connection.pending = false;
						connection.active = false;
						EntityDao.insert(connection);
					} else {
						connection.pending = false;
						EntityDao.update(connection);
					}
				} else if (action == 101) {
					// Invite stores a row that is pending and active only when none exists, so
					// repeated invites keep the first row.
					Connection entity = new Connection();
					entity.userId = AccountDao.getCurrentUserId();
					entity.friendId = friendId;
					entity.pending = true;
					entity.active = true;
					if(ConnectionDao.getConnection(entity.userId, entity.friendId) == null){
						EntityDao.insert(entity);
					}
				}
			}
		}
	}
}
