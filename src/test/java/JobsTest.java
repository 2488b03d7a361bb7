/*
 * Drives the whole program through JSON requests and checks both the replies and what reaches the
 * printers. Two StandInPrinter instances start once for the class and close at the end. Network
 * jobs are read back from their jobs queues, driver jobs from the file the print queue writes, and
 * USB jobs from plain files in a temporary folder named by zebra.usb.dir. Tests that list USB
 * devices set that property themselves, because searchErrorsGiveTheirMessages points it at a
 * folder that doesn't exist and it stays set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import talraRo.configPrint;
import talraRo.connectPrinter;
import talraRo.optionPrinter;

/**
 * The jobs through new optionPrinter().InicioProceso(json), with stand-in printers at 127.0.0.2
 * and 127.0.0.3, the CUPS queues of stubs/driver-printers.sh and USB printers as plain files.
 */
public class JobsTest {

    private static StandInPrinter zt410;
    private static StandInPrinter zd420;

    @BeforeClass
    public static void startPrinters() throws Exception {
        // Each binds port 9100 on its own loopback address, and both share UDP port 4201, so the
        // broadcast tests expect both to answer.
        zt410 = new StandInPrinter("127.0.0.2", "ZT410");
        zd420 = new StandInPrinter("127.0.0.3", "ZD420");
    }

    @AfterClass
    public static void stopPrinters() throws Exception {
        zt410.close();
        zd420.close();
    }

