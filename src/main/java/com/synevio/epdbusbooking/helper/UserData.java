/*
 * Thin wrapper over one private SharedPreferences file holding string, int and boolean values.
 * Every setter, and clear, commits synchronously and returns whether the write succeeded. Getters
 * return "", 0 or false for absent keys.
 */
package com.synevio.epdbusbooking.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {
    private Context mContext;
    private SharedPreferences sharedPreferences;

    public UserData(Context mContext) {
        this.mContext = mContext;
        // Every instance opens the same named file, so values written through one are visible
        // through any other.
        sharedPreferences = mContext.getSharedPreferences("$Tok2dok$",Context.MODE_PRIVATE);
    }

    public boolean setStringData(String key, String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public boolean setIntData(String key, int value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean setBooleanData(String key, boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public String getStringData(String key){
        // Absent keys read as "", so callers cannot tell a missing value from a stored empty
        // string.
        return sharedPreferences.getString(key, "");
    }

    public int getIntData(String key){
        return sharedPreferences.getInt(key, 0);
    }

    public boolean getBoolean(String key){
        return sharedPreferences.getBoolean(key, false);
    }


    /**
     * Removes every key in this preferences file, then commits and reports success.
     */
    public boolean clearSharedPreference(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        return editor.commit();
    }
}
