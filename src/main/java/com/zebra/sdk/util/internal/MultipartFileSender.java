package com.zebra.sdk.util.internal;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterObjectProperties;
import com.zebra.sdk.printer.internal.PrinterFilePropertiesZpl;
import com.zebra.sdk.settings.internal.JsonValidator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * Sends files to the printer as multi-part POST request
 */
public class MultipartFileSender {

    private Connection connection;
    private List<PrinterFileDescriptor> fileDescriptors;

    /**
     * Sends a file from a stream using {@link Connection}. The destination
     * filename will match the sourceName in the {@link PrinterFileDescriptor}
     * 
     * @param connection Connection to the printer
     * @param descriptor PrinterFileDescriptor object describing the file to
     *            send.
     * @return The {@link PrinterObjectProperties} of the new file with
     *         the name of the file and other properties.
     * @throws ConnectionException Any connection or lower level error, or if
     *             the printer gave no response.
     */
    public static PrinterObjectProperties send(Connection connection, PrinterFileDescriptor descriptor)
            throws ConnectionException {
        // The single-file form wraps the descriptor in a list so that both forms share the same
        // batch path.
        List<PrinterFileDescriptor> list = new ArrayList<PrinterFileDescriptor>();
        list.add(descriptor);
        List<PrinterObjectProperties> objects = send(connection, list);

        // The batch form returns an empty list when the reply cannot be parsed. Here that case
        // becomes a ConnectionException instead of an empty result.
        if (objects.size() < 1) {
            throw new ConnectionException("No printer response to MPF storage request");
        }

        // The reply lists files in the order the printer sent them, and only the first entry is
        // returned.
        return objects.get(0);
    }

    /**
     * Sends a file from a stream using {@link Connection}. The destination
     * filename will match the sourceName in the {@link PrinterFileDescriptor}
     * 
     * @param connection Connection to the printer
     * @param descriptors A list of PrinterFileDescriptor objects describing the
     *            files to send.
     * @return A list of {@link PrinterObjectProperties} for the new files with
     *         the name of the file and other properties. Empty if the
     *         response could not be parsed.
     * @throws ConnectionException Any connection or lower level error.
     */
    public static List<PrinterObjectProperties> send(Connection connection, List<PrinterFileDescriptor> descriptors)
            throws ConnectionException {
        return new MultipartFileSender(connection, descriptors).send();
    }

    private List<PrinterObjectProperties> send() throws ConnectionException {

        // A null or empty list is rejected with an unchecked exception before any byte reaches the
        // connection.
        if (this.fileDescriptors == null || this.fileDescriptors.isEmpty()) {
            throw new IllegalArgumentException("No files to send");
        }

        // Build multi-part POST entity
        HttpEntity entity = buildEntity();

        // send it
        sendToPrinter(entity);

        // The reply is read only after the whole multipart body has been written. Reading earlier
        // would send the CRLF in the middle of the upload.
        return getPrinterResponse();

    }

    /**
     * JsonValidator decides when the collected bytes form a complete reply. The read is bounded by
     * the connection's own timeouts.
     */
    private List<PrinterObjectProperties> getPrinterResponse() throws ConnectionException {

        // Send a CRLF after the POST request and wait for the JSON response.
        byte[] response = connection.sendAndWaitForValidResponse("\r\n".getBytes(), connection.getMaxTimeoutForRead(),
                connection.getTimeToWaitForMoreData(), new JsonValidator());

        return getPrinterObjectPropertiesFromJsonData(response);
    }

    /**
     * Convert the JSON response from a multi post filename request into a list
     * of {@link PrinterObjectProperties}
     * 
     * @param data JSON response bytes
     * @return list of printer objects or an empty list
     */
    public static List<PrinterObjectProperties> getPrinterObjectPropertiesFromJsonData(byte[] data) {

        List<PrinterObjectProperties> printerObjects = new ArrayList<PrinterObjectProperties>();

        // Null or zero-length input gives an empty list rather than a parse error.
        if (data == null || data.length <= 0) {
            // No data to parse, return empty list
            return printerObjects;
        }

        // Parse the JSON response
        TypeReference<List<MpfPrinterResponse>> typeRef = new TypeReference<List<MpfPrinterResponse>>() {};
        // On any of the caught failures, the list keeps the entries added before the failure, so a
        // partial result is possible.
        try {
            List<MpfPrinterResponse> objDataList = JacksonObjectMapperFactory.getInstance().readValue(data, typeRef);

            for (MpfPrinterResponse objData : objDataList) {
                PrinterFilePath filePath = FileUtilities.parseDriveAndExtension(objData.getFilename());
                // The colon is appended only when a drive is present. For example, drive "E"
                // becomes "E:", and no drive stays "".
                String drive = filePath.getDrive().isEmpty() ? "" : filePath.getDrive() + ":";
                // substring(1) drops the first character of the extension, so ".GRF" becomes
                // "GRF". An empty extension would throw here.
                printerObjects.add(new PrinterFilePropertiesZpl(drive, filePath.getFileName(), filePath.getExtension()
                        .substring(1), objData.getSize(), objData.getCrc32()));
            }
        } catch (JsonParseException e) {
        } catch (JsonMappingException e) {
        } catch (IOException e) {
        } catch (ZebraIllegalArgumentException e) {
        }

        return printerObjects;
    }

    public MultipartFileSender(Connection connection, List<PrinterFileDescriptor> fileDescriptors) {
        this.connection = connection;
        this.fileDescriptors = fileDescriptors;
    }

    private HttpEntity buildEntity() {

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.STRICT);

        for (PrinterFileDescriptor descriptor : fileDescriptors) {
            // Every part uses the field name "files", and the descriptor name becomes the part's
            // filename. Each source stream is read only when the entity is written, so it must
            // stay open until sendToPrinter.
            builder.addPart("files", new InputStreamBody(descriptor.getSourceStream(), descriptor.getName()));
        }

        return builder.build();
    }

    private void sendToPrinter(HttpEntity entity) throws ConnectionException {

        try {

            // Adapts the connection to an OutputStream so that HttpEntity.writeTo can stream
            // straight to the printer.
            OutputStream os = new PrinterOutputStream(connection);

            // Empty json data is sent ahead of the multi-part body.
            os.write("{}".getBytes());

            // The multipart body follows the "{}" prefix on the same connection, with no
            // separator.
            entity.writeTo(os);
            os.flush();
        } catch (IOException e) {
            // Only the message is kept, and the original exception type and stack are dropped.
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Only array writes are supported, so any caller writing a single byte fails.
     */
    class PrinterOutputStream extends OutputStream {

        private Connection connection;

        public PrinterOutputStream(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void write(int oneByte) throws IOException {
            throw new IOException("Unsupported Operation");
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            write(buffer, 0, buffer.length);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            try {
                connection.write(buffer, offset, count);
            } catch (ConnectionException e) {
                // Wraps the connection error so that it can pass through OutputStream's
                // IOException signature.
                throw new IOException(e.getLocalizedMessage());
            }
        }
    }

}
