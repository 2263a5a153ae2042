/*
 * Builds the app's server requests as static helpers. Each method joins a path onto URL_BASE (or,
 * in two methods, onto a separate fixed host) and collects its values in a fresh HashMap keyed by
 * the constants below or by literal names, passing null when there is nothing to send. It then
 * hands map, URL, msgid and listener to one of HttpManager's get, post, put, delete or upload
 * overloads, choosing the token-taking overload whenever the method receives a token. Several
 * methods that change data first call EventManager.notify with a small integer code, so that
 * signal fires before, and regardless of, the server's answer. The class keeps no mutable state;
 * the static constants are the only shared values.
 */
package com.quavivex.wenote.util;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.HttpManager;
import com.elranex.library.model.Parameter;
import com.elranex.library.util.StringUtil;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.manager.EventManager;
import com.quavivex.wenote.model.AssessmentValue;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {

	/**
	 * Read once, when the class is initialised, from the "wenote.api" system property, falling
	 * back to the development host. Setting the property after first use of this class has no
	 * effect because the field is static final. Every path-building method except translate and
	 * testOss prefixes this value.
	 */
	public static final String URL_BASE = System.getProperty("wenote.api", "http://dev.api.example:8000");
	
	/**
	 * Query key read by getBannerList; the caller's banner name is sent under it.
	 */
	public static final String PAGE_NAME = "page_name";

	/**
	 * Keys shared by the login, registration and SMS-code requests; loginByPassword, register and
	 * the SMS helpers put their arguments under these exact names, so renaming a value here
	 * changes the wire format of all of them.
	 */
	public static final String PASSWORD = "password";
	public static final String PHONE = "phone";
	public static final String CODE = "code";
	public static final String CODE_ID = "codeId";
	public static final String NAME = "name";
	public static final String GENDER = "gender";
	
	/**
	 * 产品编号，类型为Number
	 */
	public static final String PRODUCT_ID = "productId";
	/**
	 * 支付渠道
	 */
	public static final String PAYMENT_CHANNEL = "paymentChannel";
	/**
	 * 咨询师时间段信息
	 */
	public static final String CONSULTANT = "consultant";
	/**
	 * 咨询师ID
	 */
	public static final String CONSULTANT_ID = "consultant_id";
	/**
	 * 门店信息
	 */
	public static final String STORE = "store";
	
	////////////////////////////////////////////////////////////////
	
	/**
	 * 当前用户ID
	 */
	public static final String CURRENT_USER_ID = "currentUserId";
	/**
	 * 用户ID，类型：Number,（如果是当前用户，跟 currentUserId相同
	 */
	public static final String USER_ID = "userId";
	/**
	 * 分页加载的页号
	 */
	public static final String PAGE_NUM = "pageNum";
	/**
	 * 请求用户列表的范围，0 为所有用户，1为推荐用户
	 */
	public static final String RANGE = "range";
	/**
	 * 所有用户
	 */
	public static final int USER_LIST_RANGE_ALL = 0;
	/**
	 * 推荐用户
	 */
	public static final int USER_LIST_RANGE_RECOMMEND = 1;
	
	////////////////////////////////////////////////////////////////////

	public static final String ID = "id";

	////////////////////////////////////////////////////////////////////

	/**
	 * 所用渠道，字符串："users-permissions"(固定)
	 */
	public static final String SOURCE = "source";
	/**
	 * 数据表名
	 */
	public static final String REF = "ref";
	/**
	 * 数据记录编号，Number类型
	 */
	public static final String REF_ID = "refId";
	/**
	 * 媒体对象名称
	 */
	public static final String FIELD = "field";
	
	///////////////////////////////////////////////////////////////////
	
	/**
	 * 类型
	 */
	public static final String TYPE = "type";
	/**
	 * 工作时间的ID，
	 */
	public static final String WORK_TIME_ID = "workTimeId";
	/**
	 * 状态
	 */
	public static final String STATUS = "status";
	
	/**
	 * 预约的时间
	 */
	public static final String BOOKED_TIME = "bookedTime";
	
	/**
	 * 购买的数量
	 */
	public static final String QUANTITY = "quantity";
	
	/**
	 * 查询时间的起始值 : 字符串形式
	 */
	public static final String DATE_GTE = "date_gte";
	
	/**
	 * 查询时间的结束值 : 字符串形式
	 */
	public static final String DATE_LTE = "date_lte";

	///////////////////////////////////////////////////////////////////
	// ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- //
	// ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- //

	public static void translate(String keyword, int msgid,
			OnHttpResponseListener listener) {
		// http://fanyi.youdao.com/openapi.do?keyfrom=<keyfrom>&key=<key>&type=data&doctype=<doctype>&version=1.1&q=要翻译的文本
		String url = "http://fanyi.youdao.com/openapi.do";
		// Parameters for the external translation endpoint; the keyword goes under "q" and the
		// remaining values are fixed, requesting a JSON response at version 1.1.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("q", keyword);
		param.put("keyfrom", "YOUR_YOUDAO_KEYFROM");
		param.put("key", "YOUR_YOUDAO_KEY");
		param.put("type", "data");
		param.put("doctype", "json");
		param.put("version", "1.1");
		// Uses the tokenless get overload because this request goes to a third-party host rather
		// than URL_BASE.
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void testOss(OnHttpResponseListener listener) {
		
		// Targets a host literal instead of URL_BASE, so changing the "wenote.api" property does
		// not redirect this call. The status filter is written straight into the URL rather than
		// into the parameter map.
		String url = "https://dev.api.example" + "/news?status=1";
		Map<String, Object> param = null;
		// The map is null, so any query comes only from the URL itself, and msgid is fixed at 123
		// rather than supplied by the caller; a listener shared with other calls sees 123 for this
		// response.
		HttpManager.getInstance().get(param, url, 123, listener);
	}
	
	// ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- //
	
	public static void getUser(long userId, int msgid, OnHttpResponseListener listener) {
		String url = URL_BASE + "/user";
		Map<String, Object> param = new HashMap<String, Object>();
		// The current user id is read from the application singleton at call time and sent beside
		// the requested userId; the literal keys match CURRENT_USER_ID and USER_ID. When a user
		// views their own profile both values are the same.
		param.put("currentUserId", WenoteApplication.getInstance().getCurrentUserId2());
		param.put("userId", userId);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	/**
	 * range is expected to be USER_LIST_RANGE_ALL (0) or USER_LIST_RANGE_RECOMMEND (1), though any
	 * int is passed through unchecked; pageNum is sent as given.
	 */
	public static void getUserList(int range, int pageNum, int msgid, OnHttpResponseListener listener) {
		String url = URL_BASE + "/user/list";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("currentUserId", WenoteApplication.getInstance().getCurrentUserId2());
		param.put("range", range);
		param.put("pageNum", pageNum);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}

	public static void loginByPassword(String phone, String password, int msgid,
			OnHttpResponseListener listener) {

		// The password is Base64-encoded from its platform-default bytes before sending. With
		// Base64.DEFAULT the encoded text carries line breaks, including a trailing newline, which
		// the server receives as part of the value. A null password throws NullPointerException
		// here, before any request is built.
		String p_password = Base64.encodeToString(password.getBytes(),
				Base64.DEFAULT);

		String url = URL_BASE + "/auth/local";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(PHONE, phone);
		param.put(PASSWORD, p_password);

		// Sent as a POST without a token, since no session exists yet.
		HttpManager.getInstance().post(param, url, msgid, listener);
	}
	
	/**
	 * Same endpoint and encoding as loginByPassword, but the identifier travels under the literal
	 * key "username" instead of PHONE, letting the server resolve a non-phone login.
	 */
	public static void loginByPassword2(String username, String password, int msgid,
			OnHttpResponseListener listener) {

		String p_password = Base64.encodeToString(password.getBytes(),
				Base64.DEFAULT);

		String url = URL_BASE + "/auth/local";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("username", username);
		param.put(PASSWORD, p_password);

		HttpManager.getInstance().post(param, url, msgid, listener);
	}

	/**
	 * Logs in with a code obtained through getSmsCode; codeId must be the identifier returned for
	 * that code so the server can pair the two. The password is not involved here.
	 */
	public static void loginBySmsCode(String phone, String code, int codeId,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/auth/local/smscode";

		Map<String, Object> param = new HashMap<String, Object>();
		param.put(PHONE, phone);
		param.put(CODE, code);
		param.put(CODE_ID, codeId);
		HttpManager.getInstance().post(param, url, msgid, listener);
	}

	public static void register(String name, String code, int codeId,
			String gender, String phone, String password, int msgid,
			OnHttpResponseListener listener) {

		// Encoded the same way as in loginByPassword, so the server sees one password format for
		// registration and login.
		String p_password = Base64.encodeToString(password.getBytes(),
				Base64.DEFAULT);

		// All six values are required on this path; a null name or gender is still put in the map
		// rather than omitted, unlike the profile update helpers further down.
		String url = URL_BASE + "/auth/local/register";

		Map<String, Object> param = new HashMap<String, Object>();
		param.put(NAME, name);
		param.put(CODE, code);
		param.put(CODE_ID, codeId);
		param.put(GENDER, gender);
		param.put(PHONE, phone);
		param.put(PASSWORD, p_password);

		HttpManager.getInstance().post(param, url, msgid, listener);
	}

	/**
	 * type is placed under TYPE unchanged; its meaning is decided by the server. The request
	 * carries no token, so codes can be requested before the user is signed in.
	 */
	public static void getSmsCode(int type, String phone, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/auth/smscode";

		Map<String, Object> param = new HashMap<String, Object>();
		param.put(TYPE, type);
		param.put(PHONE, phone);

		// This tokenless post passes false for the extra boolean flag, like most post, put and
		// delete calls in this class.
		HttpManager.getInstance().post(param, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getUserProfileByToken(String token, long uid,
			int msgid, OnHttpResponseListener listener) {

		// Fetches profiles filtered by uid, sending the token through the token-taking get
		// overload.
		String url = URL_BASE + "/profiles";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void postUserProfileByToken(String token, long uid,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/profiles";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		// Same path and uid parameter as the GET above, but issued as a POST with the token.
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void getUserProfilesListByToken(String token, List<Long> uids,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/profiles";
		
		// An empty or null list returns without issuing a request, so the listener is never called
		// for that msgid.
		if (uids == null || uids.size() <= 0)
			return;

		// first id, then every other id appended as an extra "user" query parameter
		String s = "" + String.valueOf(uids.get(0));
		// Starting from the first id, every further id is appended as "&user=<id>". For ids [5, 8,
		// 9] the single "user" value becomes "5&user=8&user=9"; for a one-element list [5] the
		// sublist is empty and the value stays "5".
		for (Long uid : uids.subList(1, uids.size()))
			s += "&user=" + uid.longValue();
		
		Map<String, Object> param = new HashMap<String, Object>();
		// The joined text is stored under one "user" key, so how the embedded ampersands reach the
		// server depends on how HttpManager writes query values.
		param.put("user", s);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}

	public static void getUserInfoByToken2(String token, int msgid,
			OnHttpResponseListener listener) {

		// Reads the signed-in user's profile from the token alone; no id is sent.
		String url = URL_BASE + "/extapis/profile";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
	public static void putUserInfoByToken2(String token, String name,
			String gender, int msgid,
			OnHttpResponseListener listener) {

		// Updates name and gender under the NAME and GENDER keys; both are put even when null or
		// empty, unlike putUserInfoByToken below.
		String url = URL_BASE + "/auth/user-info";
		Map<String, Object> param = new HashMap<String, Object>();
		
		param.put(NAME, name);
		param.put(GENDER, gender);
		
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getOrdersListByToken(String token, int page, int size, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/orders";
		// Only the token is sent; page and size do not reach the request, so the server decides
		// how many orders to return.
		HttpManager.getInstance().get(token, null, url, msgid, listener);
    }
	
	public static void getOrderByToken(String token, long id, int msgid,
			OnHttpResponseListener listener) {

		// The order id goes into the path, so a value of 0 or a negative id still builds a URL
		// such as "/orders/0".
		String url = URL_BASE + "/orders/" + id;
		HttpManager.getInstance().get(token, null, url, msgid, listener);
    }
	
	public static void getGuardianMessagesListByToken(String token, int page, int size, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/guardianmessages";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
    }
	
	public static void getAllUserAccountByToken(String token, int page, int size, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/users";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
    }
	
	public static void getUserAccountByToken(String token, long id, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/users/" + id;
		HttpManager.getInstance().get(token, null, url, msgid, listener);
    }
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void putUserInfoByToken(String token, long uid, String nickname, String bjid,
			String school, String department, String description,
			int msgid, OnHttpResponseListener listener) {

		// Each text field is included only when TextUtils.isEmpty reports it non-empty, so null
		// and "" both leave the server value untouched. department is sent as "major" and
		// description as "bio". If every field is empty the PUT goes out with an empty map.
		String url = URL_BASE + "/profiles/" + uid;
		Map<String, Object> param = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(nickname)) param.put("nickname", nickname);
		if (!TextUtils.isEmpty(bjid)) param.put("bjid", bjid);
		if (!TextUtils.isEmpty(school)) param.put("school", school);
		if (!TextUtils.isEmpty(department)) param.put("major", department);
		if (!TextUtils.isEmpty(description)) param.put("bio", description);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
	public static void putUserInfoGenderByToken(String token, long uid, int gender, 
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/profiles/" + uid;
		// Any gender value other than 1 maps to "male": 1 gives "female", while 0, 2 or -1 all
		// give "male".
		String s = gender == 1? "female":"male";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("gender", s);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
	public static void putUserInfoCityByToken(String token, long uid, String province, String city,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/profiles/" + uid;
		Map<String, Object> param = new HashMap<String, Object>();
		// Province and city are always sent together, even if one is null, so an update can clear
		// one while setting the other.
		param.put("province", province);
		param.put("city", city);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
	public static void putUserInfoBirthdayByToken(String token, long uid, String birthday,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/profiles/" + uid;
		Map<String, Object> param = new HashMap<String, Object>();
		// The birthday string is forwarded as given; no date format is checked here.
		param.put("birthday", birthday);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
	public static void putUserChannelsByToken(String token, long uid,
			String channels,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/profiles/" + uid;
		Map<String, Object> param = new HashMap<String, Object>();
		// channels is a single pre-joined string chosen by the caller; no splitting or validation
		// happens here.
		param.put("channels", channels);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
	public static void getIsFollowedThisUserByToken(String token, long uid,
			int msgid, OnHttpResponseListener listener) {

		// The uid in the path identifies the user being checked, and the token identifies the
		// asking user.
		String url = URL_BASE + "/follows/" + uid;
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}

//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getAllFollowDataByToken(String token, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/follows";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
	public static void getAllFollowsOfUserByToken(String token, long uid, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/follows";
		Map<String, Object> param = new HashMap<String, Object>();
		// Filters follow records by "user" (the follower), whereas getAllFollowersOfUserByToken
		// below filters by "followee" for the opposite direction.
		param.put("user", uid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getAllFollowersOfUserByToken(String token, long uid, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/follows";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("followee", uid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void postFollowByToken(String token, long uid, int msgid, OnHttpResponseListener listener) {

		// Event code 1 is raised for both following and unfollowing, before the request is issued,
		// so listeners of that code hear about the attempt whether it succeeds or fails.
		EventManager.getInstance().notify(1);
		
		String url = URL_BASE + "/follows";
		Map<String, Object> param = new HashMap<String, Object>();
		// The target user is sent as "followee"; the server takes the follower from the token.
		param.put("followee", uid);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void deleteFollowByToken(String token, long id, int msgid, OnHttpResponseListener listener) {
		
		EventManager.getInstance().notify(1);

        // id here is the follow record's id, as returned by the follow endpoints, not the followed
        // user's uid; passing a uid would target a different record.
        String url = URL_BASE + "/follows/" + id;
		HttpManager.getInstance().delete(token, null, url, false, msgid, listener);
	}

	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postNotebookFavoritesByToken(String token, long notebook_id, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notebook-favorites";
		Map<String, Object> param = new HashMap<String, Object>();
		// The notebook id is sent as "notebook"; deleteNotebookFavoritesByToken expects the id of
		// the resulting favourite record, not this notebook id.
		param.put("notebook", notebook_id);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void deleteNotebookFavoritesByToken(String token, long id, int msgid, OnHttpResponseListener listener) {

        String url = URL_BASE + "/notebook-favorites/" + id;
		HttpManager.getInstance().delete(token, null, url, false, msgid, listener);
	}

//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postQuestionFavoritesByToken(String token, long question_id, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/question-favorites";
		Map<String, Object> param = new HashMap<String, Object>();
		// The question id is sent under "question_id"; deleting later takes the favourite record's
		// own id in the path.
		param.put("question_id", question_id);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void deleteQuestionFavoritesByToken(String token, long id, int msgid, OnHttpResponseListener listener) {

        String url = URL_BASE + "/question-favorites/" + id;
		HttpManager.getInstance().delete(token, null, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postAnswerLikesByToken(String token, long answer_id, int msgid,
			OnHttpResponseListener listener) {
		// Event code 3 is raised for both liking and unliking answers, ahead of the network call.
		EventManager.getInstance().notify(3);

		String url = URL_BASE + "/answer-likes";
		Map<String, Object> param = new HashMap<String, Object>();
		// The liked answer is named by "answer_id"; deleteAnswerLikesByToken removes by the like
		// record's id.
		param.put("answer_id", answer_id);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void deleteAnswerLikesByToken(String token, long id, int msgid, OnHttpResponseListener listener) {
		EventManager.getInstance().notify(3);

        String url = URL_BASE + "/answer-likes/" + id;
		HttpManager.getInstance().delete(token, null, url, false, msgid, listener);

	}

//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postNoteLikesByToken(String token, long note_id, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/note-likes";
		Map<String, Object> param = new HashMap<String, Object>();
		// Note likes raise no EventManager event, unlike answer likes and note favourites.
		param.put("note_id", note_id);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void deleteNoteLikesByToken(String token, long id, int msgid, OnHttpResponseListener listener) {

        String url = URL_BASE + "/note-likes/" + id;
		HttpManager.getInstance().delete(token, null, url, false, msgid, listener);

	}

//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postNoteShareByToken(String token, long note_id, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/note-shareds";
		Map<String, Object> param = new HashMap<String, Object>();
		// Records a share of the note; there is no matching delete helper.
		param.put("note_id", note_id);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postNoteFavoritesByToken(String token, long note_id, int msgid,
			OnHttpResponseListener listener) {
		// Event code 6 is shared by adding and removing note favourites and fires before the
		// request.
		EventManager.getInstance().notify(6);

		String url = URL_BASE + "/note-favorites";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("note_id", note_id);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void deleteNoteFavoritesByToken(String token, long id, int msgid, OnHttpResponseListener listener) {
		EventManager.getInstance().notify(6);

        String url = URL_BASE + "/note-favorites/" + id;
		HttpManager.getInstance().delete(token, null, url, false, msgid, listener);
	}
	
	//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getNoteFavoritesListByToken(String token,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes/favorites";
		HttpManager.getInstance().get(token, null, url, msgid, listener);

	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postNotebookByToken(String token, String title, int level, int grade, int subject,
			int msgid, OnHttpResponseListener listener) {
		// Event code 4 is raised by most notebook, note, topic-bulk and upload changes in this
		// class, each time before the request is sent.
		EventManager.getInstance().notify(4);

		String url = URL_BASE + "/notebooks";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("title", title);
		// The description is fixed text, and revised_at is the device clock in milliseconds since
		// the epoch, so a wrong device time is stored as is.
		param.put("description", "no-description");
		param.put("revised_at", System.currentTimeMillis());
		param.put("level", level);
		param.put("grade", grade);
		param.put("subject", subject);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void deleteNotebookById(String token, long id, int msgid, OnHttpResponseListener listener) {
		EventManager.getInstance().notify(4);

        String url = URL_BASE + "/notebooks/" + id;
		HttpManager.getInstance().delete(token, null, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postNoteByToken(String token, String title, long book_id,
			int price,
			int status,
			int preview_pages,
			List<String> page_orders,//文件编号列表
			String keywords,
			int msgid, OnHttpResponseListener listener) {
		// Uses event code 4, like the notebook helpers, before the request.
		EventManager.getInstance().notify(4);

		String url = URL_BASE + "/notes";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("title", title);
		param.put("description", "no-description");
		param.put("book_id", book_id);
		// order is fixed at 10000 and progress at 0 for every new note; page_orders is the
		// caller's list of file identifiers, forwarded unchanged.
		param.put("order", 10000);
		param.put("status", status);
		param.put("price", price);
		param.put("preview_pages", preview_pages);
		param.put("page_orders", page_orders);
		param.put("keywords", keywords);
		param.put("progress", 0);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void putNoteByToken(String token, long id, String title, long book_id,
			int price,
			int status,
			int preview_pages,
			List<String> page_orders,//文件编号列表
			List<HttpFile> httpFiles,//Object list
			String keywords,
			int msgid, OnHttpResponseListener listener) {
		// Updates the same fields a create sends except description, book_id and order; book_id is
		// accepted as an argument but not put in the map.
		EventManager.getInstance().notify(4);

		String url = URL_BASE + "/notes/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("title", title);
		param.put("status", status);
		param.put("price", price);
		param.put("preview_pages", preview_pages);
		param.put("page_orders", page_orders);
		// The HttpFile objects go under "pages" next to the page_orders strings, so the request
		// body carries both the order and the file objects.
		param.put("pages", httpFiles);
		param.put("keywords", keywords);
		// progress is reset to 0 on every full update, so a later putNoteProgress call is needed
		// to set it again.
		param.put("progress", 0);
		// Along with postTopicsListByToken, this is the only call in the class that passes true
		// for HttpManager's extra boolean, presumably because these two bodies hold lists of
		// objects.
		HttpManager.getInstance().put(token, param, url, true, msgid, listener);
	}
	
	public static void putNoteProgress(String token, long id, int progress, int msgid, OnHttpResponseListener listener) {
		EventManager.getInstance().notify(4);

		String url = URL_BASE + "/notes/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		// Sends only progress, leaving the note's other fields as they are on the server.
		param.put("progress", progress);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}

	public static void putNotePageOrdersByToken(String token, long id, List<String> page_orders,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		// Takes page orders as strings, while putNotePagesOrderByToken below sends Integer values
		// under the same key to the same path.
		param.put("page_orders", page_orders);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
	public static void putNotePagesOrderByToken(String token, long id, List<Integer> page_orders, 
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		// The distinct method name lets both list variants exist, since List<String> and
		// List<Integer> erase to the same parameter type.
		param.put("page_orders", page_orders);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}

    //  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

    public static void postTopicByToken(String token, String title, String content, long note_id,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/topics";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("title", title);
		param.put("content", content);
		// A single topic is tied to its note by note_id; this path raises no event, whereas the
		// bulk version raises code 4.
		param.put("note_id", note_id);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void postTopicsListByToken(String token, List<Topic> topics,
			int msgid, OnHttpResponseListener listener) {
		EventManager.getInstance().notify(4);

		String url = URL_BASE + "/topics/bulk";
		Map<String, Object> param = new HashMap<String, Object>();
		// The whole Topic list is placed under the single key "jsonObject", and the post passes
		// true for the extra boolean.
		param.put("jsonObject", topics);
		HttpManager.getInstance().post(token, param, url, true, msgid, listener);
	}

	public static void postTopicCommentByToken(String token, long topic_id, long parent_id,
			String content, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/topic-comments";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("topic_id", topic_id);
		// parent_id is always sent, so top-level comments need whatever parent value the server
		// treats as "none".
		param.put("parent_id", parent_id);
		param.put("content", content);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void postQuestionByToken(String token, String title,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/questions";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("title", title);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void postAnswerOfQuestionByToken(String token, long question_id, String content,
			long note_id,
			List<String> image_orders,
			int msgid, OnHttpResponseListener listener) {
		// Event code 5 is raised only by this method in the class, before the answer is posted.
		EventManager.getInstance().notify(5);

		String url = URL_BASE + "/answers";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("question_id", question_id);
		param.put("image_orders", image_orders);
		param.put("content", content);
		// note_id is included only when positive, so 0 or -1 posts an answer with no linked note.
		if (note_id > 0)
			param.put("note_id", note_id);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void putVerificationByToken(String token, long id, String person_name, String person_id,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/verifications/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		// Personal verification data goes to the record chosen by id; the company variant below
		// writes org_* fields to the same path.
		param.put("person_name", person_name);
		param.put("person_id", person_id);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
	public static void putCompanyVerificationByToken(String token, long id, String org_name, String org_license,
			String org_contact,
			String org_phone,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/verifications/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		// The four organisation fields are sent even when null, so the caller must fill all of
		// them.
		param.put("org_name", org_name);
		param.put("org_license", org_license);
		param.put("org_contact", org_contact);
		param.put("org_phone", org_phone);
		HttpManager.getInstance().put(token, param, url, false, msgid, listener);
	}
	
	public static void getVerificationByToken(String token, long id,
			int msgid, OnHttpResponseListener listener) {

		// The request path ends at "/verifications/" with only the token, and the id argument is
		// not appended.
		String url = URL_BASE + "/verifications/";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getNotebooksOfFollowByToken(String token, long uid, 
			int msgid, OnHttpResponseListener listener) {

		// With "followee" set, notebooks are limited to that followed user; the next method calls
		// the same path with no parameter.
		String url = URL_BASE + "/notebooks/followee";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("followee", uid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getNotebooksOfAllFollowByToken(String token, 
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notebooks/followee";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getRecommendNotesByToken(String token, int msgid,
			OnHttpResponseListener listener) {

		// -1 means "no starting point"; the overload below sends _from only when it is above 0.
		getRecommendNotesByToken(token, msgid, -1, listener);
	}
	
	public static void getRecommendNotesByToken(String token, int msgid, long _from,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes/recommend";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("_limit", 50);
		// The page size is fixed at 50; _from is added only when positive, so passing 0 or -1
		// fetches the first page. For example, _from 120 adds _from=120 beside _limit=50.
		if (_from > 0)
			param.put("_from", _from);
		
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getTimelineNotesByToken(String token, int msgid,
			OnHttpResponseListener listener) {

		getTimelineNotesByToken(token, msgid, -1, listener);
	}
	
	public static void getTimelineNotesByToken(String token, int msgid, long _from,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes/timeline";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("_limit", 50);
		// Same paging rule as the recommendation feed: 50 items, with _from only when greater than
		// 0.
		if (_from > 0)
			param.put("_from", _from);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getChannelNotesByToken(String token, long channelid,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes/channel";
		Map<String, Object> param = new HashMap<String, Object>();
		// The channel id is sent as "channel_id"; a list of valid ids comes from
		// getChannelsByToken.
		param.put("channel_id", channelid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getChannelsByToken(String token, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/channels";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}

//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getLevelsByToken(String token, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/basics/levels";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
	public static void getSubjectsByToken(String token, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/subjects";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
	public static void getCategories(OnHttpResponseListener listener) {

		String url = URL_BASE + "/categories";
		// No token, no parameters and a fixed msgid of 0; the cast selects the Map-typed get
		// overload for the bare null.
		HttpManager.getInstance().get((Map<String, Object>) null, url, 0, listener);
	}
	
	/**
	 * 购买课本接口
	 */
	public static void postOrderByToken(String token, long note_id, int paymentChannel, String body,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/orders";
		Map<String, Object> param = new HashMap<String, Object>();
		// The note id is sent as "product_id" and amount is fixed at 1, so one copy is ordered per
		// call.
		param.put("product_id", note_id);
		param.put("paymentChannel", paymentChannel);
		param.put("body", body);
		param.put("amount", 1);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	/**
	 * 购买普通商品
	 */
	public static void orderProductByToken(String token, long productId, 
			int paymentChannel,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/orders/product";
		Map<String, Object> param = new HashMap<String, Object>();
		// Uses the PRODUCT_ID and PAYMENT_CHANNEL keys, unlike postOrderByToken's literal
		// "product_id", with quantity fixed at 1.
		param.put(PRODUCT_ID, productId);
		param.put(PAYMENT_CHANNEL, paymentChannel);
		param.put(QUANTITY, 1);
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	/**
	 * 购买咨询产品
	 */
	public static void orderConsultantByToken(String token, long productId,
			long workTimeId,
			int paymentChannel,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/orders/consultant";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(PRODUCT_ID, productId);
		param.put(PAYMENT_CHANNEL, paymentChannel);
		
		//workTimeId
		JSONObject jo = new JSONObject();
		// The work time id is turned into text before it goes into the JSON object; for workTimeId
		// 42 the object holds "workTimeId":"42" as a string, not a number.
		jo.put(WORK_TIME_ID, "" + workTimeId);
		// The JSON object is serialised to a string and sent as the single "consultant" value, so
		// the server receives nested JSON as text.
		param.put(CONSULTANT, jo.toString());
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void orderStoreByToken(String token, long productId,
			int paymentChannel,
			long storeId,
			String bookedTime,
			int msgid, OnHttpResponseListener listener) {

		// Posts to the same consultant-order path as orderConsultantByToken but sends a "store"
		// value instead of "consultant".
		String url = URL_BASE + "/orders/consultant";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(PRODUCT_ID, productId);
		param.put(PAYMENT_CHANNEL, paymentChannel);
		
		JSONObject jo = new JSONObject();
		jo.put(ID, storeId);
		// The store id stays numeric while bookedTime is concatenated into text; a null bookedTime
		// therefore becomes the literal text "null". For storeId 7 and bookedTime "10:00", the
		// object holds id 7 and bookedTime "10:00".
		jo.put(BOOKED_TIME, "" + bookedTime);
		param.put(STORE, jo.toString());
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void postAssessmentsByToken(String token,
			String name, String gender, String birthday,
			AssessmentValue value,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/extapis/assessments";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("name", name);
		param.put("gender", gender);
		param.put("birthday", birthday);
		// test_platform is fixed at 1 for every assessment sent from here.
		param.put("test_platform", 1);
		
		// value must not be null: the first getter call would throw NullPointerException before
		// any request is made. Each getter's result is sent under the server's snake_case name.
		param.put("education", value.getEducation());
		param.put("target_college_level",  value.getTarget_college_level());
		param.put("target_country",  value.getTarget_country());
		param.put("target_major",  value.getTarget_major());
		param.put("schedule_time", value.getSchedule_time());
		param.put("financial_plan", value.getFinancial_plan());
		param.put("current_assets_score", value.getCurrent_assets_score());
		param.put("fixed_assets_score", value.getFixed_assets_score());
		param.put("academic_score", value.getAcademic_score());
		param.put("english_level", value.getEnglish_level());
		HttpManager.getInstance().post(token, param, url, false, msgid, listener);
	}
	
	public static void getWardInfoByToken(String token, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/extapis/wardinfo";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}

//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void uploadFileByToken(String token,
			String ref, long refId, String field, 
			File file,
			int msgid, OnHttpResponseListener listener) {

		// Wraps the single file in a new list and delegates, so single and multi-file uploads
		// share the same parameters and event.
		List<File> files = new ArrayList<File>();
		files.add(file);
		uploadFilesByToken(token, ref, refId, field, files, msgid, listener);
	}
	public static void uploadFilesByToken(String token,
			String ref, long refId, String field, 
			List<File> files,
			int msgid, OnHttpResponseListener listener) {
		// Event code 4 fires once per call, not once per file.
		EventManager.getInstance().notify(4);

		String url = URL_BASE + "/upload";
		Map<String, Object> param = new HashMap<String, Object>();
		// source is fixed; ref, refId and field name the record and attribute the uploaded files
		// attach to, as the constant comments describe.
		param.put(SOURCE, "users-permissions");
		param.put(REF, ref);
		param.put(REF_ID, refId);
		param.put(FIELD, field);
		// The files travel through HttpManager.upload rather than post, along with the four form
		// values.
		HttpManager.getInstance().upload(token, param, url, files, msgid, listener);
	}
	
	public static void deleteFile(String token, long id, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/upload/files/" + id;
		// An empty map is passed instead of null, so this delete uses the same overload with no
		// values.
		HashMap<String, Object> param = new HashMap<String, Object>();
		HttpManager.getInstance().delete(token, param, url, false, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getNotebooksListOfUser(long uid, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notebooks";
		Map<String, Object> param = new HashMap<String, Object>();
		// Tokenless listing of a user's notebooks, filtered by "user".
		param.put("user", uid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void getNotebooksNoteOfUser(String token, long uid, int msgid,
			OnHttpResponseListener listener) {

		// Same "user" filter as above but on the bundle path and with the token.
		String url = URL_BASE + "/notebooks/bundle"; 
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user", uid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getNotebookFavoritesListOfUser(long uid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notebook-favorites";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user", uid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getNotebookFavorites(long uid, long bookid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notebook-favorites";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user", uid);
		// The notebook filter is added only for a positive bookid; with 0 this returns all of the
		// user's notebook favourites, as getNotebookFavoritesListOfUser does.
		if (bookid > 0)
			param.put("notebook", bookid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void getNotebookFavoritesList(String token, 
			int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notebooks/favorites";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
	public static void getNotebookPurchasedList(String token, 
			int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notebooks/purchased";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}

	public static void getSearchNotesList(String k, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes";
		Map<String, Object> param = new HashMap<String, Object>();
		// The keyword goes under "title_contains"; the next method is the same search with the
		// token.
		param.put("title_contains", k);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}

	public static void getSearchNotesListByToken(String token, String k, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("title_contains", k);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getNotesListOfBook(long bookid, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("book_id", bookid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void getNotesListOfBookByToken(String token, long bookid, long uid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("book_id", bookid);
		// Filters by both book_id and uid, unlike the tokenless version, which sends book_id only.
		param.put("uid", uid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getNotesListOfBooks(List<Long> bookids, int msgid,
			OnHttpResponseListener listener) {

		// A null or empty list returns without a request or a listener callback.
		if (bookids == null || bookids.size() <= 0)
			return;

		long fbookid = bookids.get(0);
		String s = "" + fbookid;
		// Every id equal to the first is skipped, so only repeats of the first id are dropped. For
		// [3, 7, 3, 7] the value becomes "3&book_id=7&book_id=7".
		for (long l : bookids) {
			if (l != fbookid)
				s = s + "&book_id=" + l;
		}
		
		
		String url = URL_BASE + "/notes";
		Map<String, Object> param = new HashMap<String, Object>();
		// The joined text goes under one "book_id" key, in the same way getUserProfilesListByToken
		// builds its "user" value.
		param.put("book_id", s);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void getNotesListOfUser(long uid, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	public static void getNotesListOfUserByToken(String token, long uid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getAllNotes(int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes";
		// Tokenless and unfiltered; the cast binds the null to the Map-typed get overload.
		HttpManager.getInstance().get((Map<String, Object>) null, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getNoteById(long id, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notes/" + id;
		// Same path as getNoteByIdByToken below, but without a token.
		HttpManager.getInstance().get((Map<String, Object>) null, url, msgid, listener);
	}
	
	public static void getNoteByIdByToken(String token, long id, int msgid, OnHttpResponseListener listener) {

        String url = URL_BASE + "/notes/" + id;
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
	public static void deleteNoteByIdByToken(String token, long id, int msgid, OnHttpResponseListener listener) {
		// Event code 4 fires before deletion, as for other note and notebook changes.
		EventManager.getInstance().notify(4);

        String url = URL_BASE + "/notes/" + id;
		HttpManager.getInstance().delete(token, null, url, false, msgid, listener);

	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getNotebookById(long id, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/notebooks/" + id;
		HttpManager.getInstance().get((Map<String, Object>) null, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getTopicsOfNote(long noteid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/topics";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("note_id", noteid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getCommentsOfTopic(long topicid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/topic-comments";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("topic_id", topicid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getAllQuestionsList(int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/questions";
		HttpManager.getInstance().get((Map<String, Object>) null, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getRecommendQuestionsList(String token, int msgid,
			OnHttpResponseListener listener) {

		// Token version with no paging parameters, unlike the tokenless overloads below.
		String url = URL_BASE + "/questions/recommend";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
	public static void getRecommendQuestionsList2(String token, int msgid,
			OnHttpResponseListener listener) {

		// Delegates with _from -1, which the next method leaves out of the request.
		getRecommendQuestionsList2(token, msgid, -1, listener);
	}
	
	public static void getRecommendQuestionsList2(String token, int msgid, long _from,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/questions/recommend-to-answer";
		Map<String, Object> param = new HashMap<String, Object>();
		// Page size here is 30, not the 50 used for notes; _from is sent only when positive.
		param.put("_limit", 30);
		if (_from > 0)
			param.put("_from", _from);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
	public static void getRecommendQuestionsList(int msgid, OnHttpResponseListener listener) {

		// Tokenless counterpart of the token version above, delegating with -1 so the first page
		// is requested.
		getRecommendQuestionsList(msgid, -1, listener);
	}
	
	public static void getRecommendQuestionsList(int msgid, long _from, OnHttpResponseListener listener) {

		String url = URL_BASE + "/questions/recommend";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("_limit", 30);
		if (_from > 0)
			param.put("_from", _from);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void getQuestionsOfUserByToken(String token, long uid, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/questions";
		Map<String, Object> param = new HashMap<String, Object>();
		// Filters questions by "user" and sends the token.
		param.put("user", uid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getSoldOrders(String token, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/orders/sold";
		HttpManager.getInstance().get(token, null, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getQuestionById(long id, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/questions/" + id;
		HttpManager.getInstance().get((Map<String, Object>) null, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getQuestionFavoritesOfUser(long uid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/question-favorites";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user", uid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getQuestionFavorites(long uid, long qid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/question-favorites";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user", uid);
		// question_id is added only when qid is positive; otherwise all of the user's question
		// favourites come back.
		if (qid > 0)
			param.put("question_id", qid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getAnswer(long aid, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/answers/" + aid;
		Map<String, Object> param = new HashMap<String, Object>();
		// An empty map rather than null is passed; the answer id goes in the path.
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getAnswersOfQuestion(long qid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/answers";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("question_id", qid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getAnswersOfQuestionByToken(String token, long qid,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/answers";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("question_id", qid);
		HttpManager.getInstance().get(token, param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getAnswersOfMoreQuestions(List<Long> qids, int msgid,
			OnHttpResponseListener listener) {

		if (qids == null || qids.size() <= 0)
			return;

		// Same joining rule as getNotesListOfBooks: ids equal to the first are skipped. For [4, 9]
		// the value is "4&question_id=9".
		long fbookid = qids.get(0);
		String s = "" + fbookid;
		for (long l : qids) {
			if (l != fbookid)
				s = s + "&question_id=" + l;
		}

		String url = URL_BASE + "/answers";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("question_id", s);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getAnswersOfUser(long uid, int msgid,
			OnHttpResponseListener listener) {

		String url = URL_BASE + "/answers";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user", uid);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getBannerList(String bannerName, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/banners";
		Map<String, Object> param = new HashMap<String, Object>();
		// bannerName is sent under PAGE_NAME to pick the banners for one screen.
		param.put(PAGE_NAME, bannerName);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getAssessmentInfoList(String paperType, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/featureitems";
		Map<String, Object> param = new HashMap<String, Object>();
		// The feature filter is fixed to "assessment"; paperType is not added to the map.
		param.put("feature", "assessment");
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getStoreList(int page, int size, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/stores";
		Map<String, Object> param = new HashMap<String, Object>();
		// Only status 1 is sent as a filter; page and size do not reach the request.
		param.put("status", 1);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getUsersList(int page, int size, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/users";
		HttpManager.getInstance().get((Map<String, Object>) null, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
	
	public static void getProductList(int page, int size, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/products";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("status", 1);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void getProductById(int id, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/products/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("status", 1);
		// The id goes in the path while status=1 is still sent as a query value.
		HttpManager.getInstance().get(param, url, msgid, listener);
	}

//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getConsultantProductInfo(int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/products";
		Map<String, Object> param = new HashMap<String, Object>();
		// Products of type 12 are requested here and type 11 in the next method; both use the
		// TYPE-style key "type" on the same path.
		param.put("type", 12);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getConsultantStoreProductInfo(int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/products";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("type", 11);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getConsultantList(int page, int size, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/employees";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("type", 1);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void getConsultantById(int id, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/employees/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		// type=1 accompanies the id path, matching the filter used by getConsultantList.
		param.put("type", 1);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}

//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getConsultantWorktimesList(int page, int size, long consultant_id, String date_gte, String date_lte,
			int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/consultantworktimes";
		Map<String, Object> param = new HashMap<String, Object>();
		// Sends the consultant id and the date range bounds as given; the date strings are not
		// parsed or checked here.
		param.put(CONSULTANT_ID, consultant_id);
		param.put(DATE_GTE, date_gte);
		param.put(DATE_LTE, date_lte);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getUniversitiesList(int page, int size, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/universities";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("status", 1);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getNewsList(int page, int size, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/news";
		Map<String, Object> param = new HashMap<String, Object>();
		// News, videos and universities all use the status=1 filter with no paging values.
		param.put("status", 1);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	public static void getVideosList(int page, int size, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/videos";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("status", 1);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
	
	public static void getVideoById(int id, int msgid, OnHttpResponseListener listener) {

		String url = URL_BASE + "/videos/" + id;
		Map<String, Object> param = new HashMap<String, Object>();
		// As with getProductById, the id goes in the path and status=1 goes along as a query
		// value.
		param.put("status", 1);
		HttpManager.getInstance().get(param, url, msgid, listener);
	}
//  ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------

	@Deprecated
	public static void addExistParameter(List<Parameter> parameters,
			String key, Object value) {

		if (parameters == null) {
			parameters = new ArrayList<Parameter>();
		}

		// StringUtil.isNotEmpty with true is applied to both key and value; if either fails,
		// nothing is added.
		if (!StringUtil.isNotEmpty(key, true)
				|| !StringUtil.isNotEmpty(value, true)) {
			return;
		}

		// Appends a new Parameter built from the key and value to the list the caller passed in.
		parameters.add(new Parameter(key, value));
	}

}
