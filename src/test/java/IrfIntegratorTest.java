/*
 * Runs the integrator once for all tests and captures what it prints, then checks the fixed-length
 * and XML result files it leaves in test_results and the totals in the printed run report.
 * Fixed-length fields are cut out by each Pai item's 1-based index and length, and XML results are
 * checked by tag text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.cms.grouper.irf.model.Pai;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs IrfIntegrator over test_data/ as a user does and reads test_results/. */
public class IrfIntegratorTest {

    private static String report;

    @BeforeClass
    public static void runOverTestData() throws Exception {
        // Standard output is swapped for a buffer so main's printout can be read, and the finally
        // restores it even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            IrfIntegrator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        report = printed.toString();
    }

    private static String field(String line, Pai item) {
        // The 1-based index becomes a 0-based substring, so RCALC_CMG_TXT (77, 5) covers
        // characters 76 to 80.
        return line.substring(item.getIndex() - 1, item.getIndex() + item.getLength() - 1).trim();
    }

    @Test
    public void fixedLengthRecordsGetTheirResultsAtTheirPlaces() throws Exception {
        List<String> lines = Files.readAllLines(Path.of("test_results", "assessments.txt"));
        assertEquals(3, lines.size());
        // 5.30: 17 items of 04 and one not attempted (88, counted as 1)
        String[][] expected = {
            {"A0102", "69", "69", "0", "5.30", ""},
            {"A0802", "77", "65", "18", "3.10", ""},
            {"", "0", "0", "0", "5.30", "2|Invalid birth date"},
        };
        // Level trace for the first record: 5.30 allows totals from 18 to 108, so 1 + 4 * (108 -
        // 69) / 91 = 2, giving A0102. The 3.10 record totals 83 within 18 to 126, so 1 + 4 * 43 /
        // 109 = 2.
        Pai[] items = {Pai.RCALC_CMG_TXT, Pai.RESIDENT_AGE, Pai.C_MOTOR_SCRE_TXT, Pai.C_CGNTV_SCRE_TXT,
            Pai.RCALC_CMG_VRSN_TXT, Pai.ERROR_REASON};
        // The third record fails on its birth date after its discharge date was accepted. It
        // therefore keeps an empty CMG and zero scores but still shows version 5.30.
        for (int i = 0; i < lines.size(); i++) {
            for (int j = 0; j < items.length; j++) {
                assertEquals("record " + (i + 1) + " " + items[j], expected[i][j], field(lines.get(i), items[j]));
            }
        }
    }

    @Test
    public void xmlDocumentsGetTheCalculatedValuesOfTheirVersion() throws Exception {
        String v310 = Files.readString(Path.of("test_results", "assessment-310.xml"));
        String v530 = Files.readString(Path.of("test_results", "assessment-530.xml"));
        assertTrue(v310, v310.contains("<RCALC_CMG_TXT>A0501</RCALC_CMG_TXT>"));
        assertTrue(v310, v310.contains("<C_CGNTV_SCRE_TXT>25</C_CGNTV_SCRE_TXT>"));
        assertTrue(v310, v310.contains("<RCALC_CMG_VRSN_TXT>3.10</RCALC_CMG_VRSN_TXT>"));
        // V530 has no cognitive items, so its document is expected to hold no cognitive score
        // element.
        assertFalse(v530, v530.contains("C_CGNTV_SCRE_TXT"));
        assertTrue(v530, v530.contains("<RCALC_CMG_VRSN_TXT>5.30</RCALC_CMG_VRSN_TXT>"));
        assertTrue(v530, v530.contains("<C_CMG_DLL_VRSN_CD>5.30.0</C_CMG_DLL_VRSN_CD>"));
    }

    @Test
    public void runReportCountsTheFilesAndRecordsRead() {
        // One fixed-length file of three records and two XML documents of one each give these
        // totals.
        assertTrue(report, report.contains("  Total files: 3" + System.lineSeparator()));
        assertTrue(report, report.contains("  Total records: 5" + System.lineSeparator()));
    }
}
