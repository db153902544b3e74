/*
 * Fetches credit data by GET in one of two modes chosen by the static factories. In mode 1
 * (forTeacher, forClass, forKid), handleJson replaces every stored Credits row with the ranking
 * array from the response and then preloads the users it names. In mode 2 (forUser), it turns the
 * response into CreditsDetailsData rows labelled according to creditType, and adds them to
 * parentRecords or records depending on parentView. getUrl builds the path from the fields the
 * constructors set, and buildBody adds nothing, so every parameter travels in the URL.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.CreditsDao;
import com.brinotro.xdd.yuan.entity.AbstractEntity;
import com.brinotro.xdd.yuan.entity.Credits;
import com.brinotro.xdd.yuan.entity.CreditsDetailsData;
import com.brinotro.xdd.yuan.error.AppException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreditsRankingRequest extends JsonEntityHandler {

	/**
	 * 获取积分数据的形式：1-老师获取排行榜，2-家长获取积分
	 */
	private int mode;
	//老师获取排行榜时使用的url
	private final String rankingPath= "s/%1$s/%2$s/ranking/list";

	/**
	 * In mode 1 only forKid sets this, and getUrl sends it as the clsUserId query value; in mode 2
	 * it fills the first placeholder of userRankingPath.
	 */
	private String ownerId;
	
	/**
	 * 家长获取积分使用 userRankingPath为获取积分时使用的url标志符。
	 */
	private final String userRankingPath= "s/user/%1$s/%2$s/ranking/list";
	private int rankType;// 老师获取信息的方式（1-老师，2-班级，4-小朋友）
	/**
	 * In mode 2 this also picks the parser in handleJson; a value outside 1 to 5 parses nothing
	 * and leaves both lists as they were.
	 */
	private int creditType;// 1-不分日期，2-按日，3-按周，4-按月，5-按学期
	private int page;// page param
	/**
	 * Set only in mode 2, to the response's data array or to null when it is absent; mode 1 never
	 * touches it.
	 */
	public JSONArray rawData;

	/**
	 * Fixed at 10 and sent only in mode 2 URLs.
	 */
	private int pageSize=10;

	/**
	 * 记录
	 */
	private ArrayList<CreditsDetailsData> records=new ArrayList<CreditsDetailsData>();

	/**
	 * Filled instead of records when parentView is true; these rows also carry momPoint and
	 * dadPoint.
	 */
	private ArrayList<CreditsDetailsData> parentRecords=new ArrayList<CreditsDetailsData>();
	
	/**
	 * 家长是否在获取积分数据
	 */
	private boolean parentView = false;

	/**
	 * Get teacher ranking instantiator.
	 * @param type credit type.
	 * @return instance.
	 */
	public static CreditsRankingRequest forTeacher(int type){
		return new CreditsRankingRequest(null,type,1);
	}
	
	/**
	 * Class ranking: rankType 2, with no owner.
	 */
	public static CreditsRankingRequest forClass(int type){
		return new CreditsRankingRequest(null,type,2);
	}
	
	/**KID must comprise the user filter info.
	 * @param uid 
	 * @param type
	 * @return
	 */
	public static CreditsRankingRequest forKid(String uid,int type){
		// The uid is not part of the path; getUrl appends it as the clsUserId query parameter.
		return new CreditsRankingRequest(uid,type,4);
	}
	
	//家长获取积分走另外一个接口
	public static CreditsRankingRequest forUser(String uid,int type,int page,boolean isParent){
		// Unlike the other factories, this one selects mode 2, whose URL carries ownerId in the
		// path plus page and pageSize in the query.
		return new CreditsRankingRequest(uid,type,page,isParent);
	}
	
	@Override
	protected final void handleJson(JSONObject root) throws Exception {
		// A null data array still reaches the chosen parser, which then only empties both lists.
		if(mode==2){
			rawData=root.optJSONArray("data");
			switch(creditType){
			case 5: parseTerm(rawData);break;
			case 4: parseMonthly(rawData);break;
			case 3: parseIntArray(rawData);break;
			case 1:parseUndated(rawData);break;
			case 2:parseEmotions(rawData);
			}
		}else if(mode==1){
			JSONArray ranks=root.optJSONArray("data");
			if (ranks != null && ranks.length() > 0) {
				// 删除所有的积分排行榜数据
				Set<String> userIds=new HashSet<String>();
				// Clearing before the loop means the stored ranking only ever holds the latest
				// response; an empty or missing array takes the else branch and clears as well.
				CreditsDao.clearCredits();
				for (int i = 0; i < ranks.length(); i++) {
					JSONObject rank = ranks.optJSONObject(i);

					Credits credits = new Credits();
					credits.userId = rank.optString("userId");
					credits.score = rank.optInt("points", 0);
					credits.rank = rank.optInt("rank", 0);
					// The HashSet drops repeated userIds, so each user is preloaded once even when
					// listed twice.
					userIds.add(credits.userId);
					CreditsDao.insert((AbstractEntity) credits);
				}
				
				// Rows are already inserted when preloading runs, so a preload failure still
				// leaves the new ranking stored. Error code 20000 is rethrown as a new
				// AppException with code 10000; any other AppException propagates unchanged.
				try {
					if (userIds.size() > 0) {
						UserListRequest.preloadUsers(userIds, false);
					}
				} catch (AppException e1) {
					if (e1.getErrorCode() == 20000) {
						throw new AppException(10000);
					}
					throw e1;
				}

			} else {
				CreditsDao.clearCredits();
			}
		}
	}

	/**
	 * Left empty because getUrl encodes every parameter into the URL.
	 */
	@Override
	protected final void buildBody(Map<String, Object> body){
	}

	/**
	 * Returns the field itself, so its contents change on the next mode-2 parse.
	 */
	public final ArrayList<CreditsDetailsData> getParentRecords(){
		return parentRecords;
	}
	
	public final ArrayList<CreditsDetailsData> getRecords(){
		return records;
	}
	/**
	 * 老师获取积分时使用
	 */
	private CreditsRankingRequest(String ownerId, int creditType, int rankType) {
		// Fixes mode 1; page and parentView keep their defaults of 0 and false, which only mode 2
		// reads.
		this.method = ApiRequest.HttpMethod.GET;
		this.mode = 1;
		if(this.mode==1){
			this.rankType = rankType;
			this.ownerId=ownerId;
		}
		this.creditType=creditType;
	}

	/**
	 * 家长获取积分时使用
	 */
	private CreditsRankingRequest(String ownerId,int creditType,int page,boolean parent) {
		this.method = ApiRequest.HttpMethod.GET;
		this.mode = 2;
		this.ownerId=ownerId;
		this.parentView=parent;

		// A page of 0 or less is ignored, leaving the field at 0, which getUrl still sends.
		if(page>0){
			this.page=page;
		}
		this.creditType=creditType;
	}
	

	private void parseEmotions(JSONArray root) throws Exception {

		// Both lists are emptied so that switching between parent and non-parent views cannot
		// leave stale rows in the other list.
		records.clear();
		parentRecords.clear();
		if(root!=null&&root.length()>0){
		for (int i = 0; i < root.length(); i++) {
			JSONObject dayItem = root.optJSONObject(i);
			String item=dayItem.optString("date");
			// The date is read as yyyyMMdd and formatted through two pattern strings from
			// resources, giving the year label and the day label; a missing or malformed date
			// throws ParseException and aborts the parse with the lists partly filled.
			final Date input = new SimpleDateFormat("yyyyMMdd").parse(item);
			final String year=new SimpleDateFormat(XddApp.appContext.getResources().getString(R.string.credits_year)).format(input);
			final Date inputDay = new SimpleDateFormat("yyyyMMdd").parse(item);
			final String day=new SimpleDateFormat(XddApp.appContext.getResources().getString(R.string.credits_day)).format(inputDay);
			
			JSONArray scores = dayItem.optJSONArray("records");
			if (scores != null && scores.length() > 0) {
				for (int j = 0; j < scores.length(); j++) {
					CreditsDetailsData cd=new CreditsDetailsData();
					JSONObject score = scores.optJSONObject(j);
					// Non-object entries are skipped without taking a totalCount index.
					if(score==null) continue;
					cd.year=year;
					cd.monthAndDay=day;
					cd.pointsName=score.optString("name");
					cd.point=score.optString("points");
					if(this.parentView){
						// 家长视图的积分中包含爸爸妈妈列的积分
						cd.momPoint=score.optInt("momPoints", 0);
						cd.dadPoint=score.optInt("dadPoints", 0);
						// totalCount is the list size before the add, i.e. the row's zero-based
						// position across all dates: the first parent row gets 0, the next 1.
						cd.totalCount=parentRecords.size();
						parentRecords.add(cd);
					}else{
						cd.totalCount=records.size();
						records.add(cd);
					}
				}
			}
		}
		}
	}
	
	private void parseIntArray(JSONArray root) throws Exception {
		records.clear();
		parentRecords.clear();
		if(root!=null&&root.length()>0){
		for(int i=0;i<root.length();i++){
			JSONObject jobj=root.optJSONObject(i);
			String item=jobj.optString("date");
			// The date is split on w: for a value whose part after w is 12, week is 12, which
			// falls to the default case and formats both the part before w and the number. Weeks 1
			// to 3 use their own resource strings. A value with no text after w leaves asArr one
			// element long, so asArr[1] throws and the parse aborts.
			String asArr[]=item.split("w");
			int week=Integer.parseInt(asArr[1]);
			
			String yearStr,datStr;
			switch(week){
			case 1:yearStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week_first), asArr[0]);datStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_first_week), asArr[0]);break;
			case 2:yearStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week_first), asArr[0]);datStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_second_week), asArr[0]);break;
			case 3:yearStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week_first), asArr[0]);datStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_third_week), asArr[0]);break;
			default:yearStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week_first), asArr[0]);datStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week), asArr[0],week);
			}
			JSONArray scores=jobj.optJSONArray("records");
			if(scores!=null&&scores.length()>0){
				for(int j=0;j<scores.length();j++){
					CreditsDetailsData cd=new CreditsDetailsData();
					JSONObject jb=scores.optJSONObject(j);
					if(jb==null) continue;
					cd.year=yearStr;
					cd.monthAndDay=datStr;
					cd.pointsName=jb.optString("name");
					cd.point=jb.optString("points");
					if(this.parentView){
						// 家长视图的积分中包含爸爸妈妈列的积分
						cd.momPoint=jb.optInt("momPoints", 0);
						cd.dadPoint=jb.optInt("dadPoints", 0);
						cd.totalCount=parentRecords.size();
						parentRecords.add(cd);
					}else{
						cd.totalCount=records.size();
						records.add(cd);
					}
				}
			}
		}
		}
	}
	
	private void parseMonthly(JSONArray root) throws Exception {
		records.clear();
		parentRecords.clear();
		if(root!=null&&root.length()>0){
		for(int i=0;i<root.length();i++){
			JSONObject jobj=root.optJSONObject(i);
			String item=jobj.optString("date");
			// Same labelling as the daily parser, but the date is parsed with yyyyMM and the
			// second label uses the month pattern.
			final Date input = new SimpleDateFormat("yyyyMM").parse(item);
			final String yearStr=new SimpleDateFormat(XddApp.appContext.getResources().getString(R.string.credits_year)).format(input);
			final Date inputDay = new SimpleDateFormat("yyyyMM").parse(item);
			final String day=new SimpleDateFormat(XddApp.appContext.getResources().getString(R.string.credits_month)).format(inputDay);
			JSONArray scores=jobj.optJSONArray("records");
			if(scores!=null&&scores!=null&&scores.length()>0){
				for(int j=0;j<scores.length();j++){
					CreditsDetailsData cd=new CreditsDetailsData();
					JSONObject jb=scores.optJSONObject(j);
					cd.year=yearStr;
					cd.monthAndDay=day;
					cd.pointsName=jb.optString("name");
					cd.point=jb.optString("points");
					if(this.parentView){
						// 家长视图的积分中包含爸爸妈妈列的积分
						cd.momPoint=jb.optInt("momPoints", 0);
						cd.dadPoint=jb.optInt("dadPoints", 0);
						cd.totalCount=parentRecords.size();
						parentRecords.add(cd);
					}else{
						cd.totalCount=records.size();
						records.add(cd);
					}
				}
			}
		}
		}
	}
	
	private void parseTerm(JSONArray root) throws Exception {
		records.clear();
		parentRecords.clear();
		if(root!=null&&root.length()>0){
		for(int i=0;i<root.length();i++){
			JSONObject jobj=root.optJSONObject(i);
			String item=jobj.optString("date");
			// Same scheme as the weekly parser but split on t: a number of 1, 2 or 3 after the t
			// picks its own term string, and any other number uses the generic term string with
			// the number filled in.
			String asArr[]=item.split("t");
			int week=Integer.parseInt(asArr[1]);
			String yearStr,datStr;
			switch(week){
			case 1:yearStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week_first), asArr[0]);datStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_term_first), asArr[0]);break;
			case 2:yearStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week_first), asArr[0]);datStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_term_second), asArr[0]);break;
			case 3:yearStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week_first), asArr[0]);datStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_term_third), asArr[0]);break;
			default:yearStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_week_first), asArr[0]);datStr=String.format(XddApp.appContext.getResources().getString(R.string.credits_term), asArr[0],week);
			}
			JSONArray scores=jobj.optJSONArray("records");
			if(scores!=null&&scores.length()>0){
				for(int j=0;j<scores.length();j++){
					CreditsDetailsData cd=new CreditsDetailsData();
					JSONObject jb=scores.optJSONObject(j);
					if(jb==null) continue;
					cd.pointsName=jb.optString("name");
					cd.point=jb.optString("points");
					cd.year=yearStr;
					cd.monthAndDay=datStr;
					if(this.parentView){
						// 家长视图的积分中包含爸爸妈妈列的积分
						cd.momPoint=jb.optInt("momPoints", 0);
						cd.dadPoint=jb.optInt("dadPoints", 0);
						cd.totalCount=parentRecords.size();
						parentRecords.add(cd);
					}else{
						cd.totalCount=records.size();
						records.add(cd);
					}
				}
			}
		}
		}
	}
		
	private void parseUndated(JSONArray root) throws Exception{
		records.clear();
		parentRecords.clear();
		if(root!=null&&root.length()>0){
		for(int i=0;i<root.length();i++){
			JSONObject jobj=root.optJSONObject(i);
			JSONArray scores=jobj.optJSONArray("records");
			if(scores!=null&&scores.length()>0){
				for(int j=0;j<scores.length();j++){
					CreditsDetailsData cd=new CreditsDetailsData();
					JSONObject jb=scores.optJSONObject(j);
					if(jb==null) continue;
					// Undated rows have no period, so both labels are left null.
					cd.year=null;
					cd.monthAndDay=null;
					cd.pointsName=jb.optString("name");
					cd.point=jb.optString("points");
					if(this.parentView){
						// 家长视图的积分中包含爸爸妈妈列的积分
						cd.momPoint=jb.optInt("momPoints", 0);
						cd.dadPoint=jb.optInt("dadPoints", 0);
						cd.totalCount=parentRecords.size();
						parentRecords.add(cd);
					}else{
						cd.totalCount=records.size();
						records.add(cd);
					}
				}
			}
		}
		}
	}
	
	@Override
    protected final String getUrl() {

		String schoolType=null;
        String pathInfo = null;

        // For example, rankType 2 with creditType 3 gives s/class/3/ranking/list. rankType 4
        // returns early, with the kid segment and a clsUserId query.
        if (mode == 1) {
			if(rankType==1){
				schoolType="teacher";
			}
			if(rankType==2){
				schoolType="class";
			}
			if(rankType==4){
				StringBuilder sb = new StringBuilder();
				sb.append(String.format(rankingPath, "kid",creditType));
				sb.append("?clsUserId=").append(ownerId);
				pathInfo=sb.toString();
				return XddApp.apiBaseUrl + pathInfo;
			}

			pathInfo = String.format(rankingPath, schoolType,creditType);
        }else{
        	// Mode 2 example: ownerId u, creditType 2 and page 1 give
        	// s/user/u/2/ranking/list?page=1&pageSize=10.
        	StringBuilder sb = new StringBuilder();
        	sb.append(String.format(userRankingPath, ownerId,creditType));
			sb.append("?page=").append(page);
			sb.append("&pageSize=").append(pageSize);
			pathInfo=sb.toString();
        }
        // Both path templates lack a leading slash and are joined directly to apiBaseUrl.
        return XddApp.apiBaseUrl + pathInfo;
	}
}
