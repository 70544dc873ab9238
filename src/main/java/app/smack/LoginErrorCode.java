/*
 * Sorts login error codes into categories through static predicates, and carries one error as a
 * code, an optional AKLoginException and a message. Each predicate compares an integer with a
 * fixed set of codes and returns true on a match. The predicates share no state, and one code can
 * match several of them, so callers set their own order of checks.
 */
package app.smack;

public class LoginErrorCode {

    public AKLoginException exception;
    public int code;
    public String message;


    public LoginErrorCode(int code, AKLoginException exception, String message) {

        this.code = code;
        this.exception = exception;
        this.message = message;
    }



    /**
     * Leaves exception null, so code that reads that field must handle its absence.
     */
    public LoginErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }



    public static boolean isDeactivateAccount(int errorCode) {
        return (errorCode == 303000120
                || errorCode == 303000119);
    }


    public static boolean isDeactivateAccountWithRecovery(int errorCode) {
        return (errorCode == 303000117
                || errorCode == 303000118
                || errorCode == 62
        );
    }


    /**
     * Shares 303000011 to 303000013 with supportReportByCode, but only this check also accepts 80
     * and 81.
     */
    public static boolean needReportOrFeedback(int errorCode) {
        if (errorCode == 303000011 ||
                errorCode == 303000012 ||
                errorCode == 303000013 ||
                errorCode == 80 ||
                errorCode == 81) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The range is inclusive: 91, 92, 93 and 94 match, while 90 and 95 do not.
     */
    public static boolean isDeleteAccountForReport(int errorCode) {
        return errorCode >= 91 && errorCode <= 94;
    }


    /**
     * Uses the non-short-circuit | operator, so every comparison runs; for boolean operands the
     * result equals that of ||.
     */
    public static boolean isNamingError(int errorCode) {
        return errorCode == 12
                | errorCode == 13
                | errorCode == 200
                | errorCode == 301
                | errorCode == 405
                | errorCode == 441
                | errorCode == 403
                | errorCode == 483
                | errorCode == 502
                | errorCode == 900
                | errorCode == 901
                | errorCode == 902
                | errorCode == 903
                | errorCode == 904
                | errorCode == 905
                | errorCode == 910
                | errorCode == 911
                | errorCode == 912
                | errorCode == 913
                | errorCode == 914
            | errorCode == 814
            | errorCode == 815
            | errorCode == 816;
    }


    public static boolean isLoginConflictNew(int errorCode) {
        return errorCode == 84
        || errorCode == 85
        || errorCode == 86
                || errorCode == 46;
    }

    /**
     * Only 87 and 18 match; neither appears in any other predicate here.
     */
    public static boolean isLoginNeedMainDev(int errorCode) {
        return errorCode == 87
                || errorCode == 18;
    }




    /**
     * For example, 4 matches here but not in needReportOrFeedback, while 80 matches only
     * needReportOrFeedback.
     */
    public static boolean supportReportByCode(int errorCode) {
        if (errorCode == 303000011 ||
                errorCode == 303000012 ||
                errorCode == 303000013 ||
                errorCode == 4 ||
                errorCode == 19 ||
                errorCode == 38 ||
                errorCode == 39 ||
                errorCode == 65 ||
                errorCode == 67) {
            return true;
        } else {
            return false;
        }
    }


}
