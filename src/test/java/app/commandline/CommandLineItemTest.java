/*
 * Checks how CommandLineItem.configure maps a type name and a table of upper-case property names
 * onto its typed fields. Each case builds the table from alternating key and value strings,
 * configures a new item on a new handler and reads the fields directly. Properties left out fall
 * back to defaults, and a null or unrecognised type leaves the item at TYPE_NONE.
 */
package app.commandline;

import static org.junit.jupiter.api.Assertions.*;

import app.scene.SceneHandler;
import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import org.junit.jupiter.api.Test;

class CommandLineItemTest {
    static ResourceStream rs(String text) {
        return ResourceStream.fromString(text);
    }

    static CommandLineItem configure(String type, String[] properties) {
        PooledHashtable table = PooledHashtable.obtain();
        // properties holds key, value pairs, so its length must be even.
        for (int i = 0; i < properties.length; i += 2)
            table.put(rs(properties[i]), rs(properties[i + 1]));
        CommandLineItem item = CommandLineItem.obtain(SceneHandler.obtain());
        item.configure(type == null ? null : rs(type), table);
        return item;
    }

    @Test
    void typesAndPropertiesMapToFieldsWithDefaults() {
        CommandLineItem slider = configure("VALUE", new String[] { "VARIABLE", "vol", "MAX", "10", "IS_LOOPED", "TRUE" });
        assertEquals(CommandLineItem.TYPE_VALUE, slider.type);
        assertEquals("vol", slider.sliderVariable.toString());
        // MIN was not given, so the slider starts at 0 with step 1, and IS_LOOPED TRUE turns on
        // wrapping.
        assertEquals(0, slider.sliderMin);
        assertEquals(10, slider.sliderMax);
        assertEquals(1, slider.sliderStep);
        assertTrue(slider.sliderWrap);
        CommandLineItem check = configure("CHECKBOX", new String[] { "VARIABLE", "snd", "TRUE", "On", "FALSE", "Off" });
        // For a checkbox the TRUE and FALSE keys carry the label text for each state rather than
        // flags.
        assertEquals("snd", check.checkVariable.toString());
        assertEquals("On", check.checkedText.toString());
        assertEquals("Off", check.uncheckedText.toString());
        CommandLineItem select = configure("SELECT", new String[] { "VARIABLE", "v", "VALUE", "x" });
        assertEquals("v", select.scriptVariable.toString());
        assertEquals("x", select.scriptValue.toString());
        assertEquals("r", configure("RADIO", new String[] { "VARIABLE", "r" }).choiceVariable.toString());
        assertEquals("t", configure("VARIABLE", new String[] { "VARIABLE", "t" }).valueVariable.toString());
    }

    @Test
    void inputWithoutFlagsAllowsNothingButKeepsRoomForText() {
        CommandLineItem input = configure("INPUT", new String[] { "VARIABLE", "name", "ARE_DIGITS", "TRUE", "ENTER_VARIABLE", "ok" });
        assertEquals(CommandLineItem.TYPE_INPUT, input.type);
        // Only ARE_DIGITS was set, so lower case stays off and the item starts unfocused.
        // maxLength keeps a positive default, maxLines is -1, and ENTER_VARIABLE names the
        // variable set on submit.
        assertTrue(input.allowDigits);
        assertFalse(input.allowLowerCase);
        assertFalse(input.focused);
        assertTrue(input.maxLength > 0);
        assertEquals(-1, input.maxLines);
        assertEquals("ok", input.submitVariable.toString());
    }

    @Test
    void missingOrUnknownTypeIsNone() {
        assertEquals(CommandLineItem.TYPE_NONE, configure(null, new String[0]).type);
        assertEquals(CommandLineItem.TYPE_NONE, configure("BOGUS", new String[0]).type);
    }
}
