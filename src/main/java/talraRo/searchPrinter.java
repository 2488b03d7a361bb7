/*
 * Finds Zebra printers four ways: through the Windows driver list, direct USB, a directed network
 * broadcast and a local network broadcast. It reports them as a string map. Every method clears
 * and fills the same response map, which the network handler also writes, and returns that map
 * itself. USB results are keyed by position, network results by the printer's text form, and
 * failures are added under "mensaje".
 */
package talraRo;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterDriver;
import com.zebra.sdk.printer.discovery.DiscoveredUsbPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;
import com.zebra.sdk.printer.discovery.ZebraPrinterFilter;

import java.util.HashMap;
import java.util.Map;

public class searchPrinter {

    /**
     * One map is shared by every search method and by the handler. optionPrinter keeps a single
     * static instance, so each search empties it first.
     */
    Map<String, String> response = new HashMap<String, String>();

    private final class DiscoveryHandlerImpl implements DiscoveryHandler {

        /**
         * Printers are collected here first, keyed by their text form, so a printer reported twice
         * is kept once.
         */
        private Map<String, DiscoveredPrinter> impresorasEncontradas = new HashMap<>();

        @Override
        public void foundPrinter(DiscoveredPrinter printer) {
            String clave = printer.toString();
            impresorasEncontradas.put(clave, printer);
        }

        @Override
        public void discoveryFinished() {
            // Only at this point are network printers copied into the shared response map. Each
            // value joins the printer text with the PRODUCT_NAME entry of its discovery data, or
            // with "null" when that entry is absent.
            for (Map.Entry<String, DiscoveredPrinter> entry : impresorasEncontradas.entrySet()) {
                // Each printer is written under its own address.
                response.put(entry.getKey(), entry.getValue().toString()+" / "+entry.getValue().getDiscoveryDataMap().get("PRODUCT_NAME"));
            }
        }

        @Override
        public void discoveryError(String message) {
            // Errors are printed and given to the caller under "mensaje".
            System.err.println("Error en la b\u00fasqueda de impresoras: " + message);
            response.put("mensaje", message);
        }

        /**
         * Returns the shared response map rather than the handler's own collection, so callers see
         * the copied entries and any error message.
         */
        public Map<String, String> getImpresorasEncontradas(){
            return response;
        }
    }

    public Map<String, String> buscarZebraUsb(){

        response.clear();
        try {
            int i=0;
            for(DiscoveredPrinterDriver printer : UsbDiscoverer.getZebraDriverPrinters()) {
               
                // Keys are "0", "1" and so on.
                response.put(Integer.toString(i),printer.printerName);
                i++;
                
            }
            
            return response;

        } catch (ConnectionException e1) {
            response.put("mensaje",e1.toString());
            return response;
        }
    }

    public Map<String, String> buscarUsb(){

        response.clear();
        try {
            int i=0;
            for(DiscoveredUsbPrinter printer : UsbDiscoverer.getZebraUsbPrinters(new ZebraPrinterFilter())) {
               
                response.put(Integer.toString(i),printer.toString());
                i++;
                
            }

            return response;

        } catch (ConnectionException e1) {
            response.put("mensaje",e1.toString());
            return response;
        }
    }

    public Map<String, String> buscarRed(String directedAddress){
        response.clear();
        DiscoveryHandlerImpl discoveryHandler = new DiscoveryHandlerImpl();
        try {
            NetworkDiscoverer.directedBroadcast(discoveryHandler, directedAddress);
            // The same map object the handler writes is returned, so it holds whatever
            // discoveryFinished or discoveryError put there.
            return response;
        } catch (DiscoveryException e1) {
            // The exception text is stored under "mensaje" alongside any entries already present.
            response.put("mensaje",e1.toString());
            return response;
        }
    }

    public Map<String, String> buscarRedLocal(){
        response.clear();
        DiscoveryHandlerImpl discoveryHandler = new DiscoveryHandlerImpl();
        try {
            NetworkDiscoverer.localBroadcast(discoveryHandler);
            return discoveryHandler.getImpresorasEncontradas();
        } catch (DiscoveryException e1) {
            response.put("mensaje",e1.toString());
            return response;
        }
    }

}
