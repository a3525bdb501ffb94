// Stand-in for the gov.cms.grouper.irf library.
package gov.cms.grouper.irf.model;

/**
 * The assessment's items: where each stands in a fixed-length record (1-based index and length).
 * In an XML assessment an item's tag is its name.
 */
public enum Pai {
    BIRTH_DT(1, 8),
    ADMSN_DT(9, 8),
    DSCHRG_DT(17, 8),
    IMPRMT_GRP_CD(25, 6),
    // The motor and cognitive items' scores, two digits each, one after another
    MOTOR_ITEMS(31, 36),
    CGNTV_ITEMS(67, 10),
    RCALC_CMG_TXT(77, 5),
    RESIDENT_AGE(82, 3),
    C_MOTOR_SCRE_TXT(85, 5),
    C_CGNTV_SCRE_TXT(90, 5),
    RCALC_CMG_VRSN_TXT(95, 5),
    C_CMG_DLL_VRSN_CD(100, 6),
    ERROR_REASON(106, 60);

    private final int index;
    private final int length;

    Pai(int index, int length) {
        this.index = index;
        this.length = length;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }
}
