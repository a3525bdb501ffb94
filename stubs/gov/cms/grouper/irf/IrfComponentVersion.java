// Stand-in for the gov.cms.grouper.irf library.
package gov.cms.grouper.irf;

/** The grouping versions, with the function items that each one scores from 1 to maxItemScore. */
public enum IrfComponentVersion {
    V310(310, "3.10", 13, 5, 7),
    V530(530, "5.30", 18, 0, 6);

    public final int intVersion;
    public final String displayVersion;
    public final int motorItems;
    public final int cognitiveItems;
    public final int maxItemScore;

    IrfComponentVersion(int intVersion, String displayVersion, int motorItems, int cognitiveItems,
            int maxItemScore) {
        this.intVersion = intVersion;
        this.displayVersion = displayVersion;
        this.motorItems = motorItems;
        this.cognitiveItems = cognitiveItems;
        this.maxItemScore = maxItemScore;
    }

    /** Null when no version has this number. */
    public static String lookupDisplayVersionByIntVersion(int intVersion) {
        for (IrfComponentVersion version : values()) {
            if (version.intVersion == intVersion) {
                return version.displayVersion;
            }
        }
        return null;
    }
}
