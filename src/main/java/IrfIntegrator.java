/*
 * Runs a batch over every regular file in a test-data directory, passing each to Cmg.process and
 * writing the returned claims to a file of the same name under test_results/. Claims whose raw
 * data is a String become one fixed-length text line with the error-reason field overwritten.
 * Claims whose raw data is a DOM Document get calculated values inserted as elements and are
 * serialized as indented XML. File and claim counts and the wall-clock time are printed at the
 * end.
 */
import gov.cms.grouper.irf.IrfComponentVersion;
import gov.cms.grouper.irf.app.Cmg;
import gov.cms.grouper.irf.model.Pai;
import gov.cms.grouper.irf.transfer.IrfClaim;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IrfIntegrator {

    public static void main(String[] args)
            throws IOException, TransformerException {
        // Relative default, used only when no first argument is given.
        String testDataPath = "test_data/";
        if (args.length > 0) {
            testDataPath = args[0];
        }

        Logger logger = Logger.getLogger(Cmg.class.getName());
        File testDirectory = new File(testDataPath);
        File testResultsDirectory = new File("test_results/");

        if (!testDirectory.isDirectory()) {
            logger.log(Level.SEVERE, "Path ({0}) is not a directory!", testDirectory.getPath());
            return;
        }

        // If mkdir fails, the error is only logged and the run goes on.
        if (!testResultsDirectory.exists()) {
            boolean makeDirsSuccessful = testResultsDirectory.mkdir();
            if (!makeDirsSuccessful) {
                logger.log(Level.SEVERE, "Unable to make directory at {0}!", testResultsDirectory.getPath());
            }
        }

        Cmg cmg = new Cmg();

        // Start of the whole run, passed to printElapsedTime after all files are done.
        long initialTime = System.currentTimeMillis();
        int fileCount = 0;
        int claimsCount = 0;

        // Subdirectories are skipped, not searched.
        for (File testFile : testDirectory.listFiles()) {
            if (testFile.isFile()) {
                long initialTimeFile = System.currentTimeMillis();
                logger.log(Level.INFO, "---\nProcessing file: {0}", testFile.getPath());

                // Call process on file
                List<IrfClaim> claims =  cmg.process(testFile);
                // The output name mirrors the input name inside the results directory.
                // Try-with-resources closes the writer once every claim of the file has been
                // handled.
                try (FileWriter writer = new FileWriter(new File(testResultsDirectory, testFile.getName()))) {

                    for (IrfClaim claim : claims) {
                        // Fixed-length claim data: write the result line with the error reason filled in
                        if (claim.getRawData() instanceof String) {
                            // Built from the grouper's fixed-length result so the error-reason
                            // slice can be replaced in place.
                            StringBuilder sb = new StringBuilder(claim.getFixedLengthResult());
                            int errorCode = claim.getError();
                            String errorReason;
                            if (errorCode > 0) {
                                // Only positive codes are errors. requireNonNull throws
                                // NullPointerException when Error.getError has no entry for the
                                // code.
                                errorReason = errorCode + "|" + Objects.requireNonNull(gov.cms.grouper.irf.model.Error.getError(errorCode)).getReason();
                            }
                            else {
                                // A single space, which the format below pads to the full field
                                // width.
                                errorReason = " ";
                            }
                            // Pai indexes are 1-based. With index 10 and length 5, characters 9 to
                            // 13 (end exclusive 14) are replaced. "%1$-5s" left-justifies and pads
                            // to exactly 5 characters, but a longer reason is not cut, so the line
                            // widens.
                            sb.replace(Pai.ERROR_REASON.getIndex() - 1, Pai.ERROR_REASON.getIndex() + Pai.ERROR_REASON.getLength() - 1,
                                    String.format("%1$-" + Pai.ERROR_REASON.getLength() + "s", errorReason));
                            writer.write(sb.toString() + System.lineSeparator());
                            claimsCount++;
                        }
                        // XML claim data: write the calculated values into the document
                        else if (claim.getRawData() instanceof Document) {
                            Document document = (Document) claim.getRawData();

                            // Merges adjacent text nodes so the lookups below see one text node
                            // per element.
                            document.getDocumentElement().normalize();
                            document.setXmlStandalone(true);

                            // Add calculated values to XML document
                            writeXmlCalculatedValue(document, Pai.RCALC_CMG_TXT.name(), claim.getCmgGroup());
                            writeXmlCalculatedValue(document, Pai.RESIDENT_AGE.name(),
                                    String.valueOf(claim.getCalculatedAge()));
                            writeXmlCalculatedValue(document, Pai.C_MOTOR_SCRE_TXT.name(),
                                    String.valueOf(claim.getCalculatedMotorScore()));
                            // The cognitive score element is written only for IRF versions up to
                            // 310.
                            if (claim.getUsedIrfVersion() <= 310) {
                                writeXmlCalculatedValue(document, Pai.C_CGNTV_SCRE_TXT.name(),
                                        String.valueOf(claim.getCalculatedCognitiveScore()));
                            }
                            writeXmlCalculatedValue(document, Pai.RCALC_CMG_VRSN_TXT.name(),
                                    IrfComponentVersion.lookupDisplayVersionByIntVersion(claim.getUsedIrfVersion()));
                            // Fixed version string, written for every XML claim regardless of the
                            // version used.
                            writeXmlCalculatedValue(document, Pai.C_CMG_DLL_VRSN_CD.name(),
                                    "5.30.0");
                            int errorCode = claim.getError();
                            // Unlike the fixed-length path, no blank is written when there is no
                            // error, so an existing ERROR_REASON element keeps its prior text.
                            if (errorCode > 0) {
                                writeXmlCalculatedValue(document, Pai.ERROR_REASON.name(),
                                        errorCode + "|"
                                                + Objects.requireNonNull(gov.cms.grouper.irf.model.Error.getError(errorCode)).getReason());
                            }

                            TransformerFactory transformerFactory = TransformerFactory.newInstance();
                            Transformer transformer = transformerFactory.newTransformer();
                            // Sets the public DOCTYPE identifier output property to an empty
                            // string.
                            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "");

                            // Can change this to a stream if desired
                            DOMSource source = new DOMSource(document);

                            // Same path as the writer opened above; the transformer writes the
                            // serialized document to this file.
                            File testResultsFile = new File(testResultsDirectory, testFile.getName());
                            StreamResult streamResult = new StreamResult(testResultsFile);

                            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

                            transformer.transform(source, streamResult);

                            claimsCount++;
                        }
                    }

                }
                // Counts every regular file, including ones that yield no claims.
                fileCount++;
                // Integer division truncates, so files taking under a second report 0s.
                logger.log(Level.INFO, "Time processed {0}s", (System.currentTimeMillis() - initialTimeFile) / 1000);
            }
        }

        printElapsedTime(initialTime, claimsCount, fileCount);
    }

    /**
     * Updates the first element with the given tag name, or, if none exists, creates one and
     * appends it to the first ASSESSMENT element. Without an ASSESSMENT element item(0) returns
     * null and the append throws NullPointerException.
     */
    private static void writeXmlCalculatedValue(Document document, String name, String value) {
        // Get existing XML element if it exists, else create it
        Node node = document.getElementsByTagName(name).item(0);
        if (node != null) {
            node.setTextContent(value);
        } else {
            node = document.createElement(name);
            node.setTextContent(value);
            document.getElementsByTagName("ASSESSMENT").item(0).appendChild(node);
        }
    }

    private static void printElapsedTime(long initialTime, int recCount, int totalFiles) {
        long endTime = System.currentTimeMillis();
        // Truncated to whole seconds; sub-second runs give 0.
        long seconds = (endTime - initialTime) / 1000;
        System.out.println("Test record run: ");
        System.out.println("  Total files: " + totalFiles);
        System.out.println("  Total records: " + recCount);
        System.out.println("  Elapsed seconds: " + seconds);
        // Under one second the raw count is shown. Otherwise it divides by seconds+1, so 100
        // records in 4 s gives 100/5 = 20, using integer division.
        System.out.println("  Records per second: " + (seconds == 0 ? recCount : recCount / (seconds + 1)));
    }

}
