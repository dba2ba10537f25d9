/*
 * Wraps a Parse DepositType row and reads its value column.
 */
package com.weltatra.app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("DepositType")
public class DepositType extends ParseObject {

    public String getValue() {
        return getString("value");
    }
}
