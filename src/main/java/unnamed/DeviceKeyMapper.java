package unnamed;

public final class DeviceKeyMapper {
  public static boolean enabled = false;
  public static String deviceName;

  /**
   * Uppercases lowercase letter keys. For keyboard type 1 the letter keys are
   * additionally mapped to phone keys on known devices.
   *
   * @param keyCode The key code of the button that has been pressed.
   * @param type    The keyboard type; 1 enables the device key mapping.
   * @return The altered (or not altered) code of the given key.
   */
  public static synchronized char toKeyChar(int keyCode, int type) {
    // Example: 'q' with type 0 returns 'Q'. Non-letter keys pass through unchanged.
    if (keyCode >= 'a' && keyCode <= 'z' && type != 1) {
      keyCode = (char) (keyCode + 'A' - 'a');
    } else if (type == 1) {
      if (keyCode >= 'a' && keyCode <= 'z') {
        keyCode = (char) (keyCode + 'A' - 'a');  //Uppercase the keycode
      }
      // Example: 'y' with type 1 on a matching device becomes 'Y' and then '3'.
      int code = mapNokiaKey(keyCode);
      if(code != -1)
        return (char) code;
    }
    return (char) keyCode;
  }

  /** Maps letter keys to phone keys on known devices; returns -1 when there is no mapping. */
  private static int mapNokiaKey(int key) {
    // deviceName must be set before any type 1 call, or toLowerCase throws NullPointerException.
    // Case-insensitive prefix match, so model suffixes still match.
    if (deviceName.toLowerCase().startsWith("Cingular_Nokia_E62".toLowerCase())) {
      switch (key) {
        case 'Y':
          return '3';
        case 'U':
          return '*';
        case 'N':
          return '9';
        case 'M':
          return '0';
        case 'R':
          return '1';
        case 'T':
          return '2';
        case 'F':
          return '4';
        case 'G':
          return '5';
        case 'H':
          return '6';
        case 'J':
          return '#';
        case 'V':
          return '7';
        case 'B':
          return '8';
      }
    }

    return -1;
  }

}
