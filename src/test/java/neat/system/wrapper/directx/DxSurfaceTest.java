/*
 * Checks DxSurface's transparency colour setting, and that a DxSprite's transparency calls reach a
 * DxSurface only once it is attached with tempSetSurface.
 */
package neat.system.wrapper.directx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DxSurfaceTest
{
    @Test
    void transparencyColourIsKeptAndMinusOneClearsIt()
    {
        DxSurface surface = DxSurface.newDxSurface();

        surface.tempSetTransparencyColor(0xff00ff);
        assertTrue(surface.isTransparentColor());

        // Minus one clears the colour rather than setting one.
        surface.tempSetTransparencyColor(-1);
        assertFalse(surface.isTransparentColor());
        surface.delete();
    }

    @Test
    void spriteReachesItsSurfaceOnlyAfterTempSetSurface()
    {
        DxSprite sprite = DxSprite.newDxSprite();
        DxSurface surface = DxSurface.newDxSurface();
        surface.tempSetTransparencyColor(-1);

        sprite.tempSetTransparencyColor(0);
        // The sprite has no surface yet, so setting its colour leaves this surface untouched.
        assertFalse(surface.isTransparentColor());

        sprite.tempSetSurface(surface);
        sprite.tempSetTransparency(0, 0.5f, 0.25f);
        assertTrue(surface.isTransparentColor());
        assertTrue(surface.isTransparency());
        // Of the three arguments to tempSetTransparency, only the second one, 0.5, is checked as
        // the source value.
        assertEquals(0.5f, surface.getTransparentSourceValue());
        sprite.delete();
        surface.delete();
    }
}
