/*
 * Fetches menu, setting, approval, dropdown and quick-search data through DiaoInterface, using the
 * credentials held in LoginActivity's static fields, and stores each result list in a local table
 * through TotalDao. Every store goes through CunData, which does nothing unless
 * DiaoInterface.flagNet is set. When it runs, it clears the target table, or only one tabname's
 * rows for xq_field, and then inserts each row. getTongzhi reads the cached "tongzhi" rows, so
 * cacheProties must have stored them first. dealNoNet replays cached rows into a WebView page by
 * calling its JavaScript functions.
 */
package com.evmerel.bbk_appbrower.utils;

import android.content.Context;
import android.webkit.WebView;

import com.evmerel.bbk_appbrower.bbk_appbrower.LoginActivity;
import com.evmerel.bbk_appbrower.db.TotalDao;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 一些数据处理
 */
public class DealUtils {

	/**
	 * 获取构建sql的一些数据并缓存
	 * @param url
	 * @param mContext
	 */
	public static void cacheProties(String url,Context mContext) {
		TotalDao totalDao = new TotalDao(mContext);
		// Only URLs containing menu= trigger caching; any other URL leaves the cache untouched.
		if (url.contains("menu=")) {
			// 目录数据
			ArrayList<Map<String, Object>> listmls = DiaoInterface.DiaoGetData(LoginActivity.mTotalUrl, DiaoInterface.mOrgid, LoginActivity.mid, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);
			if (listmls != null) {
				CunData(mContext, listmls, "mMSetList");
			}
			// 缓存crm表名称
			for (int i = 0; listmls != null && i < listmls.size(); i++) {
				// Every row needs a crm_table value, or toString throws. Two names are remapped
				// before the table is created: crm_bg becomes crm_report_main and crm_ybb becomes
				// crm_bjybb.
				String crmTab = listmls.get(i).get("crm_table").toString();
				if (crmTab.equals("crm_bg")) {
					crmTab = "crm_report_main";
				}
				if (crmTab.equals("crm_ybb")) {
					crmTab = "crm_bjybb";
				}
				totalDao.creatTab(crmTab);
			}
			// 设置数据
			ArrayList<Map<String, Object>> listmls2 = DiaoInterface.DiaoGetSz(LoginActivity.mTotalUrl, DiaoInterface.mOrgid, DiaoInterface.mCustId);
			if (listmls2 != null) {
				CunData(mContext, listmls2, "mMSWSetList");
			}
			// 缓存通知
			ArrayList<Map<String, Object>> list = DiaoInterface.QurreyApproval(LoginActivity.mTotalUrl, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);
			if (list != null) {
				CunData(mContext, list, "tongzhi");
			}
		}
	}

	/**
	 * 缓存通知
	 * @param tableZd
	 * @param mid
	 * @param mContext
	 */
	public static void getTongzhi(String tableZd, String mid,Context mContext){
		TotalDao totalDao = new TotalDao(mContext);
		ArrayList<Map<String, Object>> dataTz = totalDao.find("tongzhi");
		// Uses the approval id of the first cached tongzhi row, so an empty tongzhi table makes
		// get(0) throw.
		String stepid = dataTz.get(0).get("crm_approvalid").toString();
		// 缓存给出流程后的数据
		ArrayList<Map<String, Object>> list2 = DiaoInterface.QurreyApproval2(LoginActivity.mTotalUrl, tableZd, stepid,LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);
		System.out.println(list2);
		// 判断是否有审批流
		if (list2 != null){
			CunData(mContext,list2,"tongzhi2");
		}
		// 没取到或没有要展示的字段时，不再查询审批数据
		if (list2 == null || list2.isEmpty()) {
			return;
		}
		// 缓存要展示数据
		String fields = "";
		for (int i = 0; i < list2.size(); i++) {
			String str = list2.get(i).get("nameField").toString();
			fields += str + ",";
		}
		// Strips the trailing comma. For example, nameField values a and b build "a,b," and then
		// "a,b". The early return above ensures at least one field, so the end index is never
		// negative.
		fields = fields.substring(0, fields.length() - 1);
		// 缓存审核通知控件sql
		String sql = "select "+ fields +" from "+ tableZd +" where id = '"+String.valueOf(mid).replace("'", "''")+"'";
		ArrayList<Map<String, Object>> list3 = DiaoInterface.QurreyApproval3(LoginActivity.mTotalUrl,sql, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);
		if (list3 != null){
			CunData(mContext,list3,"tongzhi3");
		}
	}

