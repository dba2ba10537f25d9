/*
 * Lists the deposit methods with their display names. These names are saved in a deposit's
 * depositType column, for example "Cash Deposit".
 */
package com.weltatra.app.prefix;

public enum DepositMethod {
    ONLINE_TRANSFER("Online Transfer"), CASH_DEPOSIT("Cash Deposit");

    private final String typeName;

    DepositMethod(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
