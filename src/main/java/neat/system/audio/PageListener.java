package neat.system.audio;

/**
* A listener of a page source.
*/
public interface PageListener
{
}
