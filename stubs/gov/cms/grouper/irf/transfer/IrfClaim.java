// Stand-in for the gov.cms.grouper.irf library.
package gov.cms.grouper.irf.transfer;

import gov.cms.grouper.irf.IrfComponentVersion;
import gov.cms.grouper.irf.model.Pai;

import java.util.Objects;

/** One assessment, a fixed-length record (String) or an XML Document, and what its grouping gave. */
public class IrfClaim {

    private final Object rawData;
    private int error;
    private int usedIrfVersion;
    // A claim with an error keeps these as they start
    private String cmgGroup = "";
    private int calculatedAge;
    private int calculatedMotorScore;
    private int calculatedCognitiveScore;

    public IrfClaim(Object rawData) {
        this.rawData = rawData;
    }

    public Object getRawData() {
        return rawData;
    }

    /** 0, or the code of the first fault found. */
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getUsedIrfVersion() {
        return usedIrfVersion;
    }

    public void setUsedIrfVersion(int usedIrfVersion) {
        this.usedIrfVersion = usedIrfVersion;
    }

    public String getCmgGroup() {
        return cmgGroup;
    }

    public int getCalculatedAge() {
        return calculatedAge;
    }

    public int getCalculatedMotorScore() {
        return calculatedMotorScore;
    }

    public int getCalculatedCognitiveScore() {
        return calculatedCognitiveScore;
    }

    /** Sets the values of a claim grouped without error. */
    public void setResult(String cmgGroup, int age, int motorScore, int cognitiveScore) {
        this.cmgGroup = cmgGroup;
        this.calculatedAge = age;
        this.calculatedMotorScore = motorScore;
        this.calculatedCognitiveScore = cognitiveScore;
    }

    /**
     * The fixed-length record padded with spaces to the end of ERROR_REASON, with the calculated
     * values in their fields: numbers right-justified, text left-justified.
     */
    public String getFixedLengthResult() {
        int end = Pai.ERROR_REASON.getIndex() + Pai.ERROR_REASON.getLength() - 1;
        StringBuilder sb = new StringBuilder(String.format("%-" + end + "s", rawData));
        put(sb, Pai.RCALC_CMG_TXT, cmgGroup);
        put(sb, Pai.RESIDENT_AGE, calculatedAge);
        put(sb, Pai.C_MOTOR_SCRE_TXT, calculatedMotorScore);
        put(sb, Pai.C_CGNTV_SCRE_TXT, calculatedCognitiveScore);
        put(sb, Pai.RCALC_CMG_VRSN_TXT,
                Objects.toString(IrfComponentVersion.lookupDisplayVersionByIntVersion(usedIrfVersion), ""));
        return sb.toString();
    }

    private static void put(StringBuilder sb, Pai item, Object value) {
        String justify = value instanceof String ? "-" : "";
        sb.replace(item.getIndex() - 1, item.getIndex() + item.getLength() - 1,
                String.format("%" + justify + item.getLength() + "s", value));
    }
}
