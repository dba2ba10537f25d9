/*
 * Wraps a Parse Games row read from JSON passed between screens: game name, user name, password,
 * icon and amount. setAmount only puts the value on the local object. The tests show that amount
 * becoming the saved deposit's amount.
 */
package com.weltatra.app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Games")
public class Games extends ParseObject {

    public static Games fromJson(String json) {
        return ModelJson.read(Games.class, json);
    }

    public String getGameName() {
        return getString("gameName");
    }

    public String getUserName() {
        return getString("userName");
    }

    public String getPassword() {
        return getString("password");
    }

    public String getIconsUrl() {
        return getString("iconsUrl");
    }

    public int getAmount() {
        return getInt("amount");
    }

    public void setAmount(int amount) {
        put("amount", amount);
    }
}
