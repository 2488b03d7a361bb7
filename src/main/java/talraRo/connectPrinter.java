/*
 * Builds Zebra SDK connections from request text and probes a network address. getConnection with
 * string arguments picks TCP, a Windows driver queue or a USB path by the search type, and
 * sendPrinter calls it to print. buscarImpresora resets the reused result map and then probes the
 * address and port by opening and closing a TCP connection.
 */
package talraRo;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.DriverPrinterConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.UsbConnection;

import java.util.HashMap;
import java.util.Map;

public class connectPrinter {
    
    /**
     * Static, so the last probed connection is shared by every instance.
     */
    static Connection printerConnection;
    
    /**
     * The map is reused across calls, and each call empties it first.
     */
    Map<String, String> busqueda = new HashMap<String, String>();

    public connectPrinter(){}

    public Connection getConnection(String tipoImpresion,String ipHost,String portNum,String printName,String usbDirect) throws ConnectionException{

        // The type is matched exactly and case-sensitively; a null type throws a
        // NullPointerException before any case is tried.
        switch(tipoImpresion) {

            case "MULTICAST_BROADCAST":
                try {
                    // The port arrives as text. "9100" becomes port 9100, while an empty, null or
                    // non-numeric value raises NumberFormatException, which is rethrown as
                    // ConnectionException so callers handle one exception type.
                    return new TcpConnection(ipHost,Integer.parseInt(portNum));
                } catch (NumberFormatException ex) {
                    // Invalid PortNumber option was choosen.
                    throw new ConnectionException(ex.getMessage());
                }

            case "LOCAL_BROADCAST":
                try {
                    return new TcpConnection(ipHost,Integer.parseInt(portNum));
                } catch (NumberFormatException ex) {
                    // Invalid PortNumber option was choosen.
                    throw new ConnectionException(ex.getMessage());
                }

            case "USB_DRIVER_SEARCH":
                // Only the printer name is used here; the host, port and path are ignored.
                return new DriverPrinterConnection(printName);

            case "USB_PATCH_SEARCH":
                return new UsbConnection(usbDirect);

        }

        // Any other type connects through the usb path.
        return new UsbConnection(usbDirect);

    }

    public Map<String, String> buscarImpresora(String tipoBusqueda, String ipAddres, Integer portNum) {

        busqueda.clear();
        // respuesta is set to "1" here and no later step changes it, so only mensaje tells success
        // from failure.
        busqueda.put("respuesta", "1");
        busqueda.put("mensaje", "");

        // Every non-null search type reaches the network probe.
        if( tipoBusqueda.equals(tipoBusqueda) ) return searchNetwork(ipAddres,portNum);
        else if(tipoBusqueda == "USB") return null;
        else return null;
    }

    private Map<String, String> searchNetwork(String ipAddres, Integer portNum){
               
        try {
            Integer tipoConn = 0;
            // The connection is opened and closed again, so an address or port that does not
            // answer is reported.
            printerConnection = getConnection(tipoConn,ipAddres,portNum);
            printerConnection.open();
            printerConnection.close();
            
            busqueda.put("mensaje", "Conectado exitosamente");
    
            return busqueda;
        } catch (ConnectionException e) {
            busqueda.put("mensaje", "Invalid Address and/or Port...");
            busqueda.put("debug", e.toString());

            return busqueda;
        }
    }

    /**
     * Builds a TCP connection to the given address and port; searchNetwork opens it right after.
     */
    public Connection getConnection(Integer tipoConn,String ipAddres,Integer portNum) throws ConnectionException{
        try {
            return new TcpConnection(ipAddres,portNum);
        } catch (NumberFormatException ex) {
            // Invalid PortNumber option was choosen.
            throw new ConnectionException(ex.getMessage());
        }
    }

}
