// Stand-in for the gov.cms.grouper.irf library.
package gov.cms.grouper.irf.app;

import gov.cms.grouper.irf.IrfComponentVersion;
import gov.cms.grouper.irf.model.Error;
import gov.cms.grouper.irf.model.Pai;
import gov.cms.grouper.irf.transfer.IrfClaim;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Groups each assessment of a file into a case-mix group (CMG). */
public class Cmg {

    /** Discharges from this date on are grouped under 5.30, earlier ones under 3.10. */
    private static final LocalDate V530_START = LocalDate.of(2019, 10, 1);

    /** Under 5.30 these codes tell that the activity was not attempted; each counts as 1. */
    private static final Set<Integer> NOT_ATTEMPTED = Set.of(7, 9, 10, 88);

    /**
     * Groups the one assessment of a file ending in .xml, or else each non-blank line of the file as
     * a fixed-length record.
     */
    public List<IrfClaim> process(File file) throws IOException {
        List<IrfClaim> claims = new ArrayList<>();
        if (file.getName().endsWith(".xml")) {
            Document document;
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            } catch (ParserConfigurationException | SAXException e) {
                throw new IOException("Cannot parse " + file, e);
            }
            claims.add(group(new IrfClaim(document), item -> {
                Node node = document.getElementsByTagName(item.name()).item(0);
                return node == null ? "" : node.getTextContent().trim();
            }));
        } else {
            for (String line : Files.readAllLines(file.toPath())) {
                if (!line.isBlank()) {
                    claims.add(group(new IrfClaim(line), item -> {
                        // A short record leaves the fields past its end blank
                        int start = Math.min(item.getIndex() - 1, line.length());
                        return line.substring(start, Math.min(start + item.getLength(), line.length())).trim();
                    }));
                }
            }
        }
        return claims;
    }

    /** Groups one assessment, whose items {@code input} reads, or sets the first fault found. */
    private static IrfClaim group(IrfClaim claim, Function<Pai, String> input) {
        LocalDate discharge = date(input.apply(Pai.DSCHRG_DT));
        if (discharge == null) {
            claim.setError(Error.INVALID_DISCHARGE_DATE.getCode());
            return claim;
        }
        IrfComponentVersion version = discharge.isBefore(V530_START)
                ? IrfComponentVersion.V310 : IrfComponentVersion.V530;
        claim.setUsedIrfVersion(version.intVersion);

        LocalDate birth = date(input.apply(Pai.BIRTH_DT));
        LocalDate admission = date(input.apply(Pai.ADMSN_DT));
        String impairmentGroup = input.apply(Pai.IMPRMT_GRP_CD);
        int motorScore = sum(input.apply(Pai.MOTOR_ITEMS), version.motorItems, version);
        int cognitiveScore = sum(input.apply(Pai.CGNTV_ITEMS), version.cognitiveItems, version);
        // An impairment group is two digits from 01 to 17, a dot and digits
        Error error = birth == null ? Error.INVALID_BIRTH_DATE
                : admission == null ? Error.INVALID_ADMISSION_DATE
                : !impairmentGroup.matches("(0[1-9]|1[0-7])\\.\\d+") ? Error.INVALID_IMPAIRMENT_GROUP
                : motorScore < 0 || cognitiveScore < 0 ? Error.INVALID_FUNCTION_ITEM : null;
        if (error != null) {
            claim.setError(error.getCode());
            return claim;
        }

        // Level 01 (most independent) to 04 over the range of scores that the version allows
        int low = version.motorItems + version.cognitiveItems;
        int high = low * version.maxItemScore;
        int level = 1 + 4 * (high - (motorScore + cognitiveScore)) / (high - low + 1);
        // No comorbidity tiers here, so every CMG starts with A
        String cmgGroup = String.format("A%s%02d", impairmentGroup.substring(0, 2), level);
        claim.setResult(cmgGroup, (int) ChronoUnit.YEARS.between(birth, admission), motorScore, cognitiveScore);
        return claim;
    }

    /** A yyyyMMdd date, or null when the value is not one. */
    private static LocalDate date(String value) {
        try {
            return LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * The sum of a run of two-digit item scores, or -1 when it does not hold {@code count} items or
     * an item is out of the version's range.
     */
    private static int sum(String items, int count, IrfComponentVersion version) {
        if (items.length() != 2 * count || !items.matches("\\d*")) {
            return -1;
        }
        int total = 0;
        for (int i = 0; i < items.length(); i += 2) {
            int score = Integer.parseInt(items.substring(i, i + 2));
            if (version == IrfComponentVersion.V530 && NOT_ATTEMPTED.contains(score)) {
                score = 1;
            }
            if (score < 1 || score > version.maxItemScore) {
                return -1;
            }
            total += score;
        }
        return total;
    }
}
