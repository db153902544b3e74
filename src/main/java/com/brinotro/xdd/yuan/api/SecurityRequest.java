/*
 * Handles security questions and password changes against the API, with an integer mode set by the
 * static factories that decides the URL, body and result handling. Modes 0 and 6 load the question
 * list, mode 1 loads the user's own questions and answers, and modes 2 and 3 save or verify
 * answers. Modes 4, 5 and 7 set a new password. A reset by questions or by mobile code also
 * activates the returned account, loads its profile and starts the push service.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.util.Logger;

import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SecurityRequest extends JsonEntityHandler {

	private int mode;
	private String identifier;
	private String password;
	private String oldPassword;
	private String verifyCode;
	/**
	 * buildBody reads answers from this list and handleJson adds questions to it;
	 * getQuestionAnswers returns this same list.
	 */
	private List<String> questionAnswers = new ArrayList<String>();

	private SecurityRequest(final int mode, final String loginName){
		this.method = ApiRequest.HttpMethod.GET;
		this.mode = mode;
		this.identifier = loginName;
	}

	private SecurityRequest(final int mode, final String loginName, final String password, final List<String> qa){
		this.method = ApiRequest.HttpMethod.POST;
		this.mode = mode;
		this.identifier = loginName;
		this.password = password;
		this.questionAnswers = qa;
	}

	private SecurityRequest(final String oldPassword, final String newPassword){
		this.method = ApiRequest.HttpMethod.POST;
		this.mode = 5;
		this.password = newPassword;
		this.oldPassword = oldPassword;
	}

	private SecurityRequest(final String mobile, final String vcode, final String password){
		this.method = ApiRequest.HttpMethod.POST;
		this.mode = 7;
		this.identifier = mobile;
		this.password = password;
		this.verifyCode = vcode;
	}

	public static SecurityRequest fetchQuestions(){
		return new SecurityRequest(0, null);
	}

	/**
	 * The userId argument is stored in the password field, which buildBody sends as the "password"
	 * argument for modes 1 and 2.
	 */
	public static SecurityRequest fetchMyQuestions(final String userId){
		return new SecurityRequest(1, (String) null, userId, new ArrayList<String>());
	}

	public static SecurityRequest saveMyQuestions(final String userid, final List<String> secQuestion){
		return new SecurityRequest(2, null, userid, secQuestion);
	}

	public static SecurityRequest verifyQuestions(final String loginName, final List<String> answers){
		return new SecurityRequest(3, loginName, null, answers);
	}

	public static SecurityRequest resetPasswordByQuestions(final String loginName, final String newPassword, final List<String> answers){
		return new SecurityRequest(4, loginName, newPassword, answers);
	}

	public static SecurityRequest resetMobilePassword(final String mobile, final String vcode, final String password){
		return new SecurityRequest(mobile,vcode,password);
	}

	public static SecurityRequest changePassword(final String oldPassword, final String newPassword){
		return new SecurityRequest(oldPassword, newPassword);
	}

	public static SecurityRequest fetchUserQuestions(final String loginName){
		return new SecurityRequest(6, loginName);
	}

	@Override
	protected final String getUrl() {
		String path = null;
		switch(this.mode){
		case 0:
			path = "security/questions";
			break;
		case 1:
			path = "s/security/me/questions";
			break;
		case 2:
			path = "s/security/me/questions/change";
			break;
		case 3:
			path = "security/questions/verify";
			break;
		case 4:
			path = "security/questions/password/reset";
			break;
		case 5:
			path = "s/security/me/password/change";
			break;
		case 6:
			// Only this mode puts data in the URL, so the login name is encoded for the query
			// string.
			path = "security/user/questions?loginName=" + Uri.encode(this.identifier);
			break;
		case 7:
			path = "mobile/reset/password";
			break;
		}
		return XddApp.apiBaseUrl + path;
	}

	@Override
	protected final void buildBody(final Map<String, Object> args) {
		List<String> q = new ArrayList<String>();
		// Modes other than 1, 5 and 7 copy the first three answers, so for them the list must hold
		// at least three entries or get throws.
		if (this.mode != 5 && this.mode != 1 && this.mode != 7) {
			for (int i = 0; i < 3; i++)
				q.add(this.questionAnswers.get(i));
		}
		switch (this.mode) {
			case 1:
			case 2:
				args.put("password", this.password);
				break;
			case 3:
				args.put("loginName", this.identifier);
				break;
			case 4:
				args.put("password", this.password);
				args.put("loginName", this.identifier);
				break;
			case 5:
				args.put("password", this.password);
				args.put("oldPassword", this.oldPassword);
				break;
			case 7:
				args.put("mobile", this.identifier);
				args.put("vcode", this.verifyCode);
				args.put("password", this.password);
				break;
		}
		// Mode 7 also reaches this line and sends an empty qa list.
		if (this.mode != 5 && this.mode != 1) {
			args.put("qa", q);
		}
	}

	public final List<String> getQuestionAnswers() {
		return this.questionAnswers;
	}

	@Override
	protected final void parseStream(final InputStream in) throws Exception {
		// For modes 2 and 5 the reply body is not read: mode 2 reloads the profile and mode 5
		// clears a stored preference flag.
		switch (this.mode) {
			case 2:
				ProfileRequest.createEmpty().execute();
				break;
			case 5:
				// 修改完成后移除该标记
				XddApp.preferences.edit().remove("com.brinotro.xdd.init_password").commit();
				break;
			default:
				super.parseStream(in);
		}
	}

	@Override
	protected final void handleJson(final JSONObject json) throws Exception {
		if (this.mode == 2) {
			ProfileRequest.createEmpty().execute();
		} else if (this.mode == 0 || this.mode == 6) {
			JSONArray data = json.optJSONArray("data");
			int l = data.length();
			for (int i = 0; i < l; i++) {
				String q = data.optString(i);
				this.questionAnswers.add(q);
			}
		} else if (this.mode == 1) {
			JSONArray data = json.optJSONArray("data");
			int l = data.length();
			for (int i = 0; i < l; i++) {
				JSONObject t = data.optJSONObject(i);
				String question = t.optString("q");
				String answer = t.optString("a");
				// Each entry is stored as the question and the answer joined by a newline.
				this.questionAnswers.add(question + "\n" + answer);
			}
		} else if (this.mode == 4 || this.mode == 7) {
			final JSONObject data = json.optJSONObject("data");
			// The returned user id and token form an account that is activated before the profile
			// is loaded.
			final Account acc = new Account();
			acc.userid = data.optString("userId");
			acc.token = data.optString("token");
			acc.activate();
			Logger.printInfo(acc.userid);
			try{
				ProfileRequest.createEmpty().execute();
			}catch(final Exception e){
				// If the profile load fails and no profile is current, the new account is deleted
				// before the error is rethrown.
				if(ProfileStore.getCurrentProfile() == null)
					AccountDao.deleteAccount(acc.userid);
				throw e;
			}
			// Push starts only after the profile has loaded and checkCancelled returns without
			// throwing.
			checkCancelled();
			XddApp.startPushService();
		}
	}
}
