/*
 * Wraps calls to a SOAP 1.1 web service made through ksoap2 and turns the replies into Java maps
 * and lists for the app. Most public methods build a request with getSoap, which adds the org
 * name, user name and password, then add their own properties and send it through CallSoap. They
 * then walk the reply's result, diffgram and dataset nodes, splitting each row's text form into
 * key/value pairs. Failures usually come back as a null return rather than an exception, and an
 * empty dataset gives an empty list. Login and IP lookups also write static fields here and on
 * LoginActivity that other code reads later.
 */
package com.evmerel.bbk_appbrower.utils;

import com.evmerel.bbk_appbrower.bbk_appbrower.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class DiaoInterface {

	/**
	 * Set by DiaoGetLogin to whether a reply arrived, and set to true by DiaoGetIP2 whenever
	 * CallSoap returns, even with a null reply.
	 */
	public static boolean flagNet;
	private static String NAMESPACE = "http://tempuri.org/crm_server/Crm_MobileService";

	/**
	 * Remote operation names. CallSoap also uses each one to build the SOAPAction (NAMESPACE + "/"
	 * + name), so renaming one changes both the request element and the action header.
	 */
	private static String mLoginMethod, mGetIpMethod, mMobileRecordMethod,
			mCreateOrUpdateMethod, mQueryMethod, mMobileSettingsMethod, mMobileDataMethod,
			mMobileViewMethod, mChildDataMethod, mOtherDataMethod, mDescribeApprovalMethod;

	static {
		mLoginMethod = "login";
		mGetIpMethod = "mGetiperver";
		mMobileRecordMethod = "mGetMobileRecord";
		mCreateOrUpdateMethod = "mCreateOrUpdateAndroidNoSession";
		mQueryMethod = "queryNoSession";
		mMobileSettingsMethod = "mGetMobileSz";
		mMobileDataMethod = "mGetMobiledataNoSession";
		mMobileViewMethod = "mGetMobileViewNoSession";
		mChildDataMethod = "mGetMobileChilddataNoSession";
		mOtherDataMethod = "mGetMobileOtherDataNoSession";
		mDescribeApprovalMethod = "describeAppRovalSObjectNoSession";
	}

	private StringHelper sh;

	/**
	 * Filled from the login reply's userID and organizationId by DiaoGetLogin; they stay null
	 * until a login has parsed successfully.
	 */
	public static String mCustId;
	public static String mOrgid;

	public static String getTotalUrl(String url) {
		return "http://" + url + "/crm_server/crm_mobileservice.asmx";
	}

	/**
	 * Creates the request element named after the operation and adds the three credential
	 * properties first. Callers append their own properties afterwards, and ksoap2 sends them in
	 * the order they were added.
	 */
	private static SoapObject getSoap(String name, String orgName,
			String username, String pwd) {
		SoapObject rpc = new SoapObject(NAMESPACE, name);
		rpc.addProperty("orgname", orgName);
		rpc.addProperty("username", username);
		rpc.addProperty("password", pwd);

		return rpc;
	}

	/**
	 * Sends the request to the given endpoint and returns the parsed response body. Any exception
	 * is swallowed and null is returned, including network or HTTP errors and a failed cast when
	 * the body is not a SoapObject. Callers therefore treat null as "no usable reply".
	 */
	private static SoapObject CallSoap(String url, String name, SoapObject rpc) {
		SoapObject object = null;
		try {
			// 第一步， 创建传输对象，传递WebService服务器地址
			AndroidHttpTransport httpTransportSE = new AndroidHttpTransport(url);
			// 第二步,
			// 使用SoapSerializationEnvelope来包裹我所需要的SOAP消息，并且指定SOAP版本号
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// 第三步， 指定SOAP包裹的数据部分
			soapEnvelope.bodyOut = rpc;
			// 第四步， 是否是.Net开发webservive
			soapEnvelope.dotNet = true;

			// 第五步， 传递参数
			soapEnvelope.setOutputSoapObject(rpc);
			// The dotNet flag set above makes ksoap2 encode parameters the way a .NET service
			// expects. The action string must match the server's declared SOAPAction.
			httpTransportSE.call(NAMESPACE + "/" + name, soapEnvelope);
			object = (SoapObject) soapEnvelope.bodyIn;
		} catch (Exception e) {
		}

		return object;
	}

	// 网络数据的查询
	public static SoapObject DiaoGetQurrey(String url, String orgName,
			String username, String pwd, String query) {

		// Returns CallSoap's result unchanged, so null means the call failed; parsing is left to
		// QurreyTable, getDetailList or QurreyContact.
		SoapObject rpc = getSoap(mQueryMethod, orgName, username, pwd);
		rpc.addProperty("queryString", query);

		return CallSoap(url, mQueryMethod, rpc);

	}

	/**
	 * Turns "key=value" pieces into a map, with later duplicate keys overwriting earlier ones. The
	 * split limit of 2 keeps any '=' inside a value. A piece with no '=' throws
	 * ArrayIndexOutOfBoundsException, which GetMap does not catch.
	 */
	@SuppressWarnings("rawtypes")
	private static Map<String, Object> GetMap(String[] sll) {
		Map<String, Object> rs = new HashMap<String, Object>();
		for (int k = 0; k < sll.length; k++) {

			String[] mk = sll[k].trim().split("=", 2);
			// The blanking runs before the date rewrite, so a value over 50 characters becomes ""
			// whatever it is. The ksoap2 text "anyType{}" for an empty element also becomes "". A
			// 25-character timestamp is still rewritten below.
			if (mk[1].equals("anyType{}") || mk[1].length() > 50) {
				mk[1] = "";
			}

			// 只把日期时间（2014-08-21T16:00:00+08:00）改写成 日期 时间
			if (mk[1].matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
				// For example, "2014-08-21T16:00:00+08:00" splits at T into "2014-08-21" and
				// "16:00:00+08:00". Cutting at '.' and then at '+' leaves "16:00:00", giving
				// "2014-08-21 16:00:00". A fractional part such as ".123" is dropped the same way.
				mk[1] = mk[1].split("T")[0]
						+ " "
						+ mk[1].split("T")[1].split("[.]")[0].split("[+]")[0];
			}

			rs.put(mk[0], mk[1]);
		}

		return rs;
	}

	/**
	 * Shared parser for list replies: result node, then diffgram, then the named dataset. A null
	 * reply gives an empty list, and so does an empty diffgram. Navigation or parse errors are not
	 * caught here and reach the caller's try block, if it has one.
	 */
	@SuppressWarnings("rawtypes")
	private static ArrayList<Map<String, Object>> GetList(SoapObject object,
			String resultName, String dataSetName) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (object != null) {
			SoapObject result = (SoapObject) object.getProperty(resultName);
			SoapObject result2 = (SoapObject) result.getProperty("diffgram");
			if (result2.getPropertyCount() <= 0) {
				return list;
			}
			SoapObject result3 = (SoapObject) result2.getProperty(dataSetName);

			// 循环key进行解析——
			for (int i = 0; i < result3.getPropertyCount(); i++) {

				String s1 = result3.getProperty(i).toString();
				// ksoap2 renders a row as name{k1=v1; k2=v2; }. Dropping the first 8 characters
				// assumes a 7-character row name plus '{'; dropping the last 2 removes " }".
				// Splitting "k1=v1; k2=v2;" on ';' discards the trailing empty piece. A value that
				// contains ';' is cut apart.
				s1 = s1.substring(8, s1.length() - 2);
				String[] s2 = s1.split(";");

				list.add(GetMap(s2));
			}
		}

		return list;
	}

	@SuppressWarnings("rawtypes")
	public static List<HashMap<String, String>> QurreyContact(SoapObject object) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (object != null) {

			try {
				SoapObject result = (SoapObject) object
						.getProperty("queryNoSessionResult");
				SoapObject result2 = (SoapObject) result
						.getProperty("diffgram");
				if (result2.getPropertyCount() <= 0) {
					return list;
				}

				SoapObject mSoapobj = (SoapObject) result2
						.getProperty("NewDataSet");

				for (int k = 0; k < mSoapobj.getPropertyCount(); k++) {
					String s1 = mSoapobj.getProperty(k).toString();
					s1 = s1.substring(8, s1.length() - 2);

					String[] sll = s1.split(";");

					HashMap<String, String> rs = new HashMap<String, String>();
					for (int i = 0; i < sll.length; i++) {
						// Without a split limit, "a=b=c" keeps only "b". A piece like "key="
						// splits to one element and is skipped, so empty values never enter the
						// map.
						String[] mk = sll[i].trim().split("=");
						if (mk.length > 1) {
							if (mk[1].equals("anyType{}") || mk[1].length() > 50) {
								mk[1] = "";
							}

							if (mk[1].matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
								mk[1] = mk[1].split("T")[0]
										+ " "
										+ mk[1].split("T")[1].split("[.]")[0]
												.split("[+]")[0];
							}

							rs.put(mk[0], mk[1]);
						}
					}

					list.add(rs);
				}
				return list;
			} catch (Exception e) {
				return null;
			}

		}

		return null;
	}

	public static ArrayList<Map<String, Object>> QurreyApproval(String url,
			String orgName, String username, String pwd) {
		SoapObject rpc = getSoap(mOtherDataMethod, orgName, username, pwd);
		rpc.addProperty("mType", "approval");

		SoapObject object = CallSoap(url, mOtherDataMethod, rpc);

		// GetList is not inside a try here, so a malformed reply throws to the caller instead of
		// returning null. The same holds for QurreyDzyj and Qurreyother.
		return GetList(object,
				"mGetMobileOtherDataNoSessionResult", "NewDataSet");
	}

	public static ArrayList<Map<String, Object>> QurreyDzyj(String url,
			String orgName, String username, String pwd) {
		SoapObject rpc = getSoap(mOtherDataMethod, orgName, username, pwd);
		rpc.addProperty("mType", "dzyj");

		SoapObject object = CallSoap(url, mOtherDataMethod, rpc);

		return GetList(object,
				"mGetMobileOtherDataNoSessionResult", "NewDataSet");
	}

	/**
	 * General form of QurreyApproval and QurreyDzyj, with the mType chosen by the caller.
	 */
	public static ArrayList<Map<String, Object>> Qurreyother(String url,
			String orgName, String username, String pwd, String type) {
		SoapObject rpc = getSoap(mOtherDataMethod, orgName, username, pwd);
		rpc.addProperty("mType", type);

		SoapObject object = CallSoap(url, mOtherDataMethod, rpc);

		return GetList(object,
				"mGetMobileOtherDataNoSessionResult", "NewDataSet");
	}

	/**
	 * Reads the fields node of the reply and returns one map per field with keys "lable" and
	 * "nameField". Callers must use that spelling. A null reply gives an empty list; any other
	 * error gives null.
	 */
	public static ArrayList<Map<String, Object>> QurreyApproval2(String url,
			String table, String app, String orgName, String username,
			String pwd) {

		try {
			SoapObject rpc = getSoap(mDescribeApprovalMethod, orgName, username, pwd);
			rpc.addProperty("sObjectType", table);
			rpc.addProperty("AppID", app);

			SoapObject object = CallSoap(url, mDescribeApprovalMethod, rpc);

			ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			if (object == null) {
				return list;
			}

			int i;
			SoapObject result = (SoapObject) object
					.getProperty("describeAppRovalSObjectNoSessionResult");
			SoapObject result2 = (SoapObject) result.getProperty("fields");

			for (i = 0; i < result2.getPropertyCount(); i++) {
				SoapObject obj = (SoapObject) result2.getProperty(i);

				Map<String, Object> map = new HashMap<String, Object>();

				String lab = obj.getProperty("label").toString();
				String mm = obj.getProperty("nameField").toString();

				map.put("lable", lab);
				map.put("nameField", mm);
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			return null;
		}

	}
	
	/**
	 * A null reply yields an empty list through GetList, unlike QurreyTable, which returns null.
	 * Parse errors yield null.
	 */
	public static ArrayList<Map<String, Object>> QurreyApproval3(String url,
			String sql, String orgName, String username,
			String pwd) {

		try {
			SoapObject rpc = getSoap(mQueryMethod, orgName, username, pwd);
			rpc.addProperty("queryString", sql);

			SoapObject object = CallSoap(url, mQueryMethod, rpc);

			return GetList(object,
					"queryNoSessionResult", "NewDataSet");
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Parses the rows inline the same way GetMap does. A null reply or any exception returns null;
	 * an empty diffgram returns an empty list.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static ArrayList<Map<String, Object>> QurreyTable(String url,
			String orgName, String username, String pwd, String query,
			String tabname) {
		SoapObject object = DiaoGetQurrey(url, orgName, username, pwd, query);

		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (object != null) {

			try {

				SoapObject result = (SoapObject) object
						.getProperty("queryNoSessionResult");
				SoapObject result2 = (SoapObject) result
						.getProperty("diffgram");

				if (result2.getPropertyCount() <= 0)
					return list;

				// 循环取，返回的结果是一个对象数组
				SoapObject mSoapobj = (SoapObject) result2
						.getProperty("NewDataSet");

				// 循环key进行解析——

				for (int k = 0; k < mSoapobj.getPropertyCount(); k++) {
					Object property = mSoapobj.getProperty(k);

					String s1 = property.toString();

					// _1=二级加工; crm_cost=500.0000;
					// crm_name=个人委托中文名称八;
					// crm_received=2014-08-21T16:00:00+08:00; ...
					s1 = s1.substring(8, s1.length() - 2);

					String[] sll = s1.split(";");

					Map<String, Object> rs = new HashMap<String, Object>();
					for (int i = 0; i < sll.length; i++) {
						String[] mk = sll[i].trim().split("=", 2);
						if (mk[1].equals("anyType{}") || mk[1].length() > 50) {
							mk[1] = "";
						}

						if (mk[1].matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
							mk[1] = mk[1].split("T")[0]
									+ " "
									+ mk[1].split("T")[1].split("[.]")[0]
											.split("[+]")[0];
						}

						rs.put(mk[0], mk[1]);

					}
					// Added after the row's own columns, so these two keys win over any column
					// with the same name.
					rs.put("crm_table", tabname);
					rs.put("allValue", "");
					list.add(rs);
				}
				return list;

			} catch (Exception e) {
				return null;
			}

		}
		return null;
	}

	// 网络方式进行登陆操作并获取相关用户信息
	public static ArrayList<Map<String, Object>> DiaoGetLogin(String url,
			String orgName, String username, String pwd) {
		ArrayList<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
		try {
			SoapObject rpc = getSoap(mLoginMethod, orgName, username, pwd);

			SoapObject object = CallSoap(url, mLoginMethod, rpc);
			// Both flags are set before any parsing, so they read true even when a later step
			// throws and the method returns null.
			flagNet = object != null;
			LoginActivity.loginflag = object != null;

			// 读取服务器的返回值
			if (object != null) {
				Map<String, Object> rs = new HashMap<String, Object>();
				SoapObject result = (SoapObject) object
						.getProperty("loginResult");

				LoginActivity.mSuccess = result.getProperty("success")
						.toString();
				SoapObject result2 = (SoapObject) result
						.getProperty("userInfo");
				String organizationName = result2.getProperty(
						"organizationName").toString();
				String userLoginName = result2.getProperty("userLoginName")
						.toString();
				String userPass = result2.getProperty("userPass").toString();

				LoginActivity.mOrg = organizationName;
				LoginActivity.mUser = userLoginName;
				LoginActivity.mPass = userPass;

				String organizationId = result2.getProperty("organizationId")
						.toString();
				String userId = result2.getProperty("userID").toString();
				String userFullName = result2.getProperty("userFullName")
						.toString();
				mCustId = userId;
				mOrgid = organizationId;
				String jumpUrl = result2.getProperty("jumpURL").toString();
				LoginActivity.mUrl = jumpUrl;

				rs.put("organizationName", organizationName);
				rs.put("userLoginName", userLoginName);
				rs.put("userPass", userPass);
				rs.put("organizationId", organizationId);
				rs.put("userID", userId);
				rs.put("userFullName", userFullName);
				rs.put("urlIP", url.split("http://")[1].split("/crm_server/crm_mobileservice.asmx")[0]);
				rs.put("jumpURL", jumpUrl);

				list2.add(rs);
			}

		} catch (Exception e) {
			return null;
		}

		return list2;

	}

	// 获取 对应企业的IP地址
	public static String DiaoGetIP2(String ename, String ip) {

		try {
			SoapObject rpc = new SoapObject(NAMESPACE, mGetIpMethod);
			rpc.addProperty("OrgName", ename);
			SoapObject object = CallSoap("http://" + ip
					+ ".crm-service.example/crm_server/crm_mobileservice.asmx",
					mGetIpMethod, rpc);
			flagNet = true;

			SoapPrimitive result = (SoapPrimitive) object
					.getProperty("mGetiperverResult");

			return result.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String DiaoGetIP(String ename, String ip) {
		String url = DiaoGetIP2(ename, ip);

		// When the first answer equals this fixed host name, the lookup is repeated with "login"
		// as the prefix. The second answer, possibly null, is returned instead.
		if ("login.crm-service.example".equals(url)) {
			url = DiaoGetIP2(ename, "login");
		}

		return url;
	}

	// 获取对应用户相关的信息（使用方法获取）
	@SuppressWarnings("rawtypes")
	public static List<HashMap<String, String>> DiaoGetMibile(String url,
			String orgName, String username, String pwd) {

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			SoapObject rpc = getSoap(mMobileRecordMethod, orgName, username, pwd);

			SoapObject object = CallSoap(url, mMobileRecordMethod, rpc);

			// 读取网络取回的数据
			SoapObject result = (SoapObject) object
					.getProperty("mGetMobileRecordResult");
			SoapObject result2 = (SoapObject) result.getProperty("diffgram");
			SoapObject result3 = (SoapObject) result2.getProperty("NewDataSet");
			SoapObject result4 = (SoapObject) result3.getProperty("Table");

			HashMap<String, String> hm = new HashMap<String, String>();

			String crm_table = result4.getProperty("crm_table").toString();
			// Assigned before the remaining columns are read, so it can change even when a later
			// read fails and null is returned.
			LoginActivity.mTableName = crm_table;
			String crm_name = result4.getProperty("crm_name").toString();
			String crm_phone = result4.getProperty("crm_phone").toString();
			String crm_addr = result4.getProperty("crm_address").toString();
			String crm_email = result4.getProperty("crm_email").toString();

			hm.put("crm_table", crm_table);

			hm.put("crm_name", crm_name);
			hm.put("crm_phone", crm_phone);
			hm.put("crm_address", crm_addr);
			hm.put("crm_email", crm_email);

			list.add(hm);

			return list;
		} catch (Exception e) {
			return null;
		}
	}

	// 使用有网络的方式进行更新操作
	public static String DiaoCreateOrUpdate2(String url, HashMap<String, String> map,
			String nameKey, String phoneKey, String addressKey, String emailKey,
			String tableString, String orgName, String username,
			String pwd) {
		try {
			String ss = "";
			String ss1 = nameKey + "|" + map.get(nameKey);
			String ss2 = phoneKey + "|" + map.get(phoneKey);
			String ss3 = addressKey + "|" + map.get(addressKey);
			String ss4 = emailKey + "|" + map.get(emailKey);

			ss = ss1 + "," + ss2 + "," + ss3 + "," + ss4;

			SoapObject rpc = getSoap(mCreateOrUpdateMethod, orgName, username, pwd);
			rpc.addProperty("mID", "-1");
			rpc.addProperty("mObjectName", tableString);
			rpc.addProperty("strFields", ss);
			SoapObject object = CallSoap(url, mCreateOrUpdateMethod, rpc);

			// 读取网络取回的数据
			SoapObject result = (SoapObject) object
					.getProperty("mCreateOrUpdateAndroidNoSessionResult");
			return result.getProperty("success").toString();
		} catch (Exception e) {
			return null;
		}

	}

	// 联系人方式的call接口
	public static String DiaoCreateOrUpdate(String url, HashMap<String, String> map,
			String name, String phone, String address, String email, String orgName,
			String username, String pwd) {
		try {
			String ss = "";
			String ss1 = map.get("crm_name") + "|" + name;
			String ss2 = map.get("crm_phone") + "|" + phone;
			String ss3 = map.get("crm_address") + "|" + address;
			String ss4 = map.get("crm_email") + "|" + email;

			ss = ss1 + "," + ss2 + "," + ss3 + "," + ss4;

			SoapObject rpc = getSoap(mCreateOrUpdateMethod, orgName, username, pwd);

			rpc.addProperty("mID", "-1");
			rpc.addProperty("mObjectName", map.get("crm_table"));
			rpc.addProperty("strFields", ss);

			SoapObject object = CallSoap(url, mCreateOrUpdateMethod, rpc);

			// 读取网络取回的数据
			SoapObject result = (SoapObject) object
					.getProperty("mCreateOrUpdateAndroidNoSessionResult");
			return result.getProperty("success").toString();
		} catch (Exception e) {
			return null;
		}

	}

	// 事件方式的call接口，返回服务器的 success，失败时为 null
	public static String DiaoCreateOrUpdate(String url, HashMap<String, String> map,
			String orgName, String username, String pwd) {
		try {
			String ss = "";
			// Fixed event columns; a key absent from the map is sent as the literal text "null".
			String ss1 = "crm_subject|" + map.get("crm_subject");
			String ss2 = "crm_description|" + map.get("crm_description");
			String ss3 = "crm_position|" + map.get("crm_position");
			String ss4 = "crm_date|" + map.get("crm_date");
			String ss5 = "crm_time|" + map.get("crm_time");
			String ss6 = "crm_xsqijian|" + map.get("crm_xsqijian");

			ss = ss1 + "," + ss2 + "," + ss3 + "," + ss4 + "," + ss5 + ","
					+ ss6;

			SoapObject rpc = getSoap(mCreateOrUpdateMethod, orgName, username, pwd);
			rpc.addProperty("mID", "-1");
			rpc.addProperty("mObjectName", "crm_event");
			rpc.addProperty("strFields", ss);

			SoapObject object = CallSoap(url, mCreateOrUpdateMethod, rpc);
			SoapObject result = (SoapObject) object
					.getProperty("mCreateOrUpdateAndroidNoSessionResult");
			return result.getProperty("success").toString();
		} catch (Exception e) {
			return null;
		}
	}

	// 网络查询设置的列表（根据OrgID的号码进行查找）
	public static ArrayList<Map<String, Object>> DiaoGetSz(String url,
			String orgid, String userid) {

		try {
			// Built directly rather than through getSoap, so no org name, user name or password is
			// sent. Rows come from the DocumentElement dataset.
			SoapObject rpc = new SoapObject(NAMESPACE, mMobileSettingsMethod);
			rpc.addProperty("morg_id", orgid);
			rpc.addProperty("mUserID", userid);
			SoapObject object = CallSoap(url, mMobileSettingsMethod, rpc);
			return GetList(object,
					"mGetMobileSzResult", "DocumentElement");
		} catch (Exception e) {
			return null;
		}

	}

	// 通过组设置的Id获取到具体的数据
	public static ArrayList<Map<String, Object>> DiaoGetData(String url,
			String orgid, String szid, String orgName, String username,
			String pwd) {

		try {
			SoapObject rpc = getSoap(mMobileDataMethod, orgName, username, pwd);
			rpc.addProperty("morg_id", orgid);
			rpc.addProperty("mCurszID", szid);
			SoapObject object = CallSoap(url, mMobileDataMethod, rpc);
			return GetList(object,
					"mGetMobiledataNoSessionResult", "DocumentElement");
		} catch (Exception e) {
			return null;
		}
	}

	// view
	public static ArrayList<Map<String, Object>> diaoGetView(String url,
			String orgid, String tabname, String orgName, String username,
			String pwd) {

		try {
			SoapObject rpc = getSoap(mMobileViewMethod, orgName, username, pwd);
			rpc.addProperty("morg_id", orgid);
			// mCurszID is sent empty; the rows are selected by org and MCurtable only.
			rpc.addProperty("mCurszID", "");
			rpc.addProperty("MCurtable", tabname);
			SoapObject object = CallSoap(url, mMobileViewMethod, rpc);
			return GetList(object,
					"mGetMobileViewNoSessionResult", "DocumentElement");

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses the query rows with GetMap and tags each row with the key "tabname", where
	 * QurreyTable uses "crm_table". Null reply or any exception gives null; an empty diffgram
	 * gives an empty list.
	 */
	public static ArrayList<Map<String, Object>> getDetailList(
			String url, String orgName, String username, String pwd,
			String query,String tabName){

		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		try{
			SoapObject object = DiaoGetQurrey(url, orgName, username, pwd, query);

			// 读取数据
			if (object != null) {

				// 读取返回结果
				SoapObject result = (SoapObject) object
						.getProperty("queryNoSessionResult");
				SoapObject result2 = (SoapObject) result
						.getProperty("diffgram");
				if (result2.getPropertyCount() <= 0)
					return list;

				SoapObject mSoapobj = (SoapObject) result2
						.getProperty("NewDataSet");

				for (int k = 0; k < mSoapobj.getPropertyCount(); k++) {
					Object property = mSoapobj.getProperty(k);
					String s1 = property.toString();

					// _1=二级加工; crm_cost=500.0000;
					// crm_name=个人委托中文名称八;
					// crm_received=2014-08-21T16:00:00+08:00; ...
					s1 = s1.substring(8, s1.length() - 2);

					String[] sll = s1.split(";");

					Map<String, Object> rs = GetMap(sll);
					rs.put("tabname", tabName);
					list.add(rs);
				}
				return list;
			}
		}catch(Exception e){
		}
		return null;
	}
	
	// 发送无网络下储存的数据
	public static String DiaoNoNetData(String url, Map<String, Object> map,String orgName,String username,
			String pwd) {
		try {
			String field = "";
			String ss = "";
			// Every entry, crm_table included, becomes "key|value" in map iteration order. Null
			// values send "key|". For example, {crm_table=t, crm_name=A} gives
			// "crm_table|t,crm_name|A,"; the trailing comma is removed below.
			for (String key : map.keySet()) {
				if (map.get(key)==null) {
					ss = key + "|";
				}else {
					ss = key + "|"
							+ map.get(key).toString();
				}
				
				field=field+ss+",";
			}

			SoapObject rpc = getSoap(mCreateOrUpdateMethod, orgName, username, pwd);
			rpc.addProperty("mID", "-1");
			rpc.addProperty("mObjectName", map.get("crm_table"));
			// An empty map leaves field empty, so substring(0, -1) throws and the method returns
			// null.
			rpc.addProperty("strFields", field.substring(0, field.length()-1));
			SoapObject object = CallSoap(url, mCreateOrUpdateMethod, rpc);

			// 读取网络取回的数据
			SoapObject result = (SoapObject) object
					.getProperty("mCreateOrUpdateAndroidNoSessionResult");
			return result.getProperty("success").toString();
		} catch (Exception e) {
			return null;
		}
	}

	// 子类数据的获取
	public static ArrayList<Map<String, Object>> DiaoChildData(String url,
			String orgid, String szid, String orgName, String username,
			String pwd) {

		try {
			SoapObject rpc = getSoap(mChildDataMethod, orgName, username, pwd);

			rpc.addProperty("morg_id", orgid);
			rpc.addProperty("mCurDataID", szid);
			SoapObject object = CallSoap(url, mChildDataMethod, rpc);

			return GetList(object,
					"mGetMobileChilddataNoSessionResult", "DocumentElement");

		} catch (Exception e) {
			return null;
		}
	}
}
