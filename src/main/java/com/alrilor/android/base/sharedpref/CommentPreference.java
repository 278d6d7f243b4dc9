/*
 * Saves an in-progress comment text per post in a private preference file named COMMENT, through a
 * single shared instance. Each entry's key is a fixed prefix joined directly with the post id.
 */
package com.alrilor.android.base.sharedpref;

import android.content.Context;

import com.alrilor.android.util.StringUtility;

public class CommentPreference extends BaseSharedPrefModel {

    private static final String KEY_LAST_COMMENT_EDIT_MESSAGE = "lastCommentEditMessage";
    private static final String PREF_KEY = "COMMENT";
    private static CommentPreference instance = new CommentPreference();

    public static CommentPreference get() {
        return instance;
    }

    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

    @Override
    public String getPrefName() {
        return PREF_KEY;
    }

    private String getLastCommentEditMessageKey(String postKeyId) {
        // Joins prefix and id with no separator, so post id "42" gives the key
        // "lastCommentEditMessage42".
        return StringUtility.format("%s%s", KEY_LAST_COMMENT_EDIT_MESSAGE, postKeyId);
    }

    public String getLastCommentEditMessage(String postKeyId) {
        String key = getLastCommentEditMessageKey(postKeyId);
        return get(key);
    }

    public void removeLastCommentEditMessage(String postKeyId) {
        // Builds the key inline rather than through the helper, so both must produce the same
        // string for a removal to hit the saved entry.
        String key = StringUtility.format("%s%s", KEY_LAST_COMMENT_EDIT_MESSAGE, postKeyId);
        remove(key);
    }

    public void setLastCommentEditMessage(String postKeyId, String message) {
        String key = getLastCommentEditMessageKey(postKeyId);
        put(key, message);
    }
}
