/*
 * Wraps a Parse UserTable2 row, whose objectId the tests set to the user's phone number. It
 * supplies the suspend flag and the support and reference values that PreferenceStorage.setUser
 * stores.
 */
package com.weltatra.app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("UserTable2")
public class UserTable2 extends ParseObject {

    public static ParseQuery<UserTable2> getQuery() {
        return ParseQuery.getQuery(UserTable2.class);
    }

    public boolean isSuspend() {
        return getBoolean("suspend");
    }

    public String getSupportId() {
        return getString("supportId");
    }

    public String getReferenceName() {
        return getString("referenceName");
    }
}
