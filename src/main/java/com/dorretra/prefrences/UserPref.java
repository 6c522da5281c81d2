/*
 * Keeps the signed-in user's profile and some cached lookup lists in three private
 * SharedPreferences files, using Gson to turn objects to and from JSON strings. saveUser and
 * getUser map each UserBean field to its own string key in the user file, and the category object
 * is stored as one JSON string. A referral code lives in a separate file, so clearing the user
 * file leaves it in place. Class types, group types, city names and region names are stored as
 * JSON arrays in a third file. Callers read them back in two steps: a getter returns the raw
 * string, and a matching get...Array method parses that string into a list.
 */
package com.dorretra.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorretra.beans.CityBean;
import com.dorretra.beans.GroupType;
import com.dorretra.beans.UserBean;

import java.util.ArrayList;
import java.util.Arrays;

import static android.content.Context.MODE_PRIVATE;

/**
 * Every member is static and reopens its preferences file by name on each call, so no instance or
 * cached state is held here.
 */
public class UserPref {

    /**
     * Name of the file that holds the per-user keys below, from USER_ID through USER_CATEGORY and
     * REF_CODE.
     */
    private static final String USER_INFO = "user_Info";
    private static final String USER_ID = "user_id";
    private static final String USER_DOB = "user_dob";
    private static final String USER_CATEGORY = "user_category";
    private static final String GENDER = "user_gender";
    private static final String USER_TYPE = "user_type";
    private static final String FULL_NAME = "user_full_name";
    private static final String PROFILE_IMG = "user_image";
    private static final String PHONE = "user_phone";
    private static final String EMAIL = "user_email";
    private static final String EMAIL_VERIFIED = "user_email_verified";
    private static final String ABOUT_ME = "about_me";
    private static final String ADDRESS = "user_address";
    private static final String STREET = "user_street";
    private static final String CITY = "user_city";
    private static final String POSTAL_CODE = "user_postal_code";
    private static final String ADMIN_VERIFY = "admin_verify";
    private static final String IS_MOTIVATOR = "is_motivator";
    private static final String EMAIL_PERMISSION = "email_permission";
    /**
     * Name of the file shared by the class-type, group-type, city and region lists.
     */
    private static final String PREF = "pref";
    private static final String CLASS_TYPE = "class_type";
    private static final String GROUP_TYPE = "group_type";
    private static final String CITY_NAME = "city_name";
    private static final String REGION_NAME = "region_name";
    private static final String STRIPE_ACC = "stripe_acc";
    /**
     * Referral key inside the user file, filled from UserBean by saveUser; it is a different key
     * in a different file from REFERAL_CODE.
     */
    private static final String REF_CODE = "referral_code";
    /**
     * Name of the file that holds only REFERAL_CODE, kept apart so that deleteUserInfo, which
     * empties the user file, does not touch it.
     */
    private static final String CODE_PREF = "code_pref";
    private static final String REFERAL_CODE = "referal_code";


