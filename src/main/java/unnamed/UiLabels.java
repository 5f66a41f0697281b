/*
 * Static label tables read by index. Index 0 of softKeyLabels is empty, and labels such as CANCEL,
 * YES and NO appear at more than one index, so lookups must use the index and not the text.
 * uiLabels holds eight navigation display strings.
 */
package unnamed;

public class UiLabels
{
    public static String[] softKeyLabels;
    public static String[] uiLabels;
    
    static {
        UiLabels.softKeyLabels = new String[] { "", "SCREEN", "BACK", "CANCEL", "GO", "HELP", "STOP", "EXIT", "ITEM", "VIEW", "Non-GPS", "PREV", "RETRY", "NAV", "UP", "DOWN", "CHANGE", "NEXT", "YES", "NO", "MARK", "DELETE", "NUM", "ALPHA", "MOVE MAP", "VMAP", "HOME", "OK", "DRIVE", "2D Maps", "3D Maps", "EDIT", "SAVE", "SKIP", "CALL", "SUBMIT", "CLOSE", "ACTION", "", "CONTINUE", "PURCHASE", "AVOID", "ACCEPT", "CANCEL", "OPTION", " ", "MON SUB", "TIME SUB", "UNSUB", "CANCEL", "CONFIRM", "YES", "NO" };
        final String[] directions = new String[] { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
        UiLabels.uiLabels = new String[] { "Dist", "Turn", "Next Street", "Dest", "Dist:", "Time:", "no route info", "loading..." };
    }
}
