/*
 * Parses the Alipay authorisation map once, in the constructor. resultStatus is copied as is. The
 * "result" string is split on "&" into key=value pairs, of which only result_code and auth_code
 * are kept. A later pair with the same key overwrites an earlier one. Without a "result" entry,
 * both values stay null.
 */
package com.branetix.extramessage.bili.model;

import java.util.Map;

/**
 * The result map the Alipay SDK returns from an authorisation. Its "result" is k=v pairs joined by
 * "&"; with removeBrackets the quotes around the values are dropped.
 */
public class AliAuthResult {
    private final String resultStatus;
    private String resultCode;
    private String authCode;

    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Splits at the first "=", so a value may itself contain "="; a pair with no "=" is
            // skipped.
            int i = pair.indexOf('=');
            if (i < 0) {
                continue;
            }
            String value = pair.substring(i + 1);
            // Quotes are stripped only when both ends carry one and the value is longer than one
            // character, so "\"200\"" becomes 200 while a lone quote stays.
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, i);
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
