/*
 * Makes sure four USB adapter DLLs exist in both Windows system folders, SysWOW64 and System32,
 * and copies any that are missing from the folder that holds this program's jar. initValidacion is
 * the entry point, and optionPrinter calls it before each request. Only a failure to load native
 * code is caught there, while copy errors are printed and skipped one file at a time.
 */
package talraRo;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class configPrint {

    public configPrint() {
    }

    public void initValidacion(){
        try {
            // The architecture is read and lower-cased before the DLL check, and all four DLLs are
            // handled whatever its value.
            String arch = System.getProperty("os.arch").toLowerCase();
            validar_dlls(arch);
        }catch (UnsatisfiedLinkError e) {
            System.err.println("Error al cargar los DLL: " + e.getMessage());
        }
    }

    /** Copia las dll necesarias para la comunicacion por usb a SysWOW64 y System32 si no existen
     */
    public void validar_dlls(String arquitectura){

        String[] dlls = {"zDriverAdapter64.dll", "ZebraNativeUsbAdapter_64.dll","zDriverAdapter.dll","ZebraNativeUsbAdapter_32.dll"};

        for (int i = 0; i < dlls.length; i++) {
            String syswow64Path = "C:\\Windows\\SysWOW64\\" + dlls[i];
            File dllSyswow64 = new File(syswow64Path);
            if (!dllSyswow64.exists()) {
                //formato: String nombreDll,Path destinoPath
                copyDll(dlls[i], Paths.get(syswow64Path));
            }
        }

        for (int i = 0; i < dlls.length; i++) {
            String system32Path = "C:\\Windows\\System32\\" + dlls[i];
            File dllSystem32 = new File(system32Path);
            if (!dllSystem32.exists()) {
                //formato: String nombreDll,Path destinoPath
                copyDll(dlls[i], Paths.get(system32Path));
            }
        }

    }

    public void copyDll(String nombreDll,Path destinoPath){
        try{
            URL jarUrl = configPrint.class.getProtectionDomain().getCodeSource().getLocation();
            String jarPath = new File(jarUrl.toURI()).getAbsolutePath();
            String jarDir = new File(jarPath).getParent();
            // The source is the folder holding the jar or class directory this class was loaded
            // from, joined with a Windows separator. A missing source or a write-protected system
            // folder ends in an exception that is printed and ignored, so the next DLL is still
            // tried.
            Path origenPath = Paths.get(jarDir + "\\" + nombreDll);
            Files.copy(origenPath, destinoPath, StandardCopyOption.REPLACE_EXISTING);
        }catch(Exception e){ System.out.println(e.toString()); }
    }


}
