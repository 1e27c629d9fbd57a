/*
 * Abstracts the hosting environment: it gives code and document base URLs, lets a stream be
 * attached for a URL and fetched back, and reports whether it is active.
 */
package neat.system.audio;

import java.net.URL;

import neat.codec.ResourceStream;

public abstract interface AppletHost
{
  public abstract URL getCodeBase();

  public abstract URL getDocumentBase();

  public abstract void attachStream(URL url, ResourceStream stream);

  public abstract ResourceStream getStream();

  public abstract boolean isActive();
}
