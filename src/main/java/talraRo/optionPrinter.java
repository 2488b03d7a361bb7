/*
 * Entry point for a JSON request. It parses the request into an upper-cased key map, then either
 * sends ZPL to a printer (TIPO "2") or searches for printers, and returns the result map encoded
 * as JSON. The DLL check in configPrint runs before each request. The helper objects and the last
 * result live in static fields, so every call reuses the same searchPrinter and sendPrinter and
 * their maps.
 */
package talraRo;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * All fields are static, so every instance shares the same state.
 */
public class optionPrinter {
    static Gson gson = new Gson();

    static configPrint config = new configPrint();

    static searchPrinter search = new searchPrinter();
    static sendPrinter send = new sendPrinter();

    static String jsonResponse;
    static String tipoBusqueda;

    public String InicioProceso(String data){
        // Runs on every request, search or print alike, so missing DLLs are copied before any USB
        // access.
        config.initValidacion();
        
        Map<String, String> parametros = jsonToArray(data);
        // When parsing fails or yields no keys, the response is null.
        jsonResponse = null;
        if(parametros != null && !parametros.isEmpty()){
            
            // TIPO must be present or this line throws. Only the exact text "2" prints; any other
            // value searches.
            if(parametros.get("TIPO").equals("2")){
                String dataResponse = ImprimirData(parametros);
                // The result is already JSON text, so encoding it again yields a JSON string
                // literal: {"response":"1"} comes back as "{\"response\":\"1\"}".
                jsonResponse = gson.toJson(dataResponse);
            }else{
                String dataResponse = BusquedaImpresora(parametros);
                jsonResponse = gson.toJson(dataResponse);
            }
            
        }
        return jsonResponse;
    }

    public String BusquedaImpresora(Map<String, String> parametros){

        tipoBusqueda = parametros.get("TIPOBUSQUEDA");

        // TIPOBUSQUEDA must be present, since switching on null throws. Any type not listed, such
        // as USB_PATCH_SEARCH, lists USB printers directly.
        switch(tipoBusqueda) {
            case "MULTICAST_BROADCAST":
                if(parametros.get("IPADDRESS")!=null){

                    Map<String, String> buscarRed = search.buscarRed(parametros.get("IPADDRESS"));
                    jsonResponse = gson.toJson(buscarRed);

                }else{
                    // The message is a plain string, so the caller gets it as one JSON string
                    // value, not as an object.
                    String text="{'mensaje':'parametros incompletos {1,MULTICAST_BROADCAST,0.0.0.0}'}";
                    jsonResponse = gson.toJson(text);
                }
                break;

            case "LOCAL_BROADCAST":
                // Local broadcast needs no address, so IPADDRESS is not checked.
                Map<String, String> buscarLocal = search.buscarRedLocal();
                jsonResponse = gson.toJson(buscarLocal);
                break;

            case "USB_DRIVER_SEARCH":
                Map<String, String> buscarZebra = search.buscarZebraUsb();
                jsonResponse = gson.toJson(buscarZebra);
                break;

            default:
                Map<String, String> buscarUsb = search.buscarUsb();
                jsonResponse = gson.toJson(buscarUsb);
                break;
        }
        return jsonResponse;
    }

    public String ImprimirData(Map<String, String> parametros){
        tipoBusqueda = parametros.get("TIPOBUSQUEDA");
        switch(tipoBusqueda) {
            case "MULTICAST_BROADCAST":
                if(parametros.get("IPADDRESS")!=null){

                    // Network prints pass the port as text. A missing PORTNUMB makes the port
                    // parse fail, which comes back as response "-1" with "Connection Error!".
                    Map<String, String> sendNetwork = send.sendZplToPrint(tipoBusqueda,parametros.get("ZPL"),parametros.get("IPADDRESS"),parametros.get("PORTNUMB"),"","");
                    jsonResponse = gson.toJson(sendNetwork);

                }else{
                    String text="{'mensaje':'parametros incompletos {1,MULTICAST_BROADCAST,0.0.0.0}'}";
                    jsonResponse = gson.toJson(text);
                }
                break;

            case "LOCAL_BROADCAST":

                // Unlike the multicast case, IPADDRESS is not checked here, and a missing value is
                // passed on as null.
                Map<String, String> sendLocal = send.sendZplToPrint(tipoBusqueda,parametros.get("ZPL"),parametros.get("IPADDRESS"),parametros.get("PORTNUMB"),"","");
                jsonResponse = gson.toJson(sendLocal);
                break;

            case "USB_DRIVER_SEARCH":

                // Driver printing uses only the printer name from IMPRESORA.
                Map<String, String> sendDriver = send.sendZplToPrint(tipoBusqueda,parametros.get("ZPL"),"","",parametros.get("IMPRESORA"),"");
                jsonResponse = gson.toJson(sendDriver);
                break;

            default:

                // Every other type, USB_PATCH_SEARCH included, writes to the USB path given in
                // RUTA.
                Map<String, String> sendUsb = send.sendZplToPrint(tipoBusqueda,parametros.get("ZPL"),"","","",parametros.get("RUTA"));
                jsonResponse = gson.toJson(sendUsb);
                break;
        }

        return jsonResponse;
    }

    public Map<String, String> jsonToArray(String data){
        try{
            // Any parse failure, including text that is not a JSON object, is swallowed and gives
            // null, which InicioProceso returns as a null response.
            Map<String, String> dataMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys are upper-cased so that lookups ignore case. Keys that differ only in case
                // overwrite each other, and which one wins follows the key iteration order. Numbers
                // and booleans are kept as their text, and null as a missing value.
                dataMap.put(key.toUpperCase(), jsonObject.optString(key, null));
            }
            return dataMap;
        }catch(Exception e){}
        return null;
    }
    
}
