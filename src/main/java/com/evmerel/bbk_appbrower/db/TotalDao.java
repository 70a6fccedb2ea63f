/*
 * Wraps MyDBHelper with map-based helpers to insert, query, update and delete rows. insertData,
 * both find methods and both deleteData methods touch only rows whose useid equals
 * DiaoInterface.mCustId, so that value must be set before they are used. insertData grows a
 * table's schema on demand, and the query methods turn each row into a map from column name to
 * string. Apart from addField, each public method opens the database and closes it in a finally
 * block, and errors come back as false, null, 100 or nothing at all.
 */
package com.evmerel.bbk_appbrower.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmerel.bbk_appbrower.utils.DiaoInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


public class TotalDao {
    private MyDBHelper myDBHelper;
    private Context context;

    public TotalDao(Context context) {
        myDBHelper = new MyDBHelper(context);
        this.context = context;
    }

    /**
     * Adds one char(10) column; both names are placed into the SQL text as-is. Any failure, such
     * as the column already existing, is only printed, so the caller cannot tell whether the
     * column was added.
     */
    public void addField(String fieldName, String tabName) {
        try {
            SQLiteDatabase db = myDBHelper.getWritableDatabase();
            db.execSQL("alter table " + tabName
                    + " add " + fieldName + " char(10);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //插入数据，缺少的字段先添加到表中
    public boolean insertData(Map<String, Object> map, String tName) {
        SQLiteDatabase db = null;

        try {

            db = myDBHelper.getWritableDatabase();
            ArrayList<String> list = new ArrayList<String>();
            // Queries the whole table only to learn its current column names from the cursor; no
            // row data is read.
            Cursor c = db.query(tName, null, null, null, null, null, null);
            for (int i = 0; i < c.getColumnCount(); i++) {
                list.add(c.getColumnName(i));
            }
            c.close();
            Iterator<String> key_in = map.keySet().iterator();
            while (key_in.hasNext()) {
                String keyt = key_in.next();
                // Each map key the table lacks becomes a new char(10) column before the insert, so
                // the map {id:"5", name:"a"} on a fresh table adds id and name after the starting
                // ids and useid columns.
                if (!list.contains(keyt)) {
                    addField(keyt, tName);
                }
            }
            //ContentValues:键值对
            ContentValues values = new ContentValues();
            //键值对的存储方式:(name,"zs")
            Iterator<String> key_set = map.keySet().iterator();
            while (key_set.hasNext()) {
                String key = key_set.next();
                // The id value is parsed from its string form, so "5" is stored as 5. Every other
                // value is cast to String, so a non-String value or a non-numeric id throws, and
                // the method returns false.
                if (key.equals("id")) {
                    values.put(key, Integer.parseInt(map.get(key).toString()));
                } else {
                    values.put(key, (String) map.get(key));
                }
            }
            // This is set after the map is copied, so any useid key in the map is replaced by
            // DiaoInterface.mCustId.
            values.put("useid", DiaoInterface.mCustId);
            //将数据插入表中，插入失败时返回 false
            if (db.insert(tName, null, values) == -1) {
                return false;
            }

        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    //查询数据
    public ArrayList<Map<String, Object>> find(String tableName) {
        // An empty list means no rows. Null means the query itself failed, for example because the
        // table does not exist, because the list is only created after the query succeeds.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Map<String, Object>> list = null;
        try {
            db = myDBHelper.getReadableDatabase();
            //查询当前用户的所有数据
            cursor = db.query(tableName, null, "useid=?", new String[]{DiaoInterface.mCustId}, null, null, null);
            //将历史信息  封装成map对象
            list = new ArrayList<Map<String, Object>>();
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The loop starts at column 1, skipping column 0, which is ids for tables built by
                // MyDBHelper or creatTab. So the row ids=3, useid="u1", name="a" becomes
                // {useid:"u1", name:"a"}.
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    //获取字段名
                    String columnName = cursor.getColumnName(i);
                    map.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                }
                list.add(map);
            }


        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // 刪除
    public boolean deleteData(String tableName) {
        // Returns true even when no row matched; it returns false only if an exception was thrown.
        SQLiteDatabase db = null;
        try {
            db = myDBHelper.getReadableDatabase();
            //删除当前用户的数据
            db.delete(tableName, "useid=?",
                    new String[]{DiaoInterface.mCustId});
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    //执行sql语句
    public void deletesql(String sql) {
        // Runs any SQL statement that returns no rows, not only deletes. Errors are swallowed, so
        // the caller gets no sign of failure.
        SQLiteDatabase db = null;

        try {
            db = myDBHelper.getReadableDatabase();

            db.execSQL(sql);

        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 刪除自定义
    public boolean deleteData(String tableName, String fieldName, String value) {
        // Also requires fieldName to equal value; fieldName goes into the SQL text, while value is
        // bound as an argument.
        SQLiteDatabase db = null;
        try {
            db = myDBHelper.getReadableDatabase();
            //删除当前用户指定字段值的数据
            db.delete(tableName, "useid=?" + " and " + fieldName + "=?",
                    new String[]{DiaoInterface.mCustId, value});
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    //查询自定义
    public ArrayList<Map<String, Object>> find(String tableName,
                                               String fieldName, String value) {
        // Builds the maps the same way as find(tableName): column 0 is dropped, and the result is
        // null if the query fails.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Map<String, Object>> list = null;
        try {
            db = myDBHelper.getReadableDatabase();
            //查询当前用户指定字段值的数据
            cursor = db.query(tableName, null, "useid=?" + " and " + fieldName
                    + "=?", new String[]{DiaoInterface.mCustId, value}, null,
                    null, null);
            //将历史信息  封装成map对象
            list = new ArrayList<Map<String, Object>>();
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    //获取字段名
                    String columnName = cursor.getColumnName(i);
                    map.put(columnName,
                            cursor.getString(cursor.getColumnIndex(columnName)));
                }
                list.add(map);
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * @describe 修改 id 等于给定 id 的数据，出错时返回 100
     */
    public int Updata(Map<String, Object> field, String tableName, String id) {
        // Each value is stored through toString, so numbers are written as text. The row is chosen
        // by the id column that insertData adds, with no useid filter, and the normal result is
        // the number of changed rows, 0 when no id matches.
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            db = myDBHelper.getReadableDatabase();
            Iterator<String> key_set = field.keySet().iterator();
            while (key_set.hasNext()) {
                String key = key_set.next();
                values.put(key, field.get(key).toString());
            }

            return db.update(tableName, values, "id=?", new String[]{id});
        } catch (Exception e) {
            return 100;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * @param table_name
     * @describe 新建表及其 _view 表
     */
    public void creatTab(String table_name) {
        // Because of "if not exists", repeating the call does nothing. The name "t" yields both t
        // and t_view.
        SQLiteDatabase db = null;
        try {
            db = myDBHelper.getWritableDatabase();
            db.execSQL("create table if not exists " + table_name
                    + "(ids integer primary key autoincrement,useid varchar(10));");
            db.execSQL("create table if not exists " + table_name
                    + "_view(ids integer primary key autoincrement,useid varchar(10));");


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * @param sql
     * @return
     * @describe 根据 sql语句 查询数据
     */
    public ArrayList<Map<String, Object>> findbySql(String sql) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Map<String, Object>> list = null;
        try {
            db = myDBHelper.getWritableDatabase();
            cursor = db.rawQuery(sql, null);
            //将历史信息  封装成map对象
            list = new ArrayList<Map<String, Object>>();

            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();

                // Column 0 of each result row is dropped, so "select name, phone from t" yields
                // maps holding only phone.
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    //获取字段名
                    String columnName = cursor.getColumnName(i);
                    map.put(
                            columnName,
                            cursor.getString(cursor.getColumnIndex(columnName)));
                }
                list.add(map);

            }


        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


}
