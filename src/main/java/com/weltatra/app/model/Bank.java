/*
 * Reads the columns of a Parse Bank row and turns bank lists into and out of the JSON text that
 * screens pass around and PreferenceStorage keeps. getQuery starts a server query for the class.
 * filter returns a new list of the banks the predicate accepts, in their original order.
 */
package com.weltatra.app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@ParseClassName("Bank")
public class Bank extends ParseObject {

    public static ParseQuery<Bank> getQuery() {
        return ParseQuery.getQuery(Bank.class);
    }

    public boolean isTopUp() {
        return getBoolean("topUp");
    }

    public String getBankName() {
        return getString("bankName");
    }

    public String getBankValue() {
        return getString("bankValue");
    }

    public String getAccountName() {
        return getString("accountName");
    }

    public String getAccountNo() {
        return getString("accountNo");
    }

    public String getIconsUrl() {
        return getString("iconsUrl");
    }

    public static Bank fromJson(String json) {
        return ModelJson.read(Bank.class, json);
    }

    /**
     * Returns null, not an empty list, when json is null or does not parse. The stored default
     * "[]" gives an empty list.
     */
    public static List<Bank> fromJsonList(String json) {
        return ModelJson.readList(Bank.class, json);
    }

    /**
     * Each bank is written through ModelJson.write, so only its objectId and its string, number
     * and boolean columns survive the round trip through fromJsonList.
     */
    public static String toJsonList(List<Bank> list) {
        JSONArray array = new JSONArray();
        for (Bank bank : list) {
            array.put(ModelJson.write(bank));
        }
        return array.toString();
    }

    public static List<Bank> filter(List<Bank> list, Predicate<Bank> predicate) {
        List<Bank> result = new ArrayList<>();
        for (Bank bank : list) {
            if (predicate.test(bank)) {
                result.add(bank);
            }
        }
        return result;
    }
}
