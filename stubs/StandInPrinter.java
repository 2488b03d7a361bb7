/*
 * Stand-in for a Zebra network printer (not a printer; for the tests and for trying the library).
 * TCP on ADDRESS:9100: a raw job, the bytes up to the close, is kept in jobs and printed on the
 * output; a file upload ("{}", a multipart body, then CRLF) is answered with
 * [{"filename":"E:LOGO.GRF","size":12,"crc32":34}], each size and CRC-32 computed from the bytes
 * received and each name given drive "E:" when it has none. UDP 4201 on all addresses, shared with
 * other stand-ins: each datagram is answered from ADDRESS with PRODUCT_NAME=PRODUCT.
 * Run: java stubs/StandInPrinter.java ADDRESS PRODUCT   (for instance 127.0.0.2 ZT410)
 */
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StandInPrinter implements Closeable {

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public final BlockingQueue<String> jobs = new LinkedBlockingQueue<>();
    private final ServerSocket tcp;
    private final DatagramSocket udp;

    public static void main(String[] args) throws IOException {
        new StandInPrinter(args[0], args[1]);
        System.out.println("Stand-in printer " + args[1] + " at " + args[0] + ":9100");
    }

    public StandInPrinter(String address, String product) throws IOException {
        InetAddress own = InetAddress.getByName(address);
        tcp = new ServerSocket(9100, 50, own);
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(4201));
        byte[] answer = ("PRODUCT_NAME=" + product).getBytes(StandardCharsets.UTF_8);
        new Thread(() -> {
            try {
                while (true) {
                    serve(tcp.accept());
                }
            } catch (IOException closed) {
            }
        }).start();
        new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket request = new DatagramPacket(new byte[2048], 2048);
                    udp.receive(request);
                    try (DatagramSocket from = new DatagramSocket(new InetSocketAddress(own, 0))) {
                        from.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
    }

    private void serve(Socket socket) throws IOException {
        try (socket) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) > 0; ) {
                received.write(buffer, 0, count);
                String text = received.toString(StandardCharsets.ISO_8859_1);
                int firstLineEnd = text.indexOf("\r\n");
                if (text.startsWith("{}") && firstLineEnd > 0
                        && text.endsWith(text.substring(2, firstLineEnd) + "--\r\n\r\n")) {
                    String reply = storeFiles(text.substring(2), text.substring(2, firstLineEnd));
                    socket.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
            }
            String job = received.toString(StandardCharsets.UTF_8);
            System.out.println("Job received: " + job);
            jobs.add(job);
        }
    }

    /** The reply to a multipart body whose parts are separated by the delimiter "--boundary". */
    private static String storeFiles(String body, String delimiter) {
        StringBuilder reply = new StringBuilder("[");
        String[] parts = ("\r\n" + body).split(Pattern.quote("\r\n" + delimiter));
        for (int i = 1; i < parts.length - 1; i++) {
            int headersEnd = parts[i].indexOf("\r\n\r\n");
            Matcher name = FILENAME.matcher(parts[i].substring(0, headersEnd));
            name.find();
            String file = name.group(1).contains(":") ? name.group(1) : "E:" + name.group(1);
            byte[] content = parts[i].substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            CRC32 crc = new CRC32();
            crc.update(content);
            reply.append(i > 1 ? "," : "").append(String.format("{\"filename\":\"%s\",\"size\":%d,\"crc32\":%d}",
                    file, content.length, crc.getValue()));
        }
        System.out.println("Files stored: " + reply + "]");
        return reply.append("]").toString();
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        udp.close();
    }
}
