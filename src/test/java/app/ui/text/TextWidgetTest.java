/*
 * Lays out marked-up text with a TextWidget on a 320x240 scene and checks the measured bounds
 * against a fixed bitmap font. The anonymous SceneHost adds every sprite it hands out to sprites,
 * so tests can look at the newest glyph or raster sprite. The Host stub answers only the renderer
 * lookup. Its renderer lives in a one-element array, because the renderer needs the stub in its
 * own constructor. The font comes from the /font.txt resource, and its sizes give every expected
 * width and height below.
 */
package app.ui.text;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Vector;

import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.dump.NodeLoader;
import neat.system.Host;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.graphics.renderer.Sprite;
import org.junit.jupiter.api.Test;

class TextWidgetTest {
    final Vector sprites = new Vector();
    /**
     * delete does nothing so that the shared host outlives each widget, and obtainSprite records
     * every sprite it returns.
     */
    final SceneHost host = new SceneHost() {
        public void delete() {
        }

        public Sprite obtainSprite() {
            Sprite sprite = super.obtainSprite();
            sprites.add(sprite);
            return sprite;
        }
    };
    final SpriteSheet font;

    TextWidgetTest() throws Exception {
        SceneFactory factory = new SceneFactory(new Surface(320, 240));
        Scene scene = Scene.create(null, factory);
        scene.setCamera(Camera.obtain(320, 240));
        final Renderer[] renderer = new Renderer[1];
        Host engine = new Host() {
            public Object getSystem(int id) {
                return null;
            }

            public void post(Object event) {
            }

            public Host getService(Object key) {
                return key == Renderer.KEY ? renderer[0] : null;
            }
        };
        renderer[0] = new Renderer(engine, scene, factory);
        // reuse is called before attachHost, and the host then looks up the renderer through the
        // stub engine.
        host.reuse();
        host.attachHost(engine);
        InputStream in = getClass().getResourceAsStream("/font.txt");
        NodeLoader loader = NodeLoader.obtain();
        font = (SpriteSheet) loader.load(null, ResourceStream.fromString(new String(in.readAllBytes(), "UTF-8")), ResourceStream.fromString("font.txt"));
        loader.delete();
        in.close();
    }

    // The font: glyphs 5 wide and 12 high with an advance of 6, space 4, line height 12, line spacing 2.
    TextWidget lay(String markup, int clipWidth, boolean wordWrap) {
        // Each call makes a widget on the shared host that clips to clipWidth by 100, sets word
        // wrap, shows itself and only then takes the text.
        TextWidget text = TextWidget.obtain();
        text.attachTo(host, font);
        text.setClip(host, 0, 0, clipWidth, 100);
        text.setWordWrap(host, wordWrap);
        text.show(host);
        text.setText(host, ResourceStream.fromString(markup));
        return text;
    }

    static String bounds(TextWidget text) {
        Rect r = text.getTextBounds();
        return r.getX() + "," + r.getY() + " " + r.getWidth() + "x" + r.getHeight();
    }

    static ResourceStream rs(String s) {
        return ResourceStream.fromString(s);
    }

    @Test
    void marksUpWrapsAtTheClipWidthAndMeasures() {
        TextWidget text = lay("abc def ghi", 30, true);
        // Each line holds one word of three glyphs, 6 + 6 + 5 = 17 wide. Three lines are 3 x 12 +
        // 2 x 2 = 40 high.
        assertEquals("0,0 17x40", bounds(text));
        TextBuilder line = TextBuilder.obtain();
        // wrapText returns the width of the first line and puts its text, with the trailing space,
        // into the builder.
        assertEquals(17, text.wrapText(rs("abc def ghi"), line));
        assertEquals("abc ", line.build().toString());
        // The width is a 6, plus the space 4, plus b 5, which makes 15.
        assertEquals(15, text.measureWidth(rs("a b")));
        // Tags add no width. The result, 11, is the width of two glyphs.
        assertEquals(11, text.measureWidth(rs("{=}a{!b}")));

        // {n} starts a new line, so the text is two lines of 11 wide and 12 + 2 + 12 = 26 high.
        assertEquals("0,0 11x26", bounds(lay("ab{n}cd", 60, true)));
        // Centring puts x at (60 - 11) / 2 = 24.5, which gives 25.
        assertEquals("25,0 11x12", bounds(lay("{=}ab", 60, true)));
        // Right alignment puts x at 60 - 11 = 49. In the next case the later {<} wins and x goes
        // back to 0.
        assertEquals("49,0 11x12", bounds(lay("{>}ab", 60, true)));
        assertEquals("0,0 11x12", bounds(lay("{>}{<}ab", 60, true)));
        assertEquals("10,0 11x12", bounds(lay("{x10}ab", 60, true)));
        text.detach(host);
    }

    @Test
    void scaleTagLaysOutAgainAndGrowsExactMultiplesByOne() {
        // {z200} sets a scale of 2.0 and lays the text out again.
        TextWidget text = lay("{z200}ab", 60, true);
        assertEquals(2.0f, text.getScaleX());
        // 11 x 2 = 22 becomes 23, and 12 x 2 = 24 becomes 25, so each scaled size is one larger
        // than the exact multiple.
        assertEquals("0,0 23x25", bounds(text));
        // measureWidth gives the plain scaled width, 22, without that extra unit.
        assertEquals(22, text.measureWidth(rs("ab")));
    }

    @Test
    void breaksInsideWordsOnlyForTheFirstWordOrWithoutWordWrap() {
        // Five glyphs, 4 x 6 + 5 = 29, fit in 30 and a sixth would not. Twelve glyphs therefore
        // split into lines of 5, 5 and 2, which are 40 high.
        assertEquals("0,0 29x40", bounds(lay("abcdefghijkl", 30, true)));
        // With word wrap, "abc " fills the first line and "defgh", 29 wide, fits whole on the
        // second.
        assertEquals("0,0 29x26", bounds(lay("abc defgh", 30, true)));
        // Without word wrap the first line takes "abc d", 18 + 4 + 5 = 27, because adding e would
        // reach 33. The rest goes on the next line.
        assertEquals("0,0 27x26", bounds(lay("abc defgh", 30, false)));
    }

    @Test
    void clearingTheShadowTurnsItOffOnTheGlyphsAndTheRaster() {
        TextWidget text = lay("ab", 60, true);
        text.setShadowColor(host, 0x202020);
        // The newest sprite is a glyph of the laid-out text.
        Sprite glyph = (Sprite) sprites.lastElement();
        assertEquals(0x202020, glyph.getShadowColor());
        text.clearShadow(host);
        assertEquals(0, glyph.getShadowColor());

        text.setShadowColor(host, 0x202020);
        // Rasterizing obtains a new sprite, which takes the shadow colour already set.
        text.setRasterized(host, true);
        Sprite raster = (Sprite) sprites.lastElement();
        assertEquals(0x202020, raster.getShadowColor());
        text.clearShadow(host);
        assertEquals(0, raster.getShadowColor());
    }

    @Test
    void unclosedBraceIsRefused() {
        // A brace with no closing brace throws in setText, and also in measureWidth.
        assertThrows(RuntimeException.class, () -> lay("ab{c", 60, true));
        assertThrows(RuntimeException.class, () -> lay("", 60, true).measureWidth(rs("a{")));
    }
}
