package unnamed;

import java.util.StringTokenizer;

/**
 * Form handler that runs the local scripts given as its argument on the window
 * once it is built: "id:key:data" commands (the same ones buttons run),
 * separated by \u00e3, e.g. to pick a card or fill a list.
 */
public class WindowHandler implements CommandHandler {
    public void handle(FormWindow window, String arg) {
        StringTokenizer st = new StringTokenizer(arg, "\u00e3");
        while (st.hasMoreTokens()) {
            window.applyIdCommand(st.nextToken());
        }
    }
}
