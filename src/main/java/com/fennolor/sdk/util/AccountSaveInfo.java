/*
 * Persists the SDK's account state in one private SharedPreferences file. Each account type's
 * fields are stored as a JSON map under "account_" plus the type; the store also keeps the type
 * last saved as the current account, a login flag, and the signature with its expiry. Writers use
 * apply, so a change reaches memory at once and disk in the background. Readers return "" or an
 * empty map, never null.
 */
package com.fennolor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The account store, kept in SharedPreferences: one account map for each account type, the
 * current account, the login state and the request signature.
 */
public class AccountSaveInfo {
    private static final String PREFS = "fennolor_account";
    private static final String CUR_ACCOUNT = "cur_account";
    private static final String IS_LOGINED = "is_logined";
    private static final String SIGNATURE = "signature";
    private static final String SIGN_LIFE = "sign_life";

    private final SharedPreferences prefs;

    public AccountSaveInfo(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Replaces the saved map of this account type and makes it the current account. */
    public void saveAccountInfo(int accountType, Map<String, String> accountMap) {
        // One editor writes the map and the current type together, so a reader never sees a new
        // current account without its map; type 2 is stored under account_2.
        prefs.edit()
                .putString("account_" + accountType, JSONUtil.toJsonString(accountMap))
                .putInt(CUR_ACCOUNT, accountType)
                .apply();
    }

    /** Null until an account has been saved. */
    public AccountKey getCurAccount() {
        // contains tells "never saved" apart from type 0, which getInt's default would otherwise
        // hide.
        return prefs.contains(CUR_ACCOUNT) ? new AccountKey(prefs.getInt(CUR_ACCOUNT, 0)) : null;
    }

    /** The saved map; empty, never null, when there is none. */
    public Map<String, String> getAccountMap(AccountKey account) {
        // A null key and an unsaved type both read as "{}", which getStringMap turns into an empty
        // map.
        String json = account == null ? "{}" : prefs.getString("account_" + account.getAccountType(), "{}");
        return JSONUtil.getStringMap(json);
    }

    /** The nickname from a password login, else the showname from a token login. */
    public String getNickname(AccountKey account) {
        Map<String, String> map = getAccountMap(account);
        String nickname = StringUtil.formatString(map.get("nickname"));
        return nickname.isEmpty() ? StringUtil.formatString(map.get("showname")) : nickname;
    }

    public void setIsLogined(boolean logined) {
        prefs.edit().putBoolean(IS_LOGINED, logined).apply();
    }

    public void SaveSignature(String signature) {
        // Null is stored as "", which checkSignature treats as having no signature.
        prefs.edit().putString(SIGNATURE, StringUtil.formatString(signature)).apply();
    }

    /** life is the time, in seconds since 1970, at which the signature expires. */
    public void SaveSignLife(String life) {
        // Null is stored as "", so checkSignature fetches a new signature instead of parsing an
        // empty life.
        prefs.edit().putString(SIGN_LIFE, StringUtil.formatString(life)).apply();
    }

    public String getSignature() {
        return prefs.getString(SIGNATURE, "");
    }

    public String getSignLife() {
        return prefs.getString(SIGN_LIFE, "");
    }

    /** The JSON of the account fields, as the game receives them. */
    public String getAccountInfoStr(Map<String, String> accountMap) {
        return JSONUtil.toJsonString(accountMap);
    }
}
