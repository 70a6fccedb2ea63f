/*
 * Reads and writes device contacts through the Contacts provider's ContentResolver. getInstance
 * hands out one lazily built shared instance. Each query method clears and refills the same
 * contacts list and returns that list itself, so a list from an earlier call changes on the next
 * call. The name and number lookups also run two extra queries per phone row, through GetEmailByID
 * and GetAddressByID, to attach an email and a postal address. Query errors are swallowed, and the
 * caller gets whatever rows were collected before the error.
 */
package com.evmerel.bbk_appbrower.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactHelper {

    private static final String TAG = "ContactHelper";
    /**
     * Limits the cursor to display name and number for the methods that build two-field
     * PhoneBookEntity objects.
     */
    private static final String[] PROJECTION = new String[]{
            Phone.DISPLAY_NAME,
            Phone.NUMBER
    };

    /**
     * Shared by every query method and returned directly, not copied.
     */
    private List<PhoneBookEntity> contacts = new ArrayList<PhoneBookEntity>();

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ContactHelper() {
    }

    public static ContactHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initialises this class, and so creates INSTANCE, only on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final ContactHelper INSTANCE = new ContactHelper();
    }

    /**
     * The id is placed directly into the selection text, and the result is the postal address of
     * the contact's last StructuredPostal row.
     */
    private String GetAddressByID(ContentResolver cr, String id) {
        String strAddress = "";
        Cursor c = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, // uri
                null, // 要取出的列
                CommonDataKinds.StructuredPostal.CONTACT_ID + "=" + id, // 查询条件
                null, // 查询参数
                null // 排序
        );

        // 取得postalAddress地址信息
        int postalAddressIndex = c.getCount() > 0 ? c
                .getColumnIndex(StructuredPostal.DATA) : 0;

        // With zero rows the index falls back to 0 but the loop never runs, so the empty string is
        // returned. With several rows, each one overwrites the previous, so the last one is kept.
        while (c.moveToNext()) {
            strAddress = c.getString(postalAddressIndex);
        }
        c.close();
        return strAddress;
    }

    /**
     * Same pattern as GetAddressByID for Email rows: the last address found, or an empty string.
     */
    private String GetEmailByID(ContentResolver cr, String id) {
        String strEmail = "";
        Cursor c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, // uri
                null, // 要取出的列
                CommonDataKinds.Email.CONTACT_ID + "=" + id, // 查询条件
                null, // 查询参数
                null // 排序
        );

        int emailIndex = c.getCount() > 0 ? c.getColumnIndex(Email.DATA) : 0;

        while (c.moveToNext()) {
            strEmail = c.getString(emailIndex);
        }
        c.close();
        return strEmail;
    }

    /**
     * Inserts an empty raw contact, then adds name, phone, email and address data rows linked to
     * it. Each value is looked up in myData by the given key, so a missing key puts null for that
     * field.
     */
    public void AddContact(Context context, HashMap<String, String> myData,
                           String nameKey, String phoneKey,
                           String ADRESSKey, String eMailKey) {
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        // 往联系人表插记录
        Uri uriResult = resolver.insert(uri, values);
        // 取新生成的rawContactId
        long contactId = ContentUris.parseId(uriResult);
        // The new raw contact id was taken from the last path segment of the returned uri, for
        // example .../raw_contacts/42 gives 42. The four rows below go into the generic data
        // table, told apart by their mimetype.
        uri = Uri.parse("content://com.android.contacts/data");

        // 往联系人名表插记录
        values.put("raw_contact_id", contactId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, myData.get(nameKey));
        // Display name and given name both receive the whole string; nothing is split into first
        // and last name.
        values.put(StructuredName.GIVEN_NAME, myData.get(nameKey));
        resolver.insert(uri, values);

        // 往联系人电话表插记录
        values.clear();
        values.put("raw_contact_id", contactId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        // Type 2 is Phone.TYPE_MOBILE. The email and address rows below also use 2, which is
        // TYPE_WORK for those kinds.
        values.put(Phone.TYPE, "2");
        values.put(Phone.NUMBER, myData.get(phoneKey));
        resolver.insert(uri, values);

        // 往联系人E-mail表插记录
        values.clear();
        values.put("raw_contact_id", contactId);
        values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        values.put(Email.TYPE, "2");
        values.put(Email.DATA, myData.get(eMailKey));
        resolver.insert(uri, values);

        // 往联系人地址表插记录
        values.put("raw_contact_id", contactId);
        values.put(Data.MIMETYPE,
                CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        values.put(StructuredPostal.TYPE, "2");
        values.put(StructuredPostal.DATA, myData.get(ADRESSKey));
        resolver.insert(uri, values);
    }

    /**
     * Returns one entry per phone row, sorted by the provider's primary sort key, so a contact
     * with two numbers appears twice.
     */
    public List<PhoneBookEntity> getContacts(Context context) {

        contacts.clear();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {

            cursor = resolver.query(Phone.CONTENT_URI, PROJECTION,
                    null, null, Phone.SORT_KEY_PRIMARY);
            // The query can return null, in which case the freshly cleared, empty list is
            // returned.
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
                while (cursor.moveToNext()) {

                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    contacts.add(new PhoneBookEntity(name, number));

                }
            }

        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return contacts;

    }

    /**
     * An empty key lists every row. A null key throws at key.length() inside the try, so the empty
     * list comes back.
     */
    public List<PhoneBookEntity> getContactByNameOrNumber(Context context, String key) {
        contacts.clear();
        ContentResolver resolver = context.getContentResolver();

        // 这里两个条件，姓名或者号码
        String selection = Phone.DISPLAY_NAME
                + " like ?";
        selection += " OR " + Phone.NUMBER + " like ?";
        // The same %key% pattern is bound to both placeholders, so "13" matches any name or number
        // containing 13.
        String[] strQueryArgs = new String[]{"%" + key + "%", "%" + key + "%"};

        Cursor cursor = null;
        try {
            if (key.length() > 0) {
                cursor = resolver.query(Phone.CONTENT_URI, null, selection, strQueryArgs,
                        Phone.SORT_KEY_PRIMARY);
            } else {
                cursor = resolver.query(Phone.CONTENT_URI, null, null, null,
                        Phone.SORT_KEY_PRIMARY);
            }
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
                // CONTACT_ID is the aggregate contact's id, which both helper lookups use to find
                // the email and postal rows.
                int idIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                while (cursor.moveToNext()) {
                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    String id = cursor.getString(idIndex);

                    // 取得Email地址
                    String strEmail = GetEmailByID(resolver, id);

                    // 取得PostalAddress地址
                    String strAddress = GetAddressByID(resolver, id);
                    contacts.add(new PhoneBookEntity(name, number, strEmail, strAddress));

                }
            }

        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return contacts;
    }

    /**
     * Same as getContactByNameOrNumber, but the like pattern applies to the display name only.
     */
    public List<PhoneBookEntity> getContactByName(Context context, String name) {

        contacts.clear();
        ContentResolver resolver = context.getContentResolver();
        String[] strQueryArgs = new String[]{"%" + name + "%"};

        Cursor cursor = null;
        try {
            if (name.length() > 0) {
                cursor = resolver.query(Phone.CONTENT_URI, null, Phone.DISPLAY_NAME + " like ? ", strQueryArgs,
                        Phone.SORT_KEY_PRIMARY);
            } else {
                cursor = resolver.query(Phone.CONTENT_URI, null, null, null,
                        Phone.SORT_KEY_PRIMARY);
            }
            if (cursor != null) {

                int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
                int idIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(numberIndex);
                    String strName = cursor.getString(nameIndex);
                    String id = cursor.getString(idIndex);

                    // 取得Email地址
                    String strEmail = GetEmailByID(resolver, id);

                    // 取得PostalAddress地址
                    String strAddress = GetAddressByID(resolver, id);
                    contacts.add(new PhoneBookEntity(strName, phoneNumber, strEmail, strAddress));

                }
            }
        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return contacts;

    }

    /**
     * Same again, but the pattern is compared only with the number text as stored, including any
     * spaces or dashes in it.
     */
    public List<PhoneBookEntity> getContactByNumber(Context context, String number) {

        contacts.clear();
        ContentResolver resolver = context.getContentResolver();
        String[] strQueryArgs = new String[]{"%" + number + "%"};

        Cursor cursor = null;
        try {
            if (number.length() > 0) {
                cursor = resolver.query(Phone.CONTENT_URI, null, Phone.NUMBER + " like ? ", strQueryArgs,
                        Phone.SORT_KEY_PRIMARY);
            } else {
                cursor = resolver.query(Phone.CONTENT_URI, null, null, null,
                        Phone.SORT_KEY_PRIMARY);
            }

            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
                int idIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(numberIndex);
                    String strName = cursor.getString(nameIndex);
                    String id = cursor.getString(idIndex);

                    // 取得Email地址
                    String strEmail = GetEmailByID(resolver, id);

                    // 取得PostalAddress地址
                    String strAddress = GetAddressByID(resolver, id);
                    contacts.add(new PhoneBookEntity(strName, phoneNumber, strEmail, strAddress));

                }
            }

        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return contacts;


    }

    // page 从 0 开始，每页 count 条
    public List<PhoneBookEntity> getContactsByPage(Context context, int page, int count) {
        contacts.clear();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The paging clause rides on the sort order string: rows are ordered by _id and "limit
            // offset,count" follows. Page 2 with count 20 becomes "_id  limit 40,20" and returns
            // rows 41 to 60. page * count is int arithmetic, so very large values wrap.
            String sortOrder = "_id "
                    + " limit " + page * count + "," + count;
            cursor = resolver.query(Phone.CONTENT_URI, PROJECTION,
                    null, null, sortOrder);

            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
                while (cursor.moveToNext()) {

                    String number = cursor.getString(numberIndex);
                    String name = cursor.getString(nameIndex);
                    contacts.add(new PhoneBookEntity(name, number));

                }
            }

        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return contacts;


    }

    // 获得当前联系人的个数
    public int getContactCount(Context context) {

        // Counts phone rows, not people, matching what getContacts returns; the result is 0 when
        // the query fails or returns null.
        int count = 0;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {

            cursor = resolver.query(Phone.CONTENT_URI, PROJECTION,
                    null, null, Phone.SORT_KEY_PRIMARY);
            if (cursor != null) {
                count = cursor.getCount();
            }

        } catch (Exception e) {


        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return count;

    }

}
