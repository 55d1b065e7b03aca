/*
 * Classifies an HTTP status code into an AnalyzeResult. Configured success codes are checked
 * first, then codes from 100 to 999 are grouped by their hundreds digit.
 */
package com.meizu.statsapp.v3.gslb.core;

public class ResponseAnalyzer {

    public static AnalyzeResult analyze(int code) {
        AnalyzeResult result = AnalyzeResult.ERROR;
        // The configured set wins over the ranges, so a listed code, even a 5xx one, becomes
        // SUCCESS.
        if (GlobalConfiguration.getInstance().getSuccessCodes().contains(code)) {
            result = AnalyzeResult.SUCCESS;
        } else if (code >= 100 && code < 1000) {
            // 1xx–3xx give SUCCESS_WEAK, 5xx gives ERROR, and 4xx gives ERROR except 401 and 407.
            // For example, 302 gives SUCCESS_WEAK, 404 gives ERROR, and 1000 or 99 stay ERROR.
            switch (code / 100) {
                case 2:
                case 3:
                case 1:
                    result = AnalyzeResult.SUCCESS_WEAK;
                    break;
                case 5:
                    result = AnalyzeResult.ERROR;
                    break;
                case 4:
                    switch (code) {
                        case 401:  // unauthorized
                        case 407:  // proxy authentication required.
                            result = AnalyzeResult.SUCCESS_WEAK;
                            break;
                        default:
                            result = AnalyzeResult.ERROR;
                    }
                    break;
            }
        }
        return result;
    }

    /************************* Enum *************************/

    public enum AnalyzeResult {
        SUCCESS, SUCCESS_WEAK, ERROR, ERROR_WEAK
    }

}
