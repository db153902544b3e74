/*
 * Builds and runs the four account requests: sign-in, sign-out, password reset and registration.
 * Each private constructor fixes requestType (1 to 4), and callers reach them through the static
 * factories. The type then picks the URL in getUrl, the body fields in buildBody and the local
 * follow-up in handleJson. A successful sign-in or registration stores a new Account, loads the
 * profile and starts the push service, while sign-out logs off locally and stops it even when the
 * server call fails. onServerError turns server errors into AppException codes.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NotificationUtil;

import java.util.Map;

import org.json.JSONObject;

public final class AuthRequest extends JsonEntityHandler {

	private int requestType;
	private String account;
	private String password;
	private String verifyCode;
	private String area;
	private String name;
	/**
	 * Relative path for registration (type 4), appended to XddApp.apiBaseUrl in getUrl.
	 */
	private String schoolRegisterPath = "register/school";

	private AuthRequest() {
		this.requestType = 2;
		this.method = HttpMethod.POST;
	}

	private AuthRequest(String account) {
		this.requestType = 3;
		this.account = account;
		this.method = HttpMethod.POST;
	}

	private AuthRequest(String account, String password) {
		this.account = account;
		this.password = password;
		this.requestType = 1;
		this.method = HttpMethod.POST;
	}

	private AuthRequest(String account, String password, String verifyCode,String area,String name) {
		this.requestType = 4;
		this.account = account;
		this.password = password;
		this.verifyCode = verifyCode;
		this.area = area;
		this.name = name;
		this.method = HttpMethod.POST;
	}
	
	public static AuthRequest signIn(String account, String password) {
		return new AuthRequest(account, password);
	}
	
	public static AuthRequest forSignOut() {
		return new AuthRequest();
	}

	public static AuthRequest forReset(String account) {
		return new AuthRequest(account);
	}
	
	public static AuthRequest register(String account, String password, String verifyCode,String area,String name) {
		return new AuthRequest(account, password, verifyCode, area,name);
	}

	@Override
	protected final boolean needsAuth() {
		return false;
	}

	@Override
	protected final void handleJson(JSONObject response) throws Exception {
		// Registration returns userId, token and school at the top level, so only the other types
		// read the data object. data stays null for type 4, and the branches below keep to that
		// split.
		JSONObject data = null;
		if (this.requestType != 4) {
			data = response.optJSONObject("data");
		}
		if (this.requestType == 2) {
			Account.logoff();
		} else if (this.requestType == 3) {
			
		} else {
			String userId = null;
			String token = null;
			String schoolId = null;
			if (this.requestType == 4) {
				userId = response.optString("userId");
				token = response.optString("token");
				schoolId = response.optString("school");
			} else {
	            userId = data.optString("userId");
	            token = data.optString("token");
	            schoolId = data.optString("school");
			}

            // Looked up before the new record is saved, so its token can be compared once the
            // profile has loaded.
            Account existedAccount = AccountDao.getAccountByUserId(userId);

            // The new record takes its fields from the response and the account string given to
            // the factory, with status 1.
            Account account = new Account();
            account.userid = userId;
            account.token = token;
            account.schoolId = schoolId;
            account.accountString = this.account;
            account.status = 1;
            
            AccountDao.deactivateAllAccounts();
            AccountDao.saveAccount(account);
            
			if (this.requestType != 4) {
                // A missing firstSignIn flag counts as false.
                boolean firstTime = data.optBoolean("firstSignIn", false);
                DictionaryDao.setFirstTime(firstTime);
			}
			Logger.printInfo(userId);
			
			// If the profile load fails and no profile is current, the account just saved is
			// deleted, so it does not outlive the failed sign-in, and the error is rethrown.
			try {
				ProfileRequest profileRequest = ProfileRequest.createEmpty();
				profileRequest.execute();
			} catch (Exception e) {
				if (ProfileStore.getCurrentProfile() == null) {
					AccountDao.deleteAccount(userId);
				}
				throw e;
			}

            // Getting back the same token as the stored account for this user raises error 20020,
            // only after the new record is saved and the profile loaded.
            if (existedAccount != null && existedAccount.token != null && existedAccount.token.equals(token)) {
                throw new AppException(20020);
            }

            // Cancellation is checked again before the push service starts.
            checkCancelled();

			XddApp.startPushService();
		}
		// Every type but sign-out resets app notifications; sign-out stops the push service
		// instead.
		if (this.requestType != 2) {
			NotificationUtil.resetApp();
		} else {
			XddApp.stopPushService();
		}
	}

    @Override
    protected final boolean onServerError(int statusCode, int errorType, String description) throws Exception {
        // Mapping by status: 401 always throws, with 20024 for unknown error types. 403 throws
        // only for types 26 and 27 and otherwise falls through to return true. 400 throws for the
        // listed types and returns true for the rest, and any other status throws 20024. For
        // example, 400 with type 22 gives 20013, but 401 with type 22 gives 20022.
        if (statusCode == 401) {
            switch (errorType) {
                case 22:
                    throw new AppException(20022);
                case 23:
                    throw new AppException(20023);
                case 25:
                    throw new AppException(20025);
                case 21:
                    throw new AppException(20021);
                default:
                    throw new AppException(20024);
            }
        } else if (statusCode == 403) {
            switch (errorType) {
                case 26:
                    throw new AppException(20026);
                case 27:
                    throw new AppException(20027);
            }
        } else if (statusCode == 400) {
            switch (errorType) {
                case 1:
                case 22:
                    throw new AppException(20013);
                case 2:
                    throw new AppException(20010);
                case 3:
                    throw new AppException(20030);
                case 11:
                	throw new AppException(20011);
                case 12:
                	throw new AppException(20009);
                case 23:
                    throw new AppException(20014);
                default:
                    return true;
            }
        } else {
            throw new AppException(20024);
        }
        return true;
    }

    /**
     * Cancellation is checked before sending. A failed sign-out still logs off locally; other types
     * rethrow the error.
     */
    @Override
    public final void execute() throws Exception {
    	try {
    		checkCancelled();
    		super.execute();
        } catch (AppException e) {
            if (this.requestType != 2) {
                throw e;
            }
            Account.logoff();
            XddApp.stopPushService();
        }
    }

	
	@Override
	protected final String getUrl() {
        String append = null;
		// Unknown types log a warning and fall back to the bare base URL.
		switch (requestType) {
		case 1:
			append = "signin";
			break;
		case 2:
			append = "s/signout";
			break;
		case 3:
			append = "reset";
			break;
		case 4:
			append = schoolRegisterPath;
			break;
		default:
			Logger.warn("Warning: Wrong request type!");
			append = "";
			break;
		}
	
		return XddApp.apiBaseUrl + append;
	}
	
	@Override
	protected final void buildBody(Map<String, Object> params) {

		// Sign-out sends no fields. Sign-in and registration send the password as passwd, and the
		// account string goes out as loginName, email or mobile depending on the type.
		if (this.requestType == 1) {
			params.put("loginName", account);
			params.put("passwd", password);
		} else if (this.requestType == 3) {
			params.put("email", account);
		} else if (this.requestType == 4) {
			params.put("mobile", account);
			params.put("passwd", password);
			params.put("vcode", verifyCode);
			params.put("area", area);
			params.put("name", name);
		}
	}
}
