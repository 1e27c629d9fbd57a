/*
 * KeyEventData fills the public fields of a pooled key event from either an AWT KeyEvent or a
 * DirectX input event, and the pooled subclasses call one of the two read methods right after
 * taking an instance from their pool. readKeyEvent copies the AWT values and then replaces the key
 * code for some punctuation characters. readDxEvent goes the other way and derives the character
 * from the key code, using the same custom codes. As a result, '@' read from AWT yields code
 * 305397760, and a DirectX event carrying that code yields '@' again. Every field is overwritten
 * on each read, so no data survives from an instance's earlier use.
 */
package neat.system.audio;

import java.awt.event.KeyEvent;

import neat.system.wrapper.directx.DxInputEvent;

/**
 * Augmented keyboard input event state.
 *
 * @see neat.system.audio.PooledKeyEvent
 * @see neat.system.audio.PooledDxKeyEvent
 */
public class KeyEventData
    extends neat.system.pool.PoolableEvent
{

    /**
     * Timestamp of the input event, in milliseconds since January 1, 1970.
     * Zero for DirectX events.
     */
    public long timestamp;

    /**
     * Bit mask of modifier keys.
     */
    public int modifiers;

    /**
     * The integer keyCode representing the keyboard key that was
     * pressed or released.
     */
    public int keyCode;

    /**
     * The character that was input. For DirectX events it is derived
     * from the key code, or left blank if the key code has no character.
     */
    public char keyChar;

    /**
     * Read data from the specified AWT key event.
     */
    protected void readKeyEvent(KeyEvent event)
    {
        // AWT gives milliseconds since the epoch, which matches the DirectX path's convention that
        // zero means no timestamp.
        timestamp = event.getWhen();
        // This is the legacy modifier mask, so it uses the same bit layout as the value
        // DxInputEvent.getModifiers supplies on the other path.
        modifiers = event.getModifiers();
        // This is only the initial value; the character chain below may replace it, so keyCode can
        // end up different from event.getKeyCode().
        keyCode = event.getKeyCode();
        // For keys with no character, AWT reports KeyEvent.CHAR_UNDEFINED, which matches none of
        // the branches below and leaves the AWT key code in place.
        keyChar = event.getKeyChar();

        // Use custom key codes (0x12340000 and up) for chars not covered
        // by the key codes in java.awt.event.KeyEvent

        if(keyChar == '@')
            keyCode = 305397760;
        else
        if(keyChar == '_')
            keyCode = 305397761;
        else
        if(keyChar == '.')
            keyCode = KeyEvent.VK_PERIOD;
        else
        if(keyChar == ',')
            keyCode = KeyEvent.VK_COMMA;
        else
        if(keyChar == ';')
            keyCode = KeyEvent.VK_SEMICOLON;
        else
        if(keyChar == ':')
            keyCode = 305397762;
        else
        if(keyChar == '?')
            keyCode = 305397763;
        else
        if(keyChar == '!')
            keyCode = 305397764;
        else
        if(keyChar == '-')
            keyCode = KeyEvent.VK_SUBTRACT;
        else
        if(keyChar == '+')
            keyCode = KeyEvent.VK_ADD;
        else
        if(keyChar == '*')
            keyCode = KeyEvent.VK_MULTIPLY;
        else
        if(keyChar == '/')
            keyCode = KeyEvent.VK_SLASH;
        else
        if(keyChar == '\\')
            keyCode = KeyEvent.VK_BACK_SLASH;
        else
        if(keyChar == '&')
            keyCode = 305397765;
        else
        if(keyChar == '%')
            keyCode = 305397766;
        else
        if(keyChar == '~')
            keyCode = 305397767;
        else
        if(keyChar == '=')
            keyCode = KeyEvent.VK_EQUALS;
        else
        if(keyChar == '(')
            keyCode = KeyEvent.VK_OPEN_BRACKET;
        else
        if(keyChar == ')')
            keyCode = KeyEvent.VK_CLOSE_BRACKET;
        else
        if(keyChar == '#')
            keyCode = 305397768;
        else
        if(keyChar == '^')
            keyCode = 305397769;
    }

    /**
     * Read data from the specified DirectX key event.
     */
    protected void readDxEvent(DxInputEvent event)
    {
        // DirectX events carry no time here, so zero marks the timestamp as unavailable.
        timestamp = 0;
        modifiers = event.getModifiers();
        keyCode = event.getKeyCode();
        // The character is cleared before the switch so that any key code without a case leaves
        // keyChar at 0, rather than keeping a character from the pooled instance's previous event.
        keyChar = 0;

        // The case list mirrors readKeyEvent: each custom 0x1234xxxx code and each AWT code chosen
        // there maps back to its character.
        switch(keyCode)
        {
        // The top-row digit and the numpad digit both give the same character; for example,
        // VK_NUMPAD9 and VK_9 both yield '9'.
        case KeyEvent.VK_9:
        case KeyEvent.VK_NUMPAD9:
            keyChar = '9';
            break;
        case KeyEvent.VK_8:
        case KeyEvent.VK_NUMPAD8:
            keyChar = '8';
            break;
        case KeyEvent.VK_7:
        case KeyEvent.VK_NUMPAD7:
            keyChar = '7';
            break;
        case KeyEvent.VK_6:
        case KeyEvent.VK_NUMPAD6:
            keyChar = '6';
            break;
        case KeyEvent.VK_5:
        case KeyEvent.VK_NUMPAD5:
            keyChar = '5';
            break;
        case KeyEvent.VK_4:
        case KeyEvent.VK_NUMPAD4:
            keyChar = '4';
            break;
        case KeyEvent.VK_3:
        case KeyEvent.VK_NUMPAD3:
            keyChar = '3';
            break;
        case KeyEvent.VK_2:
        case KeyEvent.VK_NUMPAD2:
            keyChar = '2';
            break;
        case KeyEvent.VK_1:
        case KeyEvent.VK_NUMPAD1:
            keyChar = '1';
            break;
        case KeyEvent.VK_0:
        case KeyEvent.VK_NUMPAD0:
            keyChar = '0';
            break;
        // Only VK_SUBTRACT is mapped, since readKeyEvent turns '-' into VK_SUBTRACT; VK_MINUS has
        // no case and so gives keyChar 0.
        case KeyEvent.VK_SUBTRACT:
            keyChar = '-';
            break;
        case KeyEvent.VK_ADD:
            keyChar = '+';
            break;
        case KeyEvent.VK_MULTIPLY:
            keyChar = '*';
            break;
        // VK_DIVIDE and VK_SLASH both give '/', but readKeyEvent produces only VK_SLASH for '/'.
        case KeyEvent.VK_SLASH:
        case KeyEvent.VK_DIVIDE:
            keyChar = '/';
            break;
        case KeyEvent.VK_SPACE:
            keyChar = ' ';
            break;
        // Letters always map to upper case because the modifier mask is not consulted; with Shift
        // held or not, VK_A gives 'A'.
        case KeyEvent.VK_A:
            keyChar = 'A';
            break;
        case KeyEvent.VK_B:
            keyChar = 'B';
            break;
        case KeyEvent.VK_C:
            keyChar = 'C';
            break;
        case KeyEvent.VK_D:
            keyChar = 'D';
            break;
        case KeyEvent.VK_E:
            keyChar = 'E';
            break;
        case KeyEvent.VK_F:
            keyChar = 'F';
            break;
        case KeyEvent.VK_G:
            keyChar = 'G';
            break;
        case KeyEvent.VK_H:
            keyChar = 'H';
            break;
        case KeyEvent.VK_I:
            keyChar = 'I';
            break;
        case KeyEvent.VK_J:
            keyChar = 'J';
            break;
        case KeyEvent.VK_K:
            keyChar = 'K';
            break;
        case KeyEvent.VK_L:
            keyChar = 'L';
            break;
        case KeyEvent.VK_M:
            keyChar = 'M';
            break;
        case KeyEvent.VK_N:
            keyChar = 'N';
            break;
        case KeyEvent.VK_O:
            keyChar = 'O';
            break;
        case KeyEvent.VK_P:
            keyChar = 'P';
            break;
        case KeyEvent.VK_Q:
            keyChar = 'Q';
            break;
        case KeyEvent.VK_R:
            keyChar = 'R';
            break;
        case KeyEvent.VK_S:
            keyChar = 'S';
            break;
        case KeyEvent.VK_T:
            keyChar = 'T';
            break;
        case KeyEvent.VK_U:
            keyChar = 'U';
            break;
        case KeyEvent.VK_V:
            keyChar = 'V';
            break;
        case KeyEvent.VK_W:
            keyChar = 'W';
            break;
        case KeyEvent.VK_X:
            keyChar = 'X';
            break;
        case KeyEvent.VK_Y:
            keyChar = 'Y';
            break;
        case KeyEvent.VK_Z:
            keyChar = 'Z';
            break;
        // This custom code is the one readKeyEvent assigns to '@', and the cases below use the
        // rest of its 0x1234xxxx range.
        case 305397760:
            keyChar = '@';
            break;
        case 305397761:
            keyChar = '_';
            break;
        // The numpad decimal key shares '.' with the main period key, in the same way the numpad
        // digits share the row digits.
        case KeyEvent.VK_PERIOD:
        case KeyEvent.VK_DECIMAL:
            keyChar = '.';
            break;
        case KeyEvent.VK_COMMA:
            keyChar = ',';
            break;
        case KeyEvent.VK_SEMICOLON:
            keyChar = ';';
            break;
        case 305397762:
            keyChar = ':';
            break;
        case 305397763:
            keyChar = '?';
            break;
        case 305397764:
            keyChar = '!';
            break;
        case 305397765:
            keyChar = '&';
            break;
        case 305397766:
            keyChar = '%';
            break;
        case 305397767:
            keyChar = '~';
            break;
        case KeyEvent.VK_EQUALS:
            keyChar = '=';
            break;
        // This follows readKeyEvent's choice of mapping '(' and ')' to the bracket key codes, so
        // the pairs round-trip.
        case KeyEvent.VK_OPEN_BRACKET:
            keyChar = '(';
            break;
        case KeyEvent.VK_CLOSE_BRACKET:
            keyChar = ')';
            break;
        case 305397768:
            keyChar = '#';
            break;
        case 305397769:
            keyChar = '^';
            break;
        case KeyEvent.VK_BACK_SLASH:
            keyChar = '\\';
            break;
        // Tab is the only control character produced apart from space; other keys such as Enter
        // have no case and give 0.
        case KeyEvent.VK_TAB:
            keyChar = '\t';
            break;
        }
    }
}
