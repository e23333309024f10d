/*
 * Sets up the game's key bindings once per GameContext and converts raw key codes into the game's
 * own codes. getInstance creates the mapper lazily and stores it on the context. The constructor
 * then registers fixed key-to-action bindings with GameRoot, enables five more bindings through
 * setKeyBindings and sets the game view's sensitivity to 1.0. keyCodeToAction is a static lookup
 * that needs no instance and shares no state with the rest.
 */
package unnamed;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

public final class KeyMapper
{
  /**
   * Binds keys 20 and 26 to action 5 and keys 22, 23 and 27 to action 6, then turns on the
   * directional bindings and sets full sensitivity.
   */
  public KeyMapper()
    {
        GameRoot.getInstance().bindKey(20, 5);
        GameRoot.getInstance().bindKey(26, 5);
        GameRoot.getInstance().bindKey(22, 6);
        GameRoot.getInstance().bindKey(23, 6);
        GameRoot.getInstance().bindKey(27, 6);
        // Key 121 is also bound to action 5, alongside keys 20 and 26.
        GameRoot.getInstance().bindKey(121, 5);

        // Binds keys 125, 126, 127, 128 and 129 to actions 1, 2, 3, 4 and 5 respectively.
        setKeyBindings(true);
        setSensitivity((short) 128);
    }
    
    /**
     * Pure switch lookup with no side effects. Inputs 48 to 57 map to 7 to 16, 65 to 90 map to 55
     * to 80, and 97 to 122 map to 29 to 54; the others are single entries. Any code not listed,
     * such as 96, returns 0.
     */
    public static int keyCodeToAction(int keyAndroid) {
        switch (keyAndroid) {
            case 8:   return 23;
            // Inputs 9 and 32 both map to 81.
            case 9:
            case 32:  return 81;
            case 13:  return 121;
            case 33:  return 82;
            case 34:  return 83;
            case 35:  return 18;
            case 36:  return 84;
            case 37:  return 85;
            case 38:  return 86;
            case 39:  return 87;
            case 40:  return 88;
            case 41:  return 89;
            case 42:  return 17;
            case 43:  return 90;
            case 44:  return 91;
            case 45:  return 92;
            case 46:  return 93;
            case 47:  return 94;
            case 48:  return 7;
            case 49:  return 8;
            case 50:  return 9;
            case 51:  return 10;
            case 52:  return 11;
            case 53:  return 12;
            case 54:  return 13;
            case 55:  return 14;
            case 56:  return 15;
            case 57:  return 16;
            case 58:  return 95;
            case 59:  return 96;
            case 60:  return 97;
            case 61:  return 98;
            case 62:  return 99;
            case 63:  return 100;
            case 64:  return 101;
            case 65:  return 55;
            case 66:  return 56;
            case 67:  return 57;
            case 68:  return 58;
            case 69:  return 59;
            case 70:  return 60;
            case 71:  return 61;
            case 72:  return 62;
            case 73:  return 63;
            case 74:  return 64;
            case 75:  return 65;
            case 76:  return 66;
            case 77:  return 67;
            case 78:  return 68;
            case 79:  return 69;
            case 80:  return 70;
            case 81:  return 71;
            case 82:  return 72;
            case 83:  return 73;
            case 84:  return 74;
            case 85:  return 75;
            case 86:  return 76;
            case 87:  return 77;
            case 88:  return 78;
            case 89:  return 79;
            case 90:  return 80;
            case 91:  return 102;
            case 92:  return 103;
            case 93:  return 104;
            case 94:  return 105;
            case 95:  return 106;
            case 97:  return 29;
            case 98:  return 30;
            case 99:  return 31;
            case 100: return 32;
            case 101: return 33;
            case 102: return 34;
            case 103: return 35;
            case 104: return 36;
            case 105: return 37;
            case 106: return 38;
            case 107: return 39;
            case 108: return 40;
            case 109: return 41;
            case 110: return 42;
            case 111: return 43;
            case 112: return 44;
            case 113: return 45;
            case 114: return 46;
            case 115: return 47;
            case 116: return 48;
            case 117: return 49;
            case 118: return 50;
            case 119: return 51;
            case 120: return 52;
            case 121: return 53;
            case 122: return 54;
            case 123: return 107;
            case 124: return 108;
            case 125: return 109;
            case 126: return 110;
            default: return 0;
        }
    }

    /**
     * Creates the mapper on the first call and caches it in the GameContext. Later calls return
     * that same object, so the constructor's bindings run only once per context through this path.
     */
    public static KeyMapper getInstance()
    {
        GameContext context = GameContext.getInstance();
        if (context.keyMapper == null)
        {
            context.keyMapper = new KeyMapper();
    }
    return context.keyMapper;
}

    private static void setSensitivity(short sensitivity)
    {
        // Sensitivity is on a 0 to 128 scale, so 128 gives 1.0 and 64 gives 0.5.
        FlAndroidApp.instance.gameView.setSensitivity(sensitivity / 128f);
}

    /**
     * With false, the same five keys are bound to action 0 instead of actions 1 to 5.
     */
    private static void setKeyBindings(boolean enabled)
{
    if (enabled)
    {
        GameRoot.getInstance().bindKey(125, 1);
        GameRoot.getInstance().bindKey(126, 2);
        GameRoot.getInstance().bindKey(128, 4);
        GameRoot.getInstance().bindKey(127, 3);
        GameRoot.getInstance().bindKey(129, 5);
    }
    else
    {
        GameRoot.getInstance().bindKey(125, 0);
        GameRoot.getInstance().bindKey(126, 0);
        GameRoot.getInstance().bindKey(128, 0);
        GameRoot.getInstance().bindKey(127, 0);
        GameRoot.getInstance().bindKey(129, 0);
    }
}
}
