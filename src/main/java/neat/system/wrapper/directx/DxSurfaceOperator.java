/*
 * Drawing contract with target selection, single-pixel set and get, rectangle fill and a copy from
 * a DxSurface with separate destination and source rectangles; DxSprite and DxSurface implement it
 * natively.
 */
package neat.system.wrapper.directx;

public interface DxSurfaceOperator {
    public void surfaceSetTarget(DxSurfaceOperator target);

    public void surfaceSetPixel(int x, int y, DxColor color);

    public void surfaceGetPixel(int x, int y, DxColor color);

    public void surfaceFill(float x, float y, float width, float height, DxColor color);

    public void surfaceCopy(float x, float y, float width, float height, DxSurface source, float sourceX, float sourceY, float sourceWidth, float sourceHeight);
}
