/*
 * Builds HTML fragments for the pages of a WebView-based app from rows read through a TotalDao,
 * and writes edited records back through the same dao. The methods marked @JavascriptInterface can
 * be called from page script once an instance is exposed to a WebView; the other methods are
 * helpers or return fixed markup. Every instance method goes through the one dao field. Detail and
 * edit pages take their field list from the xq_field table (matched by tabname) and their values
 * from the table row with the given id; baocun then inserts or updates that row. getMenuData
 * builds the sidebar from getStr and getXuanXiang, and the search methods run raw SQL through
 * findbySql.
 */
package com.evmerel.bbk_appbrower.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evmerel.bbk_appbrower.bbk_appbrower.MainActivity;
import com.evmerel.bbk_appbrower.db.TotalDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Each getter rebuilds its markup from the current table contents on every call, and no result is
 * cached between calls.
 */
public class PinUtils {

	/**
	 * Reads MainActivity.mContext when the instance is constructed, so the dao gets whatever
	 * context that static field holds at that moment.
	 */
	private TotalDao dao = new TotalDao(MainActivity.mContext);

	//调用这个方法传入字段返回想呀的值
	@JavascriptInterface
	public static String getStr(String index, String value) {

		// Only the pairs listed below with value "1" produce markup. Any other index, or any value
		// other than "1", returns "". A null index throws NullPointerException at the first equals
		// call. value is only dereferenced once index matches a branch.
		String str = "";
		if (index.equals("crm_iswork") && value.equals("1")) {
			// 工作台
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"Work.html\" onclick=\"mredirect(\"Menu.html?menu=Work.html&mszid=157&f=1\",\"\")\"><span class=\"icon_desk\"></span>" +
					"<span class=\"side_m_title\">工作台</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_isevent") && value.equals("1")) {
			// 日程
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"Event.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_schedule\"></span>" +
					"<span class=\"side_m_title\">今天日程</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_isrw") && value.equals("1")) {
			// 任务
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"Task.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_rw\"></span>" +
					"<span class=\"side_m_title\">近期任务</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_isapproval") && value.equals("1")) {
			// crm_isapproval with "1" contributes nothing, so it ends the same way as an unmatched
			// key.
			str += "";
		} else if (index.equals("crm_isybb") && value.equals("1")) {
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"Twitter.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_twitter\"></span>" +
					"<span class=\"side_m_title\">社交网络</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_iscard") && value.equals("1")) {
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"CardScan.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_scan\"></span>" +
					"<span class=\"side_m_title\">名片识别</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_ishist") && value.equals("1")) {
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"History.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_lately\"></span>" +
					"<span class=\"side_m_title\">最近</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_maxhist") && value.equals("1")) {
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"DataList.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_desk\"></span>" +
					"<span class=\"side_m_title\">";
			// This label is appended as a separate piece between the opening and closing tags. The
			// result is the same single li as in the other branches.
			str += "最近项目的最大数目";
			str += "</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_maxmemory") && value.equals("1")) {
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"Datail.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_desk\"></span>" +
					"<span class=\"side_m_title\">数据大小极限</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_approvalresflag") && value.equals("1")) {
			// 快捷通道
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"History.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_desk\"></span>" +
					"<span class=\"side_m_title\">显示快捷通道</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_approvalresid") && value.equals("1")) {
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"DetailSub.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_desk\"></span>" +
					"<span class=\"side_m_title\">快捷通道名称</span></a>" +
					"</li>" +
					"</ul>";
		} else if (index.equals("crm_useridlist") && value.equals("1")) {
			str += "<ul class=\"side_m_menu\">" +
					"<li class=\"side_m_login\">" +
					"<a href=\"DetailEdit.html\" onclick=\"mredirect(\"mindex.jsp?menu=1&mszid=<%=strMobileSzid %><span class=\"icon_desk\"></span>" +
					"<span class=\"side_m_title\">用户id</span></a>" +
					"</li>" +
					"</ul>";
		}
		return str;
	}

	/**
	 * Returns the userFullName column through getTitle, which takes the value from the last row of
	 * mUserInfo.
	 */
	@JavascriptInterface
	public String sayHello() {
		return getTitle("userFullName");
	}

	/**
	 * Returns the urlIP column from mUserInfo through getTitle. It uses the same last-row rule as
	 * sayHello.
	 */
	@JavascriptInterface
	public String sayHaHa() {

		return getTitle("urlIP");
	}

	// 详情页面头部标题
	@JavascriptInterface
	public String getxqTitle(String data) {
		String str = "";
		// Only crm_lxr and crm_jxcckd have a header. Any other table name returns "", and a null
		// data throws NullPointerException.
		if (data.equals("crm_lxr")) {
			str += "<div class=\"detail_hicon_com\" style=\"background: url(\"/mobile/img/crm_lxr.png\") no-repeat 0% 0% / 48px 48px; margin: 0px auto; width: 48px; height: 48px;\"></div><div class=\"detail_head_name\">联系人</div>";
		} else if (data.equals("crm_jxcckd")) {
			str += "<div class=\"detail_hicon_com\" style=\"background: url(\"/mobile/img/crm_jxcckd.png\") no-repeat 0% 0% / 48px 48px; margin: 0px auto; width: 48px; height: 48px;\"></div><div class=\"detail_head_name\">出库单</div>";
		}
		return str;
	}

	// 详情页面数据
	@JavascriptInterface
	public String getxqData(String mid, String bm) {

		// list holds the record whose id equals mid. xq_field holds one row per displayed field of
		// table bm, giving its label (crm_sign) and column name (crm_zdname).
		ArrayList list = dao.find(bm, "id", mid);
		ArrayList<Map<String, Object>> xq_field = dao.find("xq_field", "tabname", bm);

		String str = "";

		for (int j = 0; j < xq_field.size(); j++) {

			Map map1 = xq_field.get(j);

			// 中文
			String str_zhongwen = map1.get("crm_sign").toString();

			// 表中的字段
			String zdname = map1.get("crm_zdname").toString();
			// 数据
			String zhi = "";

			// Only the first matching record is used. A missing record, or a null column, renders
			// an empty value and does not skip the field.
			if (!list.isEmpty() && ((Map) list.get(0)).get(zdname) != null) {
				zhi = ((Map) list.get(0)).get(zdname).toString();
			} else {
				zhi = "";
			}

			// The value is HTML-encoded, but the label from crm_sign is inserted as stored. For
			// example, zhi "a<b" becomes "a&lt;b" inside the p element.
			str += "<li class=\"noBorderT\"><div class=\"detail_tabDBox\"><h2>" + str_zhongwen + "</h2><p>" + TextUtils.htmlEncode(zhi)
					+ "</p></div><div class=\"cCl_one_btn\" style=\"display:none;\">"
					+ "</div>"
					+ "</li>";

		}
		return str;
	}

	// 点击加号出现的内容 bm(表名) cid(为-1的是加号)
	@JavascriptInterface
	public String getxinjianData(String bm, String cid) {

		// The field definitions for table bm give one input row per field, in the order the dao
		// returns them.
		ArrayList xq_field = dao.find("xq_field", "tabname", bm);

		ArrayList list;
		// A cid of "-1" means a new record, so no row is fetched. Any other cid loads the existing
		// record with that id to pre-fill the inputs.
		if (!"-1".equals(cid)) {
			// 不等于-1时查询已有数据
			list = dao.find(bm, "id", cid);
		} else {
			list = null;
		}

		String strData = "";

		for (int i = 0; i < xq_field.size(); i++) {
			String sign = ((Map) xq_field.get(i)).get("crm_sign").toString();// 字段意义

			String zwm = ((Map) xq_field.get(i)).get("crm_zdname").toString();// 字段名
			String zhi = "";// 将要显示在页面的字段value

			// The "-1" test comes first so that the null list is never dereferenced for a new
			// record. When an existing record is missing or its column is null, the input is left
			// empty.
			if ("-1".equals(cid) || list.isEmpty() || ((Map) list.get(0)).get(zwm) == null) {
				zhi = "";
			} else {
				zhi = ((Map) list.get(0)).get(zwm).toString();
			}

			// The owner field is rendered read-only with fixed hidden and visible values, not with
			// zhi.
			if ("联系人所有人".equals(sign)) {
				strData +="<li class=\"content_NB_CListOne notEdit\"><div class=\"content_NB_CLOName\"><span>"+sign+"</span></div><div class=\"content_NB_CLOBox\"><input name=\"Crm_Control_main$crm_syrid$crm_syrid\" type=\"hidden\" value=\"57561\"><div class=\"content_NB_CLO_SearchBox1\"><input name="+zwm+" id=\"Crm_Control_main_crm_holder_crm_holder\" style=\"background-color: lightgrey;\" type=\"text\" readonly=\"true\" value=\"2121\"></div></div></li>";
			}else {
				// The input's name attribute holds the column name without quotes. Only the value
				// attribute is HTML-encoded.
				strData += "<li class=\"content_NB_CListOne\">" + "<div class=\"content_NB_CLOName\"><span>" + sign + "</span></div>" + "<div class=\"content_NB_CLOBox\">" + "<input name=" + zwm + " id=\"Crm_Control_main_crm_tel_crm_tel\" type=\"text\" autocomplete=\"on\" value=\"" + TextUtils.htmlEncode(zhi) + "\">" + "</div>" + "</li>";
			}

		}
		return strData;
	}

	/**
	 * Walks every row of mUserInfo and overwrites title each time, so the last row's value wins. A
	 * null list returns "".
	 */
	public String getTitle(String data) {
		String title = "";
		ArrayList list = dao.find("mUserInfo");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				title = map.get(data).toString();
			}
		}
		return title;
	}

	/**
	 * Saves one record into table bm and returns its numeric id. An id of "-1" inserts a new row,
	 * and any other id updates the row with that id.
	 */
	@JavascriptInterface
	public int baocun(String str, String bm, String id) {

		// str is a comma-joined list of tokens that alternate between field name and value.
		String[] shuzu = str.split(",");
		for (int i = 0; i < shuzu.length; i++) {
			shuzu[i] = Uri.decode(shuzu[i]);// 页面把字段名和值各自编码后用逗号连接，值里可以有逗号
		}
		ArrayList list = new ArrayList();
		Map record = new HashMap();

		// The loop steps in pairs, so shuzu[i] is a name and shuzu[i+1] is its value. For example,
		// "a,1,b,2" gives a=1 and b=2.
		for (int i = 0; i < shuzu.length; i = i + 2) {

			// When the token count is odd, the last name has no partner and is stored with an
			// empty value.
			if (i == shuzu.length - 1) {
				if (shuzu[i].contains("name=")) {

					// The strip assumes the token starts with name= and ends with one extra
					// character. For example, "name=crm_tel;" is 13 characters, and
					// subSequence(5,12) leaves "crm_tel".
					shuzu[i] = (String) shuzu[i].subSequence(5, shuzu[i].length() - 1);
				}
				record.put(shuzu[i], "");
			} else {
				if (shuzu[i].contains("name=")) {

					shuzu[i] = (String) shuzu[i].subSequence(5, shuzu[i].length() - 1);
				}
				record.put(shuzu[i], shuzu[i + 1]);

			}
		}
		// Every saved record, whether inserted or updated, is marked with xin = "1".
		record.put("xin", "1");

		// 当id 等于-1 的时候
		int queryMax = 0;
		// On insert, the new id is one more than the largest integer id already in table bm.
		if ("-1".equals(id)) {
			ArrayList<Map<String, Object>> finds = dao.find(bm);
			ArrayList ids = new ArrayList<>();
			for (int i = 0; i < finds.size(); i++) {

				Map row = finds.get(i);
				// Every existing id must parse as an int, or Integer.parseInt throws
				// NumberFormatException and nothing is inserted.
				int rowId = Integer.parseInt(row.get("id").toString());
				ids.add(rowId);

			}
			// For example, existing ids 3, 7 and 5 give max 7, so newId is 8. An empty table gives
			// 1.
			int newId = 1;// 表为空时从 1 开始
			if (!ids.isEmpty()) {
				Object max = Collections.max(ids);
				newId = (int) max + 1;
			}

			record.put("id", newId);
			queryMax = newId;

			// crm_table is only set on the insert path; updates leave that column as the record
			// map gives it.
			record.put("crm_table", bm);
			list.add(record);

			for (int i = 0; i < list.size(); i++) {
				dao.insertData((Map) list.get(i), bm);
			}

		} else {

			// On update, id must be an integer string. A non-numeric id throws
			// NumberFormatException before Updata runs.
			queryMax = Integer.parseInt(id);
			record.put("id", id);
			list.add(record);
			for (int i = 0; i < list.size(); i++) {
				// The record keeps id as the original string, and Updata receives the row id
				// separately. Its int result is only printed.
				int updata = dao.Updata((Map) list.get(i), bm, id);

				System.out.println("更新数据库中内容:" + updata);

			}

		}

		// Returns the id the page should use for the saved row: the new id after an insert, or the
		// parsed id after an update.
		return queryMax;

	}

	/**
	 * Returns at once, before the user answers. The page gets no result saying whether the row was
	 * deleted.
	 */
	@JavascriptInterface
	public void delete(final String mfs1, final String mid) {

		// 页面在 WebView 的桥接线程调用，对话框在主线程弹出
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(MainActivity.mContext).setTitle("确认").setMessage("是否删除此条数据？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Runs on the main thread only after the positive button is
								// tapped, and removes rows of table mfs1 whose id equals mid. The
								// negative button passes a null listener, so it just closes the
								// dialog.
								dao.deleteData(mfs1, "id", mid);
							}
						}).setNegativeButton("否", null).show();
			}
		});

	}

	@JavascriptInterface
	public String getMenuData() {

		// 侧边栏页面 字符串
		String ceibianzui = "";// 这个是来装侧边栏中上面那块内容的
		// Each row of mMSWSetList describes one sidebar group. Its columns are either flags
		// handled by getStr or the group title crm_name.
		ArrayList<Map<String, Object>> mswSets = dao.find("mMSWSetList");// 菜单表
		ArrayList menuSets = dao.find("mMSetList");// 菜单表
		// menuSets is only read for the size printed here. The group entries are fetched again per
		// group below.
		System.out.println("listxx:" + menuSets.size());

		String strXuanXiang = "";
		String strQiTa = "";// 其余字段生成的内容，拼到本行的分组标题后面
		String str = "";

		// Each iteration handles one group row and appends its markup to str.
		for (int i = 0; i < mswSets.size(); i++) {
			Map map = mswSets.get(i);
			int id = Integer.parseInt(map.get("id").toString());
			strXuanXiang = "";
			String strTbaoLei = "";

			// The keys are visited in the iteration order of the map the dao returned. The
			// branches below therefore must not depend on which column comes first.
			Set<String> set = map.keySet();
			for (String s : set) {
				// These four flags go to ceibianzui, the block above the group list, and not into
				// the group itself.
				if (s.equals("crm_iswork")) {
					ceibianzui += getStr(s, map.get(s).toString());
				} else if (s.equals("crm_isevent")) {
					ceibianzui += getStr(s, map.get(s).toString());
				} else if (s.equals("crm_isrw")) {
					ceibianzui += getStr(s, map.get(s).toString());

				} else if (s.equals("crm_isybb")) {
					ceibianzui += getStr(s, map.get(s).toString());
				} else if (s.equals("crm_name")) {

					// crm_name gives the group title. The entries are the mMSetList rows whose
					// crm_mobileid equals this group row's id.
					String title_type = map.get(s).toString();
					strXuanXiang = "<div class=\"side_APP\"><span>" + title_type + "</span></div>";// 框下面的选项（车辆，orm.....）

					ArrayList list = dao.find("mMSetList", "crm_mobileid", id + "");
					System.out.println("getMenuData中的mMSetList中" + id + "的数据：" + list.size());

					for (int j = 0; j < list.size(); j++) {

						Random random = new Random();
						// nextInt(10) returns 0 to 9, so the icon class is one of icon_101 to
						// icon_110, picked again for every entry.
						int i1 = random.nextInt(10) + 101;// 产生随机icon 背景图片
						Map map1 = (Map) list.get(j);

						// Rows whose crm_table is crm_bg link to ReportList.html with table
						// crm_report_main. Every other row links to DataList.html with its own
						// crm_table.
						if ("crm_bg".equals(map1.get("crm_table").toString())) {// 当为报告的时候

							strTbaoLei += getXuanXiang("ReportList.html", "crm_report_main", map1.get("id").toString(),
									"icon_" + i1, map1.get("crm_tablename").toString());
						} else {
							strTbaoLei += getXuanXiang("DataList.html", map1.get("crm_table").toString(),
									map1.get("id").toString(), "icon_" + i1, map1.get("crm_tablename").toString());

						}

					}

				} else {
					// Any other column is passed to getStr. For example, crm_iscard = "1" adds the
					// card-scan entry, and a column with any other value adds "".
					strQiTa += getStr(s, map.get(s).toString());
				}
			}
			// 一行的字段都取完再拼：其余字段不论排在分组标题之前还是之后，都归本行
			str += strXuanXiang + strQiTa + "<ul class=\"side_m_menu\">" + strTbaoLei + "</ul>";
			// strQiTa is reset here, and strXuanXiang and strTbaoLei are reset at the top of the
			// loop, so nothing leaks into the next group. A row without crm_name still adds an
			// empty ul.
			strQiTa = "";
		}

		// The four top flags come first, followed by all groups inside the side_APP_box wrapper.
		return ceibianzui + "<div class=\"side_APP_box\">" + str + "</ul>";
	}

	// 菜单表 中需要修改的 菜单选择项----（车辆，orm.....）
	public String getXuanXiang(String hrefT, String crm_tabT, String idT, String icon_t, String title_typeT) {

		// For example, getXuanXiang("DataList.html", "t1", "12", "icon_103", "X") links to
		// DataList.html?mtab=t1&mszid=12&f=1. Its onclick redirects through Menu.html with the
		// same mtab and mszid, and "X" is shown as the title.
		String bbk_zt = "";

		bbk_zt += "<li class=\"side_m_login\">" + "<a href=\"" + hrefT + "?mtab=" + crm_tabT + "&mszid=" + idT
				+ "&f=1\" onclick=\"mredirect('Menu.html?menu=DataList.html?mtab=" + crm_tabT + "&mszid=" + idT
				+ "&f=1','')\">" + "<span style=\"background: url('/mobile/img/111.png') no-repeat left / 30px 30px; width: 30px; height: 30px; vertical-align: middle; display: table-cell;\" class=\""
				+ icon_t + "\"></span>" + "<span class=\"side_m_title\">" + title_typeT + "</span></a>" + "</li>";
		return bbk_zt;
	}

	/**
	 * Builds five identical filter rows from the view definition of tabInfo. Each row has a field
	 * select, an operator select and a text input.
	 */
	public String showSelect(String tabInfo) {
		String show = "";

		ArrayList<Map<String, Object>> mMSetList = dao.find(tabInfo + "_view");
		// The view table must have at least one row, or get(0) throws IndexOutOfBoundsException.
		// Only the first row is read.
		Map map = mMSetList.get(0);

		if (!map.isEmpty()) {

			String showField1 = map.get("crm_showfield1").toString();
			String showField2 = map.get("crm_showfield2").toString();
			String showField3 = map.get("crm_showfield3").toString();
			String showField4 = map.get("crm_showfield4").toString();

			// i runs from 1 to 5 and numbers the element ids filter1–filter5,
			// condition1–condition5 and value1–value5, which the page reads back by those ids.
			for (int i = 1; i <= 5; i++) {
				show += "<div>" + "<label class=\"cCT_coloumCount\">" + i + "." + "</label>"

						+ "<select class=\"cCT_select1\" id=\"filter" + i + "\">"
						+ "<option selected=\"selected\" value=\"1\">--请选择 筛选字段--</option>"
						+ "<option value =\"" + showField1 + "\">"
						+ map.get("crm_showfieldname1").toString() + "</option>"
						+ "<option value =\"" + showField2 + "\">"
						+ map.get("crm_showfieldname2").toString() + "</option>"
						+ "  <option value=\"" + showField3 + "\">"
						+ map.get("crm_showfieldname3").toString() + "</option>"
						+ "<option value=\"" + showField4 + "\">"
						+ map.get("crm_showfieldname4").toString() + "</option>"
						+ "</select>"

						+ "<select class=\"cCT_select2\" id=\"condition" + i + "\">"

						+ "<option selected=\"selected\" value=\"=\">等于</option>"
						+ "<option value=\"<>\">不等于</option>"
						+ "<option value=\"起始字符\">起始字符</option>"
						+ "<option value=\"包含\">包含</option>"
						+ "<option value=\"not in\">不包含</option>"
						+ "<option value=\"<\">小于</option>"
						+ "<option value=\">\">大于</option>"
						+ "<option value=\"<=\">小于等于</option>"
						+ "<option value=\">=\">大于等于</option>"
						+ "<option value=\"与今日比\">与今日比</option>"
						+ "</select>"
						+ "<input class=\"cCT_select3\" id=\"value" + i + "\" type=\"text\" />" + "</div>";

			}
		}

		return show;
	}

	// 更具表名字返回中文名字
	public String getTabName(String tabInfo) {

		// Looks up the display name from the first mMSetList row whose crm_table equals tabInfo.
		// It returns "" only when find returns null.
		ArrayList<Map<String, Object>> mMSetList = dao.find("mMSetList", "crm_table", tabInfo);
		if (mMSetList != null) {
			Map map = mMSetList.get(0);

			return map.get("crm_tablename").toString();
		}

		return "";
	}

	@JavascriptInterface
	public String getReportListData(String mTab) {

		// Produces one li per row of mTab, showing its crm_name. The link target and the creator
		// text are the same for every row.
		ArrayList<Map<String, Object>> allList = dao.find(mTab);
		String str = "";
		for (int i = 0; i < allList.size(); i++) {

			String stringXiang = "<li class=\"noBorderT\" onclick=\"MoListHref(\"Report.html?mfs=crm_report8&amp;mid=270713\")\">"
					+ "<div class=\"detail_tabDBox\">" + "<h2>" + allList.get(i).get("crm_name") + "</h2>" + "<p>"
					+ "创建人:张三" + "</p>" + "</div>" + "</li>";
			str += stringXiang;

		}

		return str;
	}

	@JavascriptInterface
	public String getPaixuData(String mTab) {

		// Reads the first row of the mTab view definition. That table must not be empty, or get(0)
		// throws.
		ArrayList<Map<String, Object>> list = dao.find(mTab + "_view");

		Map map = list.get(0);
		String title_data = "";
		// Each of the four sort entries shows crm_showfieldnameN as its label and crm_showfieldN
		// inside the i element. A missing column prints as "null" because string concatenation
		// turns a null reference into "null".
		title_data += "<li class=\"botMenu_sort_listOne\">" + "<div class=\"botMenu_sort_listOneBox\">"
				+ "<div class=\"botMenu_SoLOne_name\">" + "<span>" + map.get("crm_showfieldname1") + "</span>" + "<i>"
				+ map.get("crm_showfield1") + "</i>" + "</div>"
				+ "<div class=\"botMenu_SoLOne_sort\">"
				+ "<span class=\"botMenu_SoLOne_up\"><p>↑</p>升序</span>"
				+ "<span class=\"botMenu_SoLOne_down\"><p>↓</p>降序</span>"
				+ "</div>" + "</div>" + "</li>";

		title_data += "<li class=\"botMenu_sort_listOne\">" + "<div class=\"botMenu_sort_listOneBox\">"
				+ "<div class=\"botMenu_SoLOne_name\">" + "<span>" + map.get("crm_showfieldname2") + "</span>" + "<i>"
				+ map.get("crm_showfield2") + "</i>" + "</div>"
				+ "<div class=\"botMenu_SoLOne_sort\">"
				+ "<span class=\"botMenu_SoLOne_up\"><p>↑</p>升序</span>"
				+ "<span class=\"botMenu_SoLOne_down\"><p>↓</p>降序</span>"
				+ "</div>" + "</div>" + "</li>";
		title_data += "<li class=\"botMenu_sort_listOne\">" + "<div class=\"botMenu_sort_listOneBox\">"
				+ "<div class=\"botMenu_SoLOne_name\">" + "<span>" + map.get("crm_showfieldname3") + "</span>" + "<i>"
				+ map.get("crm_showfield3") + "</i>" + "</div>"
				+ "<div class=\"botMenu_SoLOne_sort\">"
				+ "<span class=\"botMenu_SoLOne_up\"><p>↑</p>升序</span>"
				+ "<span class=\"botMenu_SoLOne_down\"><p>↓</p>降序</span>"
				+ "</div>" + "</div>" + "</li>";
		title_data += "<li class=\"botMenu_sort_listOne\">" + "<div class=\"botMenu_sort_listOneBox\">"
				+ "<div class=\"botMenu_SoLOne_name\">" + "<span>" + map.get("crm_showfieldname4") + "</span>" + "<i>"
				+ map.get("crm_showfield4") + "</i>" + "</div>"
				+ "<div class=\"botMenu_SoLOne_sort\">"
				+ "<span class=\"botMenu_SoLOne_up\"><p>↑</p>升序</span>"
				+ "<span class=\"botMenu_SoLOne_down\"><p>↓</p>降序</span>"
				+ "</div>" + "</div>" + "</li>";

		return "<ul>"
				+ title_data
				+ "</ul>";

	}

	@JavascriptInterface
	public String getTongZhi() {

		// 通知表
		ArrayList<Map<String, Object>> list = dao.find("tongzhi");
		String ALLStr = "";

		for (int i = 0; i < list.size(); i++) {
			Map map = list.get(i);

			// crm_tableid is passed to MoHref without quotes, so the page receives it as a script
			// literal.
			String strType = "<li class=\"free_list_one\" onclick=\"MoHref(" + map.get("crm_tableid").toString()
					+ ")\">" + "<div class=\"free_list_content\">" + "<div class=\"free_LO_state\">"
					+ "<p class=\"free_LO_style\">待审批</p>" + "<p>-</p>" + "<p class=\"free_LO_class\">"
					+ map.get("crm_tjr").toString() + "</p>" + "</div>" + "<span></span>" + "<div class=\"free_LO_con\">"
					+ "<p class=\"free_LO_name\">" + map.get("crm_approval").toString() + "</p>"
					+ "<p class=\"free_LO_date\">" + map.get("create_time").toString() + "</p>" + "</div>" + "</div>"
					+ "</li>";

			ALLStr += strType;
		}

		return ALLStr;
	}

	// 相关列表
	@JavascriptInterface
	public String getxglb(String bm) {

		String biaoming = "";
		String guanxi = "";
		String strRei = "";

		// Only the first childata row whose column aa equals bm is used. Its crm_tablename is the
		// label, and its crm_table names the icon file img/<crm_table>.png.
		ArrayList<Map<String, Object>> list = dao.find("childata", "aa", bm);
		if (!list.isEmpty()) {
			Map map = list.get(0);
			biaoming = map.get("crm_tablename").toString();
			guanxi = map.get("crm_table").toString();
		}

		// When there is no matching row, or the name is empty, "" is returned and no related-list
		// block is shown.
		if ("".equals(biaoming)) {
			return "";
		}
		strRei += "<ul class=\"detail_tRelList\">" + "<li>" + "<div class=\"detail_tabRel_box\" onclick=\"MoListHref("
				+ "\"Detail.html?mfs=viewall&amp;mid=1&amp;mRelateClassName=crm_lxr&amp;mMenu=5&amp;mRelateID=1558&amp;tn=crm_name\")\">"
				+ "<a href=\"javascript:void(0)\">"
				+ "<span class=\"detail_tR_com\" style='background: url(\"img/" + guanxi
				+ ".png\") no-repeat 0% 0% / 32px 32px; width: 32px; height: 32px; vertical-align: middle; display: table-cell;'></span>"
				+ "<p>" + biaoming + "</p>" + "</a>" + "</div>" + "</li>" + "</ul>";

		return strRei;
	}

	// 详情页中的审批信息
	@JavascriptInterface
	public String getApprovalInfo(String temp) {

		String strData = "";
		// tongzhi2 lists the fields to show: lable is the label, and nameField is the column to
		// read from the tongzhi3 row.
		ArrayList<Map<String, Object>> list = dao.find("tongzhi2");
		// 查询 相对应的字段，只接受整数 id
		String id = temp != null && temp.matches("-?\\d+") ? temp : "NULL";
		// For example, temp "12" gives "where id = 12". Input such as "12 or 1" fails the pattern
		// and becomes "where id = NULL", which matches no row, so every value renders empty.
		String sql = "select * from tongzhi3 where id = " + id;
		ArrayList<Map<String, Object>> list2 = dao.findbySql(sql);

		for (int i = 0; i < list.size(); i++) {
			String lable = list.get(i).get("lable").toString();// 中文名
			String nameField = list.get(i).get("nameField").toString();// 字段名
			String zhi = "";// 字段对应的值

			// Only the first returned row is read. A missing row or null column gives an empty
			// value, and every value is HTML-encoded before output.
			if (!list2.isEmpty() && list2.get(0).get(nameField) != null) {
				zhi = list2.get(0).get(nameField).toString();
			} else {
				zhi = "";
			}

			String data = "<li><div class='detail_tabDBox'><h2>" + lable + "</h2><p>" + TextUtils.htmlEncode(zhi) + "</p></div></li>";

			strData += data;

		}

		return "<li class='detail_tabInfo_one1' id='detail_tabDetail_li'>" + "<ul class='detail_tabDList'>"
				+ strData + "</ul>" +

				"</li>";
	}

	@JavascriptInterface
	public String getSearch() {

		// One tab per mMSetList row, in dao order. Its value attribute carries crm_table, which
		// the page passes back as mtab.
		ArrayList<Map<String, Object>> all = dao.find("mMSetList");
		boolean empty = all.isEmpty();
		String str = "";
		if (!empty) {
			for (int i = 0; i < all.size(); i++) {

				Map<String, Object> map = all.get(i);
				final String name = map.get("crm_tablename").toString();
				str += "<div class=\"tabcard_navItem\" onclick=\"changeShow(this);\" value='" + all.get(i).get("crm_table").toString() + "'>"
						+ "<div class=\"tabcard_text\">"
						+ name
						+ "</div>"
						+ "<div class=\"tabcard_line\"></div>"
						+ "</div>";

			}
		}

		// The wrapper markup is returned even when the table is empty, just with no tabs inside.
		return "<div class=\"tabcard_box\"><div class=\"tabcard_wrapper\">" + "<nav class=\"tabcard_nav\">"
				+ "<div class=\"tabcard_navBar\">" + "<div class=\"tabcard_navList_container\">"
				+ "<div class=\"tabcard_navList_scroll\">" + "<div class=\"tabcard_navList\">" + str + "</div>"
				+ "</div>" + "</div>" + "</div>" + "</nav>" + "</div></div>";

	}

	@JavascriptInterface
	public String getSearchShow(String mtab, String s) {
		// crm_bg is searched in crm_report_main, and crm_ybb in crm_bjybb. The second test checks
		// mtab2, but the first mapping never yields crm_ybb, so the two renames cannot chain.
		String mtab2 = mtab;
		if (mtab.equals("crm_bg")) {
			mtab2 = "crm_report_main";
		}

		if (mtab2.equals("crm_ybb")) {
			mtab2 = "crm_bjybb";
		}
		System.out.println("mtab:" + mtab2);
		// 转义单引号，避免破坏 SQL 字符串
		String keyword = String.valueOf(s).replace("'", "''");
		// Matches rows whose allValue column contains the keyword anywhere. For example, "it's" is
		// sent as 'it''s', and a null s becomes the text "null".
		ArrayList<Map<String, Object>> list = dao.findbySql("select * from " + quoteIdentifier(mtab2) + " where allValue LIKE " + "'%" + keyword + "%'");
		boolean empty = list.isEmpty();
		String str = "";
		if (!empty) {
			// The first row of the view table chooses which four columns to show and what to call
			// them. It is only read when the search found at least one row.
			ArrayList<Map<String, Object>> list2 = dao.find(mtab2 + "_view");

			Map<String, Object> map3 = list2.get(0);
			String showField1 = map3.get("crm_showfield1").toString();
			String showField2 = map3.get("crm_showfield2").toString();
			String showField3 = map3.get("crm_showfield3").toString();
			String showField4 = map3.get("crm_showfield4").toString();

			str = "";
			for (int i = 0; i < list.size(); i++) {
				
				Map<String, Object> map2 = list.get(i);
				Set<String> keySet = map2.keySet();

				String resStr1 = "";
				// A column is only printed when the result row has that key. A present key with a
				// null value prints an empty, HTML-encoded value.
				if (keySet.contains(showField1)) {
					String upDate1 = map2.get(showField1)!=null ? map2.get(showField1).toString() : "";
					resStr1 = "<p>" + map3.get("crm_showfieldname1").toString() + "："+ TextUtils.htmlEncode(upDate1) + "</p>";
				}
				String resStr2 = "";
				if (keySet.contains(showField2)) {
					String upDate2 = map2.get(showField2)!=null ? map2.get(showField2).toString() : "";
					resStr2 = "<p>" + map3.get("crm_showfieldname2").toString() + "："+ TextUtils.htmlEncode(upDate2) + "</p>";
				}
				String resStr3 = "";
				if (keySet.contains(showField3)) {
					String upDate3 = map2.get(showField3)!=null ? map2.get(showField3).toString() : "";
					resStr3 = "<p>" + map3.get("crm_showfieldname3").toString() + "："+ TextUtils.htmlEncode(upDate3) + "</p>";
				}
				String resStr4 = "";
				if (keySet.contains(showField4)) {
					String upDate4 = map2.get(showField4)!=null ? map2.get(showField4).toString() : "";
					resStr4 = "<p>" + map3.get("crm_showfieldname4").toString() + "："+ TextUtils.htmlEncode(upDate4) + "</p>";
				}
				String resStr = "";
				resStr = resStr1 + resStr2 + resStr3 + resStr4;

				// The row id goes into skip() without quotes. A row without id produces skip(),
				// which passes no argument.
				String upId = map2.get("id")!=null ? map2.get("id").toString() : "";
				str += "<li class=\"cCL_one\"><div class=\"cCL_one_CBox\" href=\"#\" onclick=\"skip("+upId+")\">" + "<h2></h2>"
						+ resStr 
						+ "</div>"
						+ "<div class=\"cCl_one_btn\" style=\"display:none;\">"
						+ "</div>"
						+ "</li>";

			}
		}
		return str;

	}

	/**
	 * Wraps a table name in double quotes and doubles any quote inside it, so a"b becomes "a""b".
	 * A null name becomes the quoted text "null".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	@JavascriptInterface
	public String getStartab() {

		// Returns the crm_table of the first mMSetList row, which is the same tab that getSearch
		// lists first, or "" when there are no rows.
		ArrayList<Map<String, Object>> all = dao.find("mMSetList");
		boolean empty = all.isEmpty();
		if (!empty) {
			return all.get(0).get("crm_table").toString();
		} else {
			return "";
		}
	}

	@JavascriptInterface
	public String changeLoadMore() {
		// Always returns the same fixed message and reads nothing from the dao.
		return "暂无更多数据";
	}
	

	
	public String getEventData(){
		
		String str ="<div class=\"content\"><div class=\"cCenter_titleBox\"><div class=\"cCenter_title\">"
	                +"<span class=\"cCT_icon_schedule marginR15 marginT13\"></span>"
					+"<div class=\"cCT_title marginT10\">"
						+"<span>今日</span>"
						+"<h2>日程</h2>"
					  +"</div>"
				     +"</div>"
					+"<div class=\"cCT_newBtn marginT13 marginR15\"><input onclick=\"MoHref('DataEdit.html?mfs=crm_event&amp;mid=-1&amp;reurl=%2fmindex.jsp%3fmenu%3d1%26mszid%3d1030%26f%3d2')\" type=\"button\" value=\"新建\"></div>"
				   +"</div>"
				  +"<div class=\"cCenter_list\">"
				   +	"<ul>"
				   +		"<li class=\"cCL_one\" onclick=\"MoHref('DataList.html?mfs1=crm_event&amp;mid=189&amp;reurl=%2fmindex.jsp%3fmenu%3d1%26mszid%3d1030%26f%3d2')\">"
				   +			"<div class=\"marginL13\">"
				   +				"<h2>恩</h2>"
				   +					"<p>2016年11月1日星期二&nbsp;17:38-18:38</p>"
				   +			"</div>"
				   +		"</li>"
				   +	"</ul>"
				   +	 "</div>"
				   +  "</div>";
		return str;
		
	}
	
	/**
	 * Like getEventData, it is not annotated for the bridge and returns the same fixed markup on
	 * every call, with no dao access.
	 */
	public String getWorkData(){
		
		
		
		String str="<div class=\"content\">"
	     +    "<div class=\"cCenter_titleBox\">"
		 + 	    "<div class=\"cCenter_title\">"
		 + 	        "<span class=\"cCT_icon_desk marginR15 marginT13\"></span>"
		 + 			 "<div class=\"cCT_title marginT10\">"
		 + 				"<span>最近</span>"
		 + 					"<h2>工作台</h2>"
		 + 			 "</div>"
		 + 	     "</div>"
		 +	     "</div>"
	 +  "<div class=\"cCenter_list\">"
     +      "<ul>"
 	 +		"<li class=\"cCL_one\" onclick=\"MoHref('DataList.html?mtab=crm_zdytable_45179_17957&amp;mszid=1030&amp;vid=2054&amp;view=browser')\">"
     +		"<div class=\"marginL13\">"
     +			"<h2>测试</h2>"
     +			"<p>共<font>0</font>条数据</p>"
     +		"</div>"
     +	"</li>"
     +	"<li class=\"cCL_one\" onclick=\"MoHref('DataList.html?mtab=crm_zdytable_45179_17900&amp;mszid=1030&amp;vid=1047&amp;view=browser')\">"
     
     
     +	"<div class=\"marginL13\">"
     +		"<h2>test</h2>"
     
     
     +		"<p>共<font color=\"#0000aa\"><font color=\"#0000aa\">1180</font></font>条数据</p>"
     +	"</div>"
     +"</li>"
 +"</ul>"
 +   "</div>"
 +  "</div>";
		return str;
		
		
	}
	
	

}
