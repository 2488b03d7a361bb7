/*
 * Uploads two binary files, then one, to StandInPrinter through MultipartFileSender over a
 * TcpConnection, and checks each returned name, size and CRC-32 against the bytes sent. Separate
 * tests check the FileUtilities rule for a null name, and how a reply is parsed and judged
 * complete.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterObjectProperties;
import com.zebra.sdk.settings.internal.JsonValidator;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.MultipartFileSender;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.Test;

/**
 * Storing files on a stand-in printer at 127.0.0.5, and the rules that the reply is read by.
 */
public class StoreFilesTest {

    /**
     * The same CRC-32 that StandInPrinter computes from the bytes it receives, so expected and
     * reported values match.
     */
    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static void assertFile(String drive, String name, String extension, byte[] data, PrinterObjectProperties file) {
        // Only the joined text is compared, so any split into drive, file name and extension that
        // rejoins to the expected name passes.
        assertEquals(drive + name + "." + extension, file.getDrive() + file.getFileName() + "." + file.getExtension());
        assertEquals(data.length, file.getFileSize());
        assertEquals(crc32(data), file.getCRC32());
    }

    @Test
    public void storesFilesOnPrinter() throws Exception {
        byte[] logo = new byte[300];
        byte[] label = new byte[200];
        // Fixed seeds give the same random binary content on each run; StandInPrinter keeps every
        // byte intact by reading it as ISO-8859-1.
        new Random(1).nextBytes(logo);
        new Random(2).nextBytes(label);
        // Runs on its own address, apart from the printers that JobsTest starts.
        try (StandInPrinter printer = new StandInPrinter("127.0.0.5", "ZT410")) {
            Connection connection = new TcpConnection("127.0.0.5", 9100);
            connection.open();
            List<PrinterObjectProperties> stored = MultipartFileSender.send(connection, List.of(
                    new PrinterFileDescriptor(new ByteArrayInputStream(logo), "E:LOGO.GRF"),
                    new PrinterFileDescriptor(new ByteArrayInputStream(label), "LABEL.ZPL")));
            connection.close();
            assertEquals(2, stored.size());
            assertFile("E:", "LOGO", "GRF", logo, stored.get(0));
            // LABEL.ZPL was sent without a drive, and StandInPrinter stores it on drive E.
            assertFile("E:", "LABEL", "ZPL", label, stored.get(1));

            // StandInPrinter closes the socket after it answers an upload, so the connection is
            // opened again for the second send.
            connection.open();
            assertFile("E:", "LOGO", "GRF", logo, MultipartFileSender.send(connection,
                    new PrinterFileDescriptor(new ByteArrayInputStream(logo), "E:LOGO.GRF")));
            connection.close();
        }
    }

    @Test(expected = ZebraIllegalArgumentException.class)
    public void nullFileNameIsRefused() throws Exception {
        FileUtilities.parseDriveAndExtension(null);
    }

    @Test
    public void replyRules() {
        // Null and non-JSON replies give an empty list rather than an exception.
        assertTrue(MultipartFileSender.getPrinterObjectPropertiesFromJsonData(null).isEmpty());
        assertTrue(MultipartFileSender.getPrinterObjectPropertiesFromJsonData("not json".getBytes()).isEmpty());
        byte[] reply = "[{\"filename\":\"LOGO.GRF\",\"size\":12,\"crc32\":34}]".getBytes(StandardCharsets.UTF_8);
        PrinterObjectProperties file = MultipartFileSender.getPrinterObjectPropertiesFromJsonData(reply).get(0);
        // A name without a drive gets an empty drive, and the extension comes back without its
        // dot.
        assertEquals("|LOGO|GRF|12|34", file.getDrive() + "|" + file.getFileName() + "|" + file.getExtension()
                + "|" + file.getFileSize() + "|" + file.getCRC32());
        assertTrue(new JsonValidator().isResponseComplete(reply));
        // JSON cut off midway does not parse, so the reply counts as not yet complete.
        assertFalse(new JsonValidator().isResponseComplete("[{\"filename\":\"LOGO.GRF\",".getBytes()));
    }
}