        /**
         * Merges the bean into the stored profile rather than replacing it. Each non-null field
         * overwrites its key, and each null field leaves the stored value as it was. For example,
         * a bean with only the email set rewrites EMAIL, and a later getUser still returns the
         * earlier name and phone.
         */
        public static void saveUser(Context context, UserBean objUserBean) {
        try {
            Gson gson = new Gson();
            // The same name and mode must be used here, in getUser and in deleteUserInfo, so that
            // all three work on one file.
            SharedPreferences mPrefs = context.getSharedPreferences(
                    USER_INFO,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();

//            registered user data
            String user_id = objUserBean.getUser_id();
                String user_type = objUserBean.getType();
                String name = objUserBean.getFull_name();
                String email = objUserBean.getEmail();
                String is_email_verified = objUserBean.getIs_email_verified();
                String phone_no = objUserBean.getPhoneNo();
                String profile_pic = objUserBean.getProfile_pic();
                String dob = objUserBean.getDob();
                String email_permission = objUserBean.getReade_email();

                String address = objUserBean.getAddress();
                String city = objUserBean.getCity();
                String postal_code = objUserBean.getPostalCode();
                String street = objUserBean.getStreet();
                String gender = objUserBean.getGender();
                String admin_verify = objUserBean.getAdmin_verify();
                String about_me = objUserBean.getAbout_me();
                String is_motivator = objUserBean.getIs_motivator();
                String stripe_acc = objUserBean.getStripe_acc();
                String ref_Code = objUserBean.getReferralcode();

                // Skipping nulls is what makes this a merge, so there is no way through this
                // method to clear a single field. deleteUserInfo is the only path that removes
                // values.
                if (user_id != null) {
                    editor.putString(USER_ID, user_id);
                }
                if (is_motivator != null) {
                    editor.putString(IS_MOTIVATOR, is_motivator);
                }

                if (user_type != null) {
                    editor.putString(USER_TYPE, user_type);
                }
            if (name != null) {
                editor.putString(FULL_NAME, name);
            }
                if (email != null) {
                    editor.putString(EMAIL, email);
                }
                if (is_email_verified != null) {
                    editor.putString(EMAIL_VERIFIED, is_email_verified);
                }
                if (phone_no != null) {
                    editor.putString(PHONE, phone_no);
                }
                if (profile_pic != null) {
                    editor.putString(PROFILE_IMG, profile_pic);
                }
                if (dob != null) {
                    editor.putString(USER_DOB, dob);
                }
                if (gender != null) {
                    editor.putString(GENDER, gender);
                }
            if (email_permission != null) {
                editor.putString(EMAIL_PERMISSION, email_permission);
            }
                if (address != null) {
                    editor.putString(ADDRESS, address);

                }
                if (city != null) {
                    editor.putString(CITY, city);

                }
                if (street != null) {
                    editor.putString(STREET, street);

                }
                if (postal_code != null) {
                    editor.putString(POSTAL_CODE, postal_code);
                }

                if (admin_verify != null) {
                    editor.putString(ADMIN_VERIFY, admin_verify);
                }
                if (about_me != null) {
                    editor.putString(ABOUT_ME, about_me);
                }
                if (stripe_acc != null) {
                    editor.putString(STRIPE_ACC, stripe_acc);
                }
                if (ref_Code != null) {
                    editor.putString(REF_CODE, ref_Code);
                }
            // GroupType is a structured object, so it is stored as a single JSON string under
            // USER_CATEGORY, and getUserCategory parses it back when the profile is read.
            if(objUserBean.getUsercategory()!=null){
                String userGroupTypePref = gson.toJson(objUserBean.getUsercategory());
                editor.putString(USER_CATEGORY, userGroupTypePref);
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a getUser call right after this already sees the new values.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds a UserBean from the user file, with every key that was never saved coming back as
     * null. It returns a non-null bean even when nothing is stored, so callers must check a field
     * such as the user id to tell whether a user is present. Null is returned only when an
     * exception is thrown.
     */
    public static UserBean getUser(Context context) {
        UserBean objUserBean = null;

        try {
            objUserBean = new UserBean();
            SharedPreferences mPref = context.getSharedPreferences(
                    USER_INFO,
                    MODE_PRIVATE);
                objUserBean.setUser_id(mPref.getString(USER_ID, null));
                objUserBean.setType(mPref.getString(USER_TYPE, null));
                objUserBean.setFull_name(mPref.getString(FULL_NAME, null));
                objUserBean.setProfile_pic(mPref.getString(PROFILE_IMG, null));
                objUserBean.setPhoneNo(mPref.getString(PHONE, null));
                objUserBean.setEmail(mPref.getString(EMAIL, null));
                objUserBean.setIs_email_verified(mPref.getString(EMAIL_VERIFIED, null));
                objUserBean.setReade_email(mPref.getString(EMAIL_PERMISSION,null));
                objUserBean.setGender(mPref.getString(GENDER, null));
                objUserBean.setDob(mPref.getString(USER_DOB, null));
                objUserBean.setAddress(mPref.getString(ADDRESS, null));

                objUserBean.setCity(mPref.getString(CITY, null));

                objUserBean.setStreet(mPref.getString(STREET, null));
                objUserBean.setPostalCode(mPref.getString(POSTAL_CODE, null));

                objUserBean.setAdmin_verify(mPref.getString(ADMIN_VERIFY, null));
                objUserBean.setAbout_me(mPref.getString(ABOUT_ME, null));

                objUserBean.setIs_motivator(mPref.getString(IS_MOTIVATOR, null));
                objUserBean.setStripe_acc(mPref.getString(STRIPE_ACC, null));
                objUserBean.setReferralcode(mPref.getString(REF_CODE, null));
                // When no category was saved, group is null and getUserCategory yields null, so
                // the bean's category is null.
                String group = mPref.getString(USER_CATEGORY, null);

                GroupType groupType = getUserCategory(group);
                objUserBean.setUsercategory(groupType);


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as malformed category JSON throwing from Gson, discards the partly
            // filled bean and makes the whole result null.
            objUserBean = null;
        }

        return objUserBean;
    }
    /**
     * Parses the JSON written by saveUser into one GroupType. A null input returns null without
     * calling Gson.
     */
    private static GroupType getUserCategory(String userGroupTypePref) {
        Gson gson = new Gson();
        GroupType userGroupType = null;
        if (userGroupTypePref != null) {
            userGroupType = gson.fromJson(userGroupTypePref, GroupType.class);

        }
        return userGroupType;
    }
   /**
    * Writes the code to its own file. Following SharedPreferences rules, passing null removes the
    * key instead of storing a value.
    */
   public static void saveReferalCode(Context context, String referalCode) {

        SharedPreferences mPrefs = context.getSharedPreferences(
                CODE_PREF,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putString(REFERAL_CODE, referalCode);
        editor.apply();

    }
    /**
     * Returns null when no code has been saved or after deleteReferalCode has run.
     */
    public static String getReferalCode(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(
                CODE_PREF,
                MODE_PRIVATE);
        return mPrefs.getString(REFERAL_CODE, null);
    }
    /**
     * clear() empties the whole code file. It holds only REFERAL_CODE, so the effect is the same
     * as removing that key.
     */
    public static void deleteReferalCode(Context context) {

        try {
            SharedPreferences mPrefs = context.getSharedPreferences(
                    CODE_PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Logs the user out of local storage by emptying the user file. The referral code file and the
     * list file are left unchanged.
     */
    public static void deleteUserInfo(Context context) {

        try {
            SharedPreferences mPrefs = context.getSharedPreferences(
                    USER_INFO,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(USER_ID);
            editor.remove(USER_TYPE);
            editor.remove(FULL_NAME);
            editor.remove(PROFILE_IMG);
            editor.remove(PHONE);
            editor.remove(EMAIL);
            editor.remove(EMAIL_VERIFIED);
            editor.remove(EMAIL_PERMISSION);
            editor.remove(GENDER);
            editor.remove(USER_DOB);
            editor.remove(ADDRESS);
            editor.remove(CITY);
            editor.remove(STREET);
            editor.remove(POSTAL_CODE);
            editor.remove(ADMIN_VERIFY);
            editor.remove(ABOUT_ME);
            editor.remove(IS_MOTIVATOR);
            editor.remove(STRIPE_ACC);
            editor.remove(USER_CATEGORY);
            // An editor applies clear() before any puts or removes, so this wipes every key in the
            // user file. That includes REF_CODE, which is not in the remove list above.
            editor.clear();
            editor.apply();
            // commit() writes synchronously and returns a boolean, which is ignored here. The
            // apply() call just before has already queued the same edits.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces the stored class-type list with the JSON form of data.
     */
    public static void saveClassType(Context context, ArrayList<GroupType> data) {

        String streamData = getClassType(context);
        Gson gson = new Gson();
        // Both branches write the same JSON to the same key, so the value read above only decides
        // which branch runs. The list is replaced either way.
        if (streamData == null) {
            String savestream = gson.toJson(data);
            SharedPreferences mPrefs = context.getSharedPreferences(
                    PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(CLASS_TYPE, savestream);
            editor.apply();

        } else {

            String savestream = gson.toJson(data);
            SharedPreferences mPrefs = context.getSharedPreferences(
                    PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(CLASS_TYPE, savestream);
            editor.apply();

        }
    }

    /**
     * Returns the raw JSON array string, or null when nothing has been saved. Pass this value to
     * getClassTypeArray to get the list.
     */
    public static String getClassType(Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences(
                PREF,
                MODE_PRIVATE);
        return mPrefs.getString(CLASS_TYPE, null);
    }
    /**
     * Parses a JSON array of GroupType into a new mutable list. The context is not used. A null
     * data string makes Gson return null, and Arrays.asList then throws a NullPointerException, so
     * check the string from getClassType for null first.
     */
    public static ArrayList<GroupType> getClassTypeArray(Context context, String data) {

        Gson gson = new Gson();
        ArrayList<GroupType> newList = null;

        // For data such as a JSON array with two objects, this gives a two-element array, and the
        // list below holds those same two elements in order.
        GroupType[] classType = gson.fromJson(data, GroupType[].class);
        newList = new ArrayList<>();
        newList.addAll(Arrays.asList(classType));

        return newList;
    }
    /**
     * Works like saveClassType, but stores the list under GROUP_TYPE in the same file, so the two
     * lists are separate even though they have the same element type.
     */
    public static void saveGroupType(Context context, ArrayList<GroupType> data) {

        String streamData = getGroupType(context);
        Gson gson = new Gson();
        if (streamData == null) {
            String savestream = gson.toJson(data);
            SharedPreferences mPrefs = context.getSharedPreferences(
                    PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(GROUP_TYPE, savestream);
            editor.apply();

        } else {

            String savestream = gson.toJson(data);
            SharedPreferences mPrefs = context.getSharedPreferences(
                    PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(GROUP_TYPE, savestream);
            editor.apply();

        }
    }

    /**
     * Returns the stored group-type JSON, or null when none has been saved.
     */
    public static String getGroupType(Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences(
                PREF,
                MODE_PRIVATE);
        return mPrefs.getString(GROUP_TYPE, null);
    }
    /**
     * The same parse as getClassTypeArray, with the same null-input rule. Feed it the string from
     * getGroupType.
     */
    public static ArrayList<GroupType> getGroupTypeArray(Context context, String data) {

        Gson gson = new Gson();
        ArrayList<GroupType> newList = null;

        GroupType[] groupType = gson.fromJson(data, GroupType[].class);
        newList = new ArrayList<>();
        newList.addAll(Arrays.asList(groupType));

        return newList;
    }

    /**
     * Parses a JSON array of CityBean into a mutable list. A null input throws, as in the other
     * array parsers. It is used with the string from getCityName.
     */
    public static ArrayList<CityBean> getCityArray(Context context, String data) {

        Gson gson = new Gson();
        ArrayList<CityBean> cityArray = null;

        CityBean[] cityName = gson.fromJson(data, CityBean[].class);
        cityArray = new ArrayList<>();
        cityArray.addAll(Arrays.asList(cityName));

        return cityArray;
    }
    /**
     * Overwrites the CITY_NAME entry with the JSON form of the list. The earlier value read here
     * does not change what is written.
     */
    public static void saveCityName(Context context, ArrayList<CityBean> cityName) {

        String streamData = getCityName(context);
        Gson gson = new Gson();
        if (streamData == null) {
            String savestream = gson.toJson(cityName);
            SharedPreferences mPrefs = context.getSharedPreferences(
                    PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(CITY_NAME, savestream);
            editor.apply();

        } else {

            String savestream = gson.toJson(cityName);
            SharedPreferences mPrefs = context.getSharedPreferences(
                    PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(CITY_NAME, savestream);
            editor.apply();

        }
    }
    /**
     * Stores a CityBean list under REGION_NAME, separate from the city list under CITY_NAME,
     * though both use the same element type and the same file.
     */
    public static void saveRegionName(Context context, ArrayList<CityBean> regionName) {

        String streamData = getRegionName(context);
        Gson gson = new Gson();
        if (streamData == null) {
            String savestream = gson.toJson(regionName);
            SharedPreferences mPrefs = context.getSharedPreferences(
                    PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(REGION_NAME, savestream);
            editor.apply();

        } else {

            String savestream = gson.toJson(regionName);
            SharedPreferences mPrefs = context.getSharedPreferences(
                    PREF,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(REGION_NAME, savestream);
            editor.apply();

        }
    }

    /**
     * Its body is identical to getCityArray, and it is meant for the string returned by
     * getRegionName.
     */
    public static ArrayList<CityBean> getRegionArray(Context context, String data) {

        Gson gson = new Gson();
        ArrayList<CityBean> cityArray = null;

        CityBean[] cityName = gson.fromJson(data, CityBean[].class);
        cityArray = new ArrayList<>();
        cityArray.addAll(Arrays.asList(cityName));

        return cityArray;
    }

    /**
     * Returns the city JSON string, or null until saveCityName has run.
     */
    public static String getCityName(Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences(
                PREF,
                MODE_PRIVATE);
        return mPrefs.getString(CITY_NAME, null);
    }
    /**
     * Returns the region JSON string, or null until saveRegionName has run.
     */
    public static String getRegionName(Context context) {

        SharedPreferences mPrefs = context.getSharedPreferences(
                PREF,
                MODE_PRIVATE);
        return mPrefs.getString(REGION_NAME, null);
    }

}
