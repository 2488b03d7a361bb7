/*
 * Sends one ZPL string to a printer chosen by connection type. It opens the connection through
 * connectPrinter, writes the bytes and closes it again, then reports the outcome in a reused map:
 * response "1" on success, or "-1" with mensaje and debug on failure.
 */
package talraRo;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.util.HashMap;
import java.util.Map;

public class sendPrinter {
    
    private connectPrinter connector = new connectPrinter();

    /**
     * The map is reused, and each send empties it first.
     */
    private Map<String, String> responseSend = new HashMap<String, String>();

    public sendPrinter(){}

    public Map<String, String> sendZplToPrint(String tipoImp,String zpl,String ipHost,String portNum,String printName,String usbDirect){

       Connection printerConnection = null;
       responseSend.clear();

       try {
            
            printerConnection = connector.getConnection(tipoImp,ipHost,portNum,printName,usbDirect);
            printerConnection.open();
            // The ZPL is converted with the platform's default charset.
            printerConnection.write(zpl.getBytes());

            responseSend.put("response", "1");
            return responseSend;

        } catch (ConnectionException e) {

            responseSend.put("response", "-1");
            responseSend.put("mensaje", "Connection Error!");
            responseSend.put("debug", e.getMessage());
            return responseSend;

        } finally {

        	// A failure while closing (a driver printer prints only then) replaces the response.
        	try{
            
				if(printerConnection != null) {
					// The map was already chosen as the return value, but it is the same object,
					// so a close failure written below still reaches the caller, even after a
					// successful write.
					printerConnection.close();
				}
                                        
        	} catch (ConnectionException e){
        		responseSend.put("response", "-1");
        		responseSend.put("mensaje", "Connection Error!");
        		responseSend.put("debug", e.getMessage());
        	}

        }
    }
}
