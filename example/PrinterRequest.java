/**
 * Passes its first argument, a JSON request, to the library and prints the reply.
 */
public class PrinterRequest {

    public static void main(String[] args) {
        System.out.println(new talraRo.optionPrinter().InicioProceso(args[0]));
    }
}
