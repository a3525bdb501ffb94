// Stand-in for the gov.cms.grouper.irf library.
package gov.cms.grouper.irf.model;

/** The faults that stop an assessment from being grouped, in the order they are checked. */
public enum Error {
    INVALID_DISCHARGE_DATE(1, "Invalid discharge date"),
    INVALID_BIRTH_DATE(2, "Invalid birth date"),
    INVALID_ADMISSION_DATE(3, "Invalid admission date"),
    INVALID_IMPAIRMENT_GROUP(4, "Invalid impairment group"),
    INVALID_FUNCTION_ITEM(5, "Invalid function item");

    private final int code;
    private final String reason;

    Error(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    /** Null when no entry has this code. */
    public static Error getError(int code) {
        for (Error error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
