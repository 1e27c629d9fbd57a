/*
 * Builds an in-memory pack holding a 2x2 PNG and a text entry, then loads it as a PageRequest.
 * Resolving the image entry must give one image at the shadow's 4x3 size, cached for later calls.
 * PageCache makes path images at each requested size, and imageFor gives the file's own size.
 * getSize counts entries plus the image made so far.
 */
package neat.system.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neat.codec.ResourceStream;
import neat.system.graphics.GraphicsSurface;
import neat.system.graphics.renderer.AnimShadow;
import neat.system.graphics.renderer.RenderTarget;

class PageRequestTest
{
    private final ResourceStream ball = ResourceStream.of("ball.png");
    private final AnimShadow shadow = new AnimShadow();
    /**
     * Set by page() to the packed byte count, for the size check.
     */
    private int packSize;

    /** A loaded page holding a 2x2 PNG and a text entry. */
    private PageRequest page() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(pack);
        zip.putNextEntry(new ZipEntry("ball.png"));
        zip.write(png.toByteArray());
        zip.putNextEntry(new ZipEntry("notes.txt"));
        zip.write("text".getBytes());
        zip.close();
        packSize = pack.size();
        // load must succeed before any entry can be resolved.
        PageRequest page = PageRequest.obtain(ResourceStream.of("card.pak"), DataEntry.copyOf(pack.toByteArray(), 0, pack.size()));
        assertTrue(page.load());
        // Resolved images take this 4x3 size, not the PNG's own 2x2.
        shadow.width = 4;
        shadow.height = 3;
        return page;
    }

    @Test
    void entryResolvesToOneImage() throws Exception
    {
        PageRequest page = page();
        PageSource source = new PageCache();

        RenderTarget image = page.resolve(source, shadow, ball);
        assertEquals(4, ((GraphicsSurface) image).image.getWidth());
        // A second resolve returns the same instance, so the image is made once.
        assertSame(image, page.resolve(source, shadow, ball));
    }

    @Test
    void pageImagesAreMadeAtEachRequestedSize(@TempDir Path dir) throws Exception
    {
        File file = dir.resolve("ball.png").toFile();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        PageCache cache = new PageCache();
        ResourceStream path = ResourceStream.of(file.getPath());

        // Each call with a new size yields an image of that width. imageFor keeps the file's 2 px
        // width.
        assertEquals(4, ((GraphicsSurface) cache.imageOfPath(path, 4, 3)).image.getWidth());
        assertEquals(6, ((GraphicsSurface) cache.imageOfPath(path, 6, 5)).image.getWidth());
        assertEquals(2, ((GraphicsSurface) cache.imageFor(path)).image.getWidth());
    }

    @Test
    void sizeCountsEntriesNotYetImages() throws Exception
    {
        PageRequest page = page();
        // Resolving first ensures the 4x3 image exists when the size is taken. 4*3*4 is four bytes
        // per pixel, 2*9 is two bytes per character of the nine-character notes.txt, 2*8 matches
        // one eight-character name, and 4 is the text body.
        page.resolve(new PageCache(), shadow, ball);

        // the pack, the 4x3 image and the text entry, each with its name
        assertEquals(packSize + 2 * 8 + 4 * 3 * 4 + 2 * 9 + 4, page.getSize());
    }
}