	/**
	 * 缓存下拉框
	 * @param crmTable
	 * @param mContext
	 */
	public static void xuanXiangData(String crmTable, Context mContext){
		// 所有查询数据
		ArrayList<Map<String, Object>> tData = DiaoInterface.QurreyTable(LoginActivity.mTotalUrl, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass, "select top 10 * from "+ crmTable +" where org_id = "+DiaoInterface.mOrgid+" and isdelete=0", crmTable);
		// At most 10 non-deleted rows of the organisation are cached, under the table's own name.
		if (tData != null){
			CunData(mContext,tData,crmTable);
		}
		// 快速访问表格缓存数据
		ArrayList<Map<String, Object>> clientData = DiaoInterface.diaoGetView(LoginActivity.mTotalUrl, DiaoInterface.mOrgid, crmTable, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);
		if (clientData != null && !clientData.isEmpty()) {
			CunData(mContext,clientData,crmTable+"_view");
			// 缓存默认子表数据
			String crm_activeId = clientData.get(0).get("crm_mobiledataid").toString();
			ArrayList<Map<String, Object>> chileData = DiaoInterface.DiaoChildData(LoginActivity.mTotalUrl, DiaoInterface.mOrgid, crm_activeId, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);
			if (chileData != null){
				for (int i = 0; i < chileData.size(); i++) {
					// Each child row is tagged with its source table under key "aa", because child
					// rows of every table share the one childata table.
					chileData.get(i).put("aa",crmTable);
				}
				CunData(mContext,chileData,"childata");
			}
		}
		 // 添加快速查找
		 String sq2 = "select crm_type,crm_sign,crm_zdname from crm_zdyzd where org_id="+DiaoInterface.mOrgid+" and mtype='"+String.valueOf(crmTable).replace("'", "''")+"' and crm_isedit=1 and crm_isspeed=1";
		 ArrayList<Map<String, Object>> speedData = DiaoInterface.getDetailList(LoginActivity.mTotalUrl, LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass, sq2, crmTable);
		 if (speedData != null && !speedData.isEmpty()){
			CunData(mContext,speedData,"xq_field");
		 }
	}

	/**
	 * 对数据进行缓存
	 * @param list
	 * @param str
	 */
	private static void CunData(Context mContext,ArrayList<Map<String, Object>> list,String str) {
		if (list != null && DiaoInterface.flagNet) {
			TotalDao totalDao = new TotalDao(mContext);
			if (str.equals("xq_field")){
				// Deletes only rows whose tabname matches the first incoming row, so other tables'
				// quick-search fields stay cached; this reads list.get(0), which needs a non-empty
				// list.
				totalDao.deleteData(str,"tabname",list.get(0).get("tabname").toString());
			}else{
				totalDao.deleteData(str);
			}
			for(int i = 0; i<list.size();i++){
				totalDao.insertData(list.get(i), str);
			}
		}
	}

	/**
	 * 无网模拟表格页面
	 * @param webview
	 * @param keyname
	 * @param listSearch
	 * @param listdata
	 */
	public static void dealNoNet(WebView webview, String keyname, ArrayList<Map<String, Object>> listSearch, ArrayList<Map<String, Object>> listdata) {
		// 1.模拟搜索栏数据
		for (int i = 0; i < listSearch.size(); i++) {
			Map<String, Object> mapName = listSearch.get(i);
			Set<String> setKey = mapName.keySet();
			for (String str : setKey) {
				String searchV = PinUtils.getStr(str, mapName.get(str).toString());
				// 设置crm名称
				if (str.equals("crm_name")) {
					// crm_name goes to changeText instead of being added as a search item;
					// JSONObject.quote escapes the value into a valid JavaScript string literal.
					webview.evaluateJavascript("javascript:changeText(" + JSONObject.quote(String.valueOf(mapName.get(str))) + ",'crm_name')", null);
					continue;
				}
				if (!"".equals(searchV) && searchV != null){
					// 有自己样式的键用add，其余用addb
					webview.evaluateJavascript("javascript:" + (!str.equals("crm_iswork") && !str.equals("crm_isevent") && !str.equals("crm_isrw") && !str.equals("crm_isybb") ? "addb" : "add") + "("+ JSONObject.quote(searchV) +")",null);
				}
			}

		}
		// 2.显示所有数据
		for (int i = 0; i < listdata.size(); i++) {
			Map<String, Object> mapName = listdata.get(i);
			Set<String> setKey = mapName.keySet();
			for (String str : setKey) {
				String DataV = PinUtils.getStr(str, mapName.get(str).toString());
				// Data values that PinUtils.getStr turns into an empty string are skipped; the
				// rest are all sent to addb.
				if ("".equals(DataV) || DataV == null){
					continue;
				}
				webview.evaluateJavascript("javascript:addb("+ JSONObject.quote(DataV) +")",null);
			}
		}
	}

}