    /** The reply, a JSON string that holds a JSON object, as a map. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> request(String json) {
        Gson gson = new Gson();
        // For a raw reply "{\"response\":\"1\"}" the first fromJson yields the text
        // {"response":"1"} and the second yields a map with response 1.
        return gson.fromJson(gson.fromJson(new optionPrinter().InicioProceso(json), String.class), Map.class);
    }

    private static Path usbFolder(String... names) throws Exception {
        // A fresh folder on each call, so device files from other tests are never listed.
        Path folder = Files.createTempDirectory("usb");
        for (String name : names) {
            Files.createFile(folder.resolve(name));
        }
        // UsbDiscoverer reads this property when it lists devices, and it stays set for later
        // tests in the same JVM.
        System.setProperty("zebra.usb.dir", folder.toString());
        return folder;
    }

    @Test
    public void printsOnNetworkPrinter() throws Exception {
        // Both search types print the same way, over TCP to IPADDRESS and PORTNUMB; the type is
        // also written into the label so each job can be told apart.
        for (String type : new String[] {"MULTICAST_BROADCAST", "LOCAL_BROADCAST"}) {
            String reply = new optionPrinter().InicioProceso("{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"" + type
                    + "\",\"IPADDRESS\":\"127.0.0.2\",\"PORTNUMB\":\"9100\",\"ZPL\":\"^XA^FD" + type + "^FS^XZ\"}");
            // The raw reply is a JSON string literal whose content is {"response":"1"} with its
            // quotes escaped.
            assertEquals("\"{\\\"response\\\":\\\"1\\\"}\"", reply);
            // StandInPrinter queues a job only when the connection closes, so poll waits up to
            // five seconds for it.
            assertEquals("^XA^FD" + type + "^FS^XZ", zt410.jobs.poll(5, TimeUnit.SECONDS));
        }
        // TIPO and PORTNUMB may also be given as JSON numbers.
        assertEquals(Map.of("response", "1"), request("{\"TIPO\":2,\"TIPOBUSQUEDA\":\"LOCAL_BROADCAST\",\"IPADDRESS\":\"127.0.0.2\",\"PORTNUMB\":9100,\"ZPL\":\"^XA^FDNumbers^FS^XZ\"}"));
        assertEquals("^XA^FDNumbers^FS^XZ", zt410.jobs.poll(5, TimeUnit.SECONDS));
        // Without ZPL the request ends in a NullPointerException, not in an error reply.
        assertThrows(NullPointerException.class, () -> request("{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"LOCAL_BROADCAST\",\"IPADDRESS\":\"127.0.0.3\",\"PORTNUMB\":\"9100\"}"));
    }

    @Test
    public void printsThroughDriverPrinter() throws Exception {
        // nanoTime makes the label unique, so text left in the queue file by an earlier run cannot
        // satisfy the check.
        String zpl = "^XA^FD" + System.nanoTime() + "^FS^XZ";
        Map<String, String> reply = request("{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"USB_DRIVER_SEARCH\",\"IMPRESORA\":\"ZDesigner_Stub\",\"ZPL\":\"" + zpl + "\"}");
        assertEquals(Map.of("response", "1"), reply);
        Path queue = Paths.get("/tmp/ZDesigner_Stub.zpl");
        // The queue writes the file in its own time, so this polls every 100 ms for up to about
        // ten seconds before the final assert.
        for (int i = 0; i < 100 && !(Files.exists(queue) && Files.readString(queue).contains(zpl)); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(queue).contains(zpl));
    }

    @Test
    public void printsOnUsbDevicePath() throws Exception {
        // The device file exists and is empty, and its name passes ZebraPrinterFilter; RUTA gives
        // its full path.
        Path device = usbFolder("lp0").resolve("lp0");
        Map<String, String> reply = request("{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"USB_PATCH_SEARCH\",\"RUTA\":\"" + device + "\",\"ZPL\":\"^XA^FDUsb^FS^XZ\"}");
        assertEquals(Map.of("response", "1"), reply);
        // The file holds exactly the label because UsbConnection opens it with FileOutputStream,
        // which truncates an existing file.
        assertEquals("^XA^FDUsb^FS^XZ", Files.readString(device));
    }

    @Test
    public void findsPrintersByDirectedBroadcast() {
        Map<String, String> reply = request("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"MULTICAST_BROADCAST\",\"IPADDRESS\":\"127.255.255.255\"}");
        assertEquals(Map.of("127.0.0.2", "127.0.0.2 / ZT410", "127.0.0.3", "127.0.0.3 / ZD420"), reply);
    }

    @Test
    public void findsPrintersByLocalBroadcast() {
        // Without IPADDRESS the search goes to the localBroadcast address, and the same two
        // printers must answer.
        Map<String, String> reply = request("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"LOCAL_BROADCAST\"}");
        assertEquals(Map.of("127.0.0.2", "127.0.0.2 / ZT410", "127.0.0.3", "127.0.0.3 / ZD420"), reply);
    }

    @Test
    public void listsZebraDriverPrinters() {
        Map<String, String> reply = request("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"USB_DRIVER_SEARCH\"}");
        // Only names that contain zebra or zdesigner, case ignored, are listed, so ZDesigner_Stub
        // is in and Office_Laser is out; the keys are not checked.
        assertTrue(reply.containsValue("ZDesigner_Stub"));
        assertFalse(reply.containsValue("Office_Laser"));
    }

    @Test
    public void listsUsbPrinters() throws Exception {
        // notes.txt doesn't start with lp, so only two paths come back; they are compared as a set
        // because listFiles promises no order.
        Path folder = usbFolder("lp0", "lp1", "notes.txt");
        Map<String, String> reply = request("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"USB_PATCH_SEARCH\"}");
        assertEquals(Set.of(folder.resolve("lp0").toString(), folder.resolve("lp1").toString()), new HashSet<>(reply.values()));
    }

    @Test
    public void checksPrinterAddress() {
        assertEquals("Conectado exitosamente", new connectPrinter().buscarImpresora("RED", "127.0.0.3", 9100).get("mensaje"));
        assertEquals("Invalid Address and/or Port...", new connectPrinter().buscarImpresora("RED", "127.0.0.3", 9101).get("mensaje"));
    }

    @Test
    public void copiesDllPlacedBesideTheClasses() throws Exception {
        // The location that the test's own configPrint was loaded from.
        Path classes = Paths.get(configPrint.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // A temporary folder whose name contains a space, to hold a copy of configPrint.class.
        Path installed = Files.createTempDirectory("app dir").resolve("classes");
        Files.createDirectories(installed.resolve("talraRo"));
        Files.copy(classes.resolve("talraRo/configPrint.class"), installed.resolve("talraRo/configPrint.class"));
        // With a null parent this loader defines its own configPrint from the copy, so that
        // class's code source is the folder with the space.
        Class<?> installedConfig = new URLClassLoader(new URL[] {installed.toUri().toURL()}, null).loadClass("talraRo.configPrint");
        for (Class<?> config : new Class<?>[] {configPrint.class, installedConfig}) {
            // The source path joins the parent of the classes location and the file name with a
            // backslash, and copyDll is expected to read from that path.
            Path folder = Paths.get(config.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
            Path source = Paths.get(folder + "\\" + "zDriverAdapter.dll");
            Path destination = Files.createTempFile("copied", ".dll");
            // Three known bytes, deleted in finally so that neither run leaves the file behind.
            Files.write(source, new byte[] {1, 2, 3});
            try {
                config.getMethod("copyDll", String.class, Path.class).invoke(config.getConstructor().newInstance(), "zDriverAdapter.dll", destination);
                assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(destination));
            } finally {
                Files.delete(source);
            }
        }
    }

    @Test
    public void printErrorsGiveConnectionError() {
        // Four failing prints: a port that isn't a number, a port with nothing listening, a
        // printer name no service has, and Office_Laser.
        for (String request : new String[] {
                "{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"MULTICAST_BROADCAST\",\"IPADDRESS\":\"127.0.0.2\",\"PORTNUMB\":\"abc\",\"ZPL\":\"x\"}",
                "{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"LOCAL_BROADCAST\",\"IPADDRESS\":\"127.0.0.2\",\"PORTNUMB\":\"9101\",\"ZPL\":\"x\"}",
                "{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"USB_DRIVER_SEARCH\",\"IMPRESORA\":\"No_Such_Printer\",\"ZPL\":\"x\"}",
                "{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"USB_DRIVER_SEARCH\",\"IMPRESORA\":\"Office_Laser\",\"ZPL\":\"x\"}"}) {
            Map<String, String> reply = request(request);
            // Every print failure gives response -1, the fixed text Connection Error! and a debug
            // entry.
            assertEquals("-1", reply.get("response"));
            assertEquals("Connection Error!", reply.get("mensaje"));
            assertTrue(reply.containsKey("debug"));
        }
    }

    @Test
    public void searchErrorsGiveTheirMessages() {
        // A directed search without IPADDRESS gets a reply containing parametros incompletos,
        // checked on the raw text.
        String reply = new optionPrinter().InicioProceso("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"MULTICAST_BROADCAST\"}");
        assertTrue(reply.contains("parametros incompletos"));
        // "[1" does not resolve, and mensaje starts with the full DiscoveryException class name,
        // the way Throwable.toString writes it.
        String refused = request("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"MULTICAST_BROADCAST\",\"IPADDRESS\":\"[1\"}").get("mensaje");
        assertTrue(refused.startsWith("com.zebra.sdk.printer.discovery.DiscoveryException"));
        // listFiles returns null for a missing folder, which UsbDiscoverer turns into a
        // ConnectionException; the property stays set after this test.
        System.setProperty("zebra.usb.dir", "/nonexistent/usb");
        String unlisted = request("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"USB_PATCH_SEARCH\"}").get("mensaje");
        assertTrue(unlisted.startsWith("com.zebra.sdk.comm.ConnectionException"));
    }

    @Test
    public void repliesCarryOnlyTheCurrentRequest() throws Exception {
        // A failed print comes first, so the next reply shows whether that failure's mensaje and
        // debug carry over.
        request("{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"MULTICAST_BROADCAST\",\"IPADDRESS\":\"127.0.0.2\",\"PORTNUMB\":\"9101\",\"ZPL\":\"x\"}");
        assertEquals(Map.of("response", "1"), request("{\"TIPO\":\"2\",\"TIPOBUSQUEDA\":\"MULTICAST_BROADCAST\",\"IPADDRESS\":\"127.0.0.2\",\"PORTNUMB\":\"9100\",\"ZPL\":\"x\"}"));
        assertEquals("x", zt410.jobs.poll(5, TimeUnit.SECONDS));
        Path folder = usbFolder("lp0");
        // A network search runs before the USB one, so its printers must not appear in the USB
        // reply, whose only key is 0.
        request("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"LOCAL_BROADCAST\"}");
        assertEquals(Map.of("0", folder.resolve("lp0").toString()), request("{\"TIPO\":\"1\",\"TIPOBUSQUEDA\":\"USB_PATCH_SEARCH\"}"));
        // Input that isn't JSON gives null rather than an error reply.
        assertNull(new optionPrinter().InicioProceso("not json"));
    }
}
