/*
 * Hosts a scene runtime on a service host. Scene bookkeeping is passed on to a Core, while
 * sprites, named layers and canvases are built from decoded nodes through the Renderer service,
 * cached in pooled tables and freed again by clearNodes and recycle. Every renderer call goes
 * through getRenderer, so attachHost must run before any layer, canvas or sprite method, and
 * recycle must run while the host is still attached because it calls clearNodes before dropping
 * the host. The class also runs a binary-search move test, a lazily started request queue, a
 * countdown timer persisted through renderer settings, an error-report sender and a static block
 * that fixes every feature flag for one build variant. The pooled lifecycle is reuse to allocate
 * the tables, then use, then recycle to release them.
 */
package app.ui.text;

import app.ui.core.Core;
import app.ui.core.Listener;
import app.core.Scene;
import app.ui.core.SceneClient;
import app.ui.core.ref.Attachable;
import app.ui.text.model.CanvasNode;
import app.ui.text.model.ObjectNode;
import app.ui.text.model.SpriteNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Vector;

import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import neat.codec.PooledTask;
import neat.codec.Primitives;
import neat.codec.ReferenceTracker;
import neat.codec.TextBuilder;
import neat.codec.node.Dump;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.geom.HitPath;
import neat.system.Host;
import neat.system.Poolable;
import neat.system.audio.InputSource;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Sprite;

/**
 * Implements Poolable: reuse allocates the Core, hash tables, tracker and hit path, and recycle
 * releases them. Subclasses supply delete and may override the empty onEvent and onStart hooks and
 * isRasterizationDisabled.
 */
public abstract class SceneHost implements Poolable {
  /**
   * The single attached service host. It is null before attachHost and after detachHost or
   * recycle, and every accessor that needs it throws while it is null.
   */
  private Host host = null;
  
  /**
   * Obtained in reuse and deleted in recycle. All scene methods below forward to it, so calling
   * them outside that window dereferences null.
   */
  private Core core = null;
  
  /**
   * Set together with serverTime through setOnline. isLicenseValid reads it to choose which of its
   * two limits applies.
   */
  private boolean online = false;
  
  private long serverTime = 0L;
  
  /**
   * Owned copy that is appended to every sprite name before lookup, load or create. The same name
   * therefore maps to a different cache key under a different suffix, and entries cached under an
   * old suffix keep their old keys.
   */
  private ResourceStream spriteSuffix = null;
  
  /**
   * Owned copy set only through setStateBC. It is deleted when replaced and again in recycle.
   */
  private ResourceStream stateB = null;
  
  private ResourceStream stateC = null;
  
  /**
   * Maps owned copies of name-plus-suffix paths to sprites returned by Renderer.loadSprite.
   * Entries leave by releaseSprite, never by destroySprite.
   */
  private PooledHashtable loadedSprites = null;
  
  /**
   * Maps owned copies of name-plus-suffix paths to sprites returned by Renderer.createSprite.
   * removeHandle and removeHandleIfDone remove an entry by the sprite's own name when they destroy
   * it.
   */
  private PooledHashtable createdSprites = null;
  
  /**
   * Maps owned copies of node names to layers. The renderer's root layer is also in it while
   * applyRenderCommand has registered it. Putting a name that is already present throws.
   */
  private PooledHashtable namedLayers = null;
  
  /**
   * Holds every canvas built by createRootCanvas or createCanvas. disposeCanvas rejects any canvas
   * not in it, and clearNodes destroys whatever is left.
   */
  private ReferenceTracker createdCanvases = null;
  
  /**
   * Together with reachedY, holds the result of the last moveTo. This is the target when the path
   * is clear, otherwise the last probe that did not collide, or the start if none was free.
   */
  private int reachedX = 0;
  
  private int reachedY = 0;
  
  /**
   * Replaced by each blocked moveTo, which deletes the previous path first. reuse gives it an
   * initial pooled instance.
   */
  private HitPath hitPath = null;
  
  /**
   * Created and started by the first awaitInput or queueInput call and deleted in recycle.
   * hasInput, isInputReady and pollInput use it without a null check, so one of those two senders
   * must run first.
   */
  private Handle inputQueue = null;
  
  /**
   * While true, both senders refuse at once without sending. lockInput and unlockInput toggle it,
   * and reuse clears it.
   */
  private boolean inputLocked = false;
  
  /**
   * Counts only the requests the queue accepted. Refused or locked sends leave it unchanged, and
   * reuse sets it back to zero.
   */
  private int inputCount = 0;
  
  /**
   * Countdown in hundredths of a second. reuse sets it to -1, which makes the next updateTimer
   * reload it from the stored setting before ticking.
   */
  private long remainingTime;
  
  /**
   * Wall-clock milliseconds of the previous updateTimer tick. It is reset right after a reload, so
   * the first tick after loading subtracts almost nothing.
   */
  private long lastTickTime = 0L;
  
  /**
   * Started lazily by flushLog on the first report and deleted in recycle.
   */
  private Logger logger = null;
  
  private boolean suspended;
  
  /**
   * Math.random lies in [0,1), so the product truncates to 0 through 999999 and the id falls in 1
   * through 1000000. It prefixes every error report and is fixed for the object's life, since
   * neither reuse nor recycle changes it.
   */
  private int sessionId = (int)(Math.random() * 1000000.0D) + 1;
  
  public static boolean verbose;
  
  public static boolean extended;
  
  public static boolean defaultsEnabled;
  
  public static boolean preferAlternateName;
  
  public static boolean entriesEnabled = true;
  
  // True when expiry checks are off or a volatile timestamp of the service lies below the limit.
  public boolean isLicenseValid() {
    // Every failure lands in the catch and yields false. This covers findHandle throwing because
    // no host is attached, and getLong throwing on a volatile field whose type cannot widen to
    // long.
    try {
      // In the variant the static block selects, expiryCheck is false, so this returns true
      // without touching the host.
      if (!expiryCheck)
        return true; 
      // The service comes from the host by a key in the string table. getFields returns only
      // public fields, inherited ones included, and the scan follows that order.
      Host service = findHandle(strings[21]);
      Field[] fields = service.getClass().getFields();
      for (int i = 0; i < fields.length; i++) {
        Field field = fields[i];
        // Only volatile fields are tested. The first one below the chosen limit ends the scan with
        // true, and the others fall through to the next field.
        if (Modifier.isVolatile(field.getModifiers())) {
          long value = field.getLong(service);
          // Online uses the smaller first limit and offline uses the larger second one. A value
          // lying between the two therefore passes only when offline.
          if (this.online) {
            if (value < 1089025211849L)
              return true; 
            continue;
          } 
          if (value < 1104577211849L)
            return true; 
        } 
      } 
    } catch (Throwable ignored) {}
    // Also reached when no volatile field exists or none lies below its limit.
    return false;
  }
  
  /**
   * Poolable release is left to the concrete subclass.
   */
  public abstract void delete();
  
  /**
   * Only one host at a time: attaching again without detaching throws, with the rejected host
   * appended to the message.
   */
  public void attachHost(Host newHost) {
    if (this.host != null)
      throw new RuntimeException(String.valueOf(strings[2]) + newHost); 
    this.host = newHost;
  }
  
  public boolean isAttached() {
    return (this.host != null);
  }
  
  /**
   * The caller must pass the same host instance that was attached; a different one throws with
   * both hosts in the message. Detaching while nothing is attached also throws.
   */
  public void detachHost(Host oldHost) {
    if (this.host == null)
      throw new RuntimeException(strings[1]); 
    if (this.host != oldHost)
      throw new RuntimeException(String.valueOf(strings[23]) + 
          this.host + strings[24] + oldHost); 
    this.host = null;
  }
  
  /**
   * General service lookup by any key, guarded like the typed accessors below. Renderer and
   * InputSource are fetched the same way using their KEY constants.
   */
  public Host findHandle(Object key) {
    if (this.host == null)
      throw new RuntimeException(strings[1]); 
    return this.host.getService(key);
  }
  
  public Renderer getRenderer() {
    if (this.host == null)
      throw new RuntimeException(strings[1]); 
    return (Renderer)this.host.getService(Renderer.KEY);
  }
  
  public InputSource getInputSource() {
    if (this.host == null)
      throw new RuntimeException(strings[1]); 
    return (InputSource)this.host.getService(InputSource.KEY);
  }
  
  protected Core getCore() {
    return this.core;
  }
  
  /**
   * A subclass that also implements SceneClient gets a scene bound to itself through
   * createSceneFor; any other host gets a plain createScene.
   */
  public Scene createFromRef(Attachable ref) {
    if (this instanceof SceneClient)
      return this.core.createSceneFor(ref, (SceneClient)this); 
    return this.core.createScene(ref);
  }
  
  /**
   * Walks every scene node of the dump and consumes each one. The cursor is deleted once the walk
   * ends.
   */
  public void attachNodes(Dump dump) {
    Cursor cursor = dump.nodes();
    while (cursor.hasNext()) {
      Node node = ((SceneNode)cursor.next()).getNode();
      if (node instanceof Attachable) {
        // Attachable nodes become scenes through createFromRef. The returned Scene is dropped
        // here, and the node is not deleted by this method.
        createFromRef((Attachable)node);
        continue;
      } 
      // Nodes that cannot become scenes have no other taker, so they are deleted on the spot.
      node.delete();
    } 
    cursor.delete();
  }
  
  /**
   * This and the following one-line methods hand straight to the Core made in reuse. They add no
   * checks of their own.
   */
  public void addNode(Scene scene) {
    this.core.addScene(scene);
  }
  
  public void setCoreState(ResourceStream key) {
    this.core.setState(key);
  }
  
  public void disposeCore() {
    this.core.clear();
  }
  
  public boolean hasNode(ResourceStream key) {
    return this.core.hasScene(key);
  }
  
  public Scene getNodeByKey(ResourceStream key) {
    return this.core.getScene(key);
  }
  
  public Cursor getNodeList(ResourceStream key) {
    return this.core.getScenes(key);
  }
  
  public Cursor getNodeListAll() {
    return this.core.getAllScenes();
  }
  
  public void flushCore() {
    this.core.flush();
  }
  
  public void resetCore() {
    this.core.reset();
  }
  
  public boolean isCoreBusy() {
    return this.core.isBusy();
  }
  
  public void addListener(Listener listener) {
    this.core.addListener(listener);
  }
  
  public void removeListener(Listener listener) {
    this.core.removeListener(listener);
  }
  
  /**
   * Stores the online flag and server time together. Only isLicenseValid reads the flag back here.
   */
  public void setOnline(boolean online, long serverTime) {
    this.online = online;
    this.serverTime = serverTime;
  }
  
  public boolean isOnline() {
    return this.online;
  }
  
  public long getServerTime() {
    return this.serverTime;
  }
  
  /**
   * The old suffix is deleted before the new value is copied in, and null simply clears it.
   * Sprites already cached stay under keys built with the old suffix.
   */
  public void setSpriteSuffix(ResourceStream value) {
    if (this.spriteSuffix != null) {
      this.spriteSuffix.delete();
      this.spriteSuffix = null;
    } 
    if (value != null)
      this.spriteSuffix = value.copy(); 
  }
  
  public ResourceStream getSpriteSuffix() {
    return this.spriteSuffix;
  }
  
  /**
   * The two slots are replaced one after the other with the same delete-then-copy rule, so passing
   * null clears that slot.
   */
  public void setStateBC(ResourceStream first, ResourceStream second) {
    if (this.stateB != null) {
      this.stateB.delete();
      this.stateB = null;
    } 
    if (first != null)
      this.stateB = first.copy(); 
    if (this.stateC != null) {
      this.stateC.delete();
      this.stateC = null;
    } 
    if (second != null)
      this.stateC = second.copy(); 
  }
  
  public ResourceStream getStateB() {
    return this.stateB;
  }
  
  public ResourceStream getStateC() {
    return this.stateC;
  }
  
  /**
   * Empty hook that subclasses may override.
   */
  public void onEvent(TextBuilder event) {}
  
  /**
   * Frees everything the host built, in a fixed order: named layers are destroyed, tracked
   * canvases destroyed, loaded sprites released, created sprites destroyed. Each table is emptied
   * afterwards. The root layer is passed to destroyLayer too if applyRenderCommand left it
   * registered.
   */
  public void clearNodes() {
    Renderer renderer = getRenderer();
    Cursor layers = this.namedLayers.keys();
    while (layers.hasNext()) {
      ResourceStream key = (ResourceStream)layers.next();
      renderer.destroyLayer((Layer)this.namedLayers.get(key));
    } 
    // Each cursor is deleted once its walk ends, matching the cursor handling used everywhere in
    // this class.
    layers.delete();
    this.namedLayers.clear();
    Cursor canvases = this.createdCanvases.elements();
    while (canvases.hasNext())
      renderer.destroyCanvas((Canvas)canvases.next()); 
    canvases.delete();
    this.createdCanvases.clear();
    Cursor loaded = this.loadedSprites.keys();
    while (loaded.hasNext()) {
      ResourceStream key = (ResourceStream)loaded.next();
      // Sprites in loadedSprites came from loadSprite, so they are released rather than destroyed,
      // unlike the createdSprites entries below.
      renderer.releaseSprite((Sprite)this.loadedSprites.get(key));
    } 
    loaded.delete();
    this.loadedSprites.clear();
    Cursor created = this.createdSprites.keys();
    while (created.hasNext()) {
      ResourceStream key = (ResourceStream)created.next();
      renderer.destroySprite((Sprite)this.createdSprites.get(key));
    } 
    created.delete();
    this.createdSprites.clear();
  }
  
  /**
   * Returns the loaded sprite cached under name plus suffix, loading and caching it on a miss.
   * With suffix "_hd", for example, name "ship" is looked up as "ship_hd", so the same name gives
   * a different entry under a different suffix.
   */
  public Sprite getOrLoadHandle(ResourceStream name, int flags) {
    ResourceStream path = Primitives.concat(name, this.spriteSuffix);
    Sprite sprite = (Sprite)this.loadedSprites.get(path);
    // A failed load returns null and is not cached, so the next call tries loadSprite again.
    if (sprite == null && (sprite = getRenderer().loadSprite(path, flags, false)) != null)
      this.loadedSprites.put(path.copy(), sprite); 
    path.delete();
    return sprite;
  }
  
  /**
   * The argument must equal the key the sprite was stored under; no suffix is added here. An
   * unknown key throws, with the key appended to the message.
   */
  public void releaseHandle(ResourceStream name) {
    Sprite sprite = (Sprite)this.loadedSprites.removeAndRelease(name);
    if (sprite == null)
      throw new RuntimeException(String.valueOf(strings[0]) + name); 
    getRenderer().releaseSprite(sprite);
  }
  
  /**
   * Shares a created sprite through createdSprites. A cached sprite has its retained flag cleared,
   * and a new one is created unretained.
   */
  public Sprite loadHandle(ResourceStream name, int flags) {
    return getOrCreateSprite(name, flags, false);
  }
  
  /**
   * Looks up or creates the sprite under name plus suffix. The retained flag decides whether
   * removeHandle and removeHandleIfDone may later destroy it.
   */
  private Sprite getOrCreateSprite(ResourceStream name, int flags, boolean retained) {
    ResourceStream path = Primitives.concat(name, this.spriteSuffix);
    Sprite sprite = (Sprite)this.createdSprites.get(path);
    if (sprite != null) {
      // On a hit, a false request clears retention, while a true request leaves whatever flag the
      // sprite already has. A sprite shared by one retaining and one non-retaining caller
      // therefore ends up with the flag of the last false request.
      if (!retained)
        sprite.setRetained(false); 
    } else {
      sprite = getRenderer().createSprite(path, flags);
      if (sprite != null) {
        // A null from createSprite is not cached, and the key is copied because the path is
        // deleted below.
        this.createdSprites.put(path.copy(), sprite);
        sprite.setRetained(retained);
      } 
    } 
    path.delete();
    return sprite;
  }
  
  /**
   * Retained sprites are left alone. Others are removed from createdSprites by their own name,
   * when they have one, and destroyed.
   */
  public void removeHandle(Sprite sprite) {
    if (!sprite.isRetained()) {
      ResourceStream name = sprite.getName();
      if (name != null)
        this.createdSprites.remove(name); 
      getRenderer().destroySprite(sprite);
    } 
  }
  
  /**
   * Like removeHandle, but it also requires the sprite to report itself unused. The canvas methods
   * call it after swapping sprites, so a sprite still shown elsewhere survives.
   */
  private void removeHandleIfDone(Sprite sprite) {
    if (!sprite.isRetained() && 
      sprite.isUnused()) {
      ResourceStream name = sprite.getName();
      if (name != null)
        this.createdSprites.remove(name); 
      getRenderer().destroySprite(sprite);
    } 
  }
  
  /**
   * Returns true only when an ObjectNode with an image yields a sprite. Any other node, or any
   * exception inside the try, gives false. The node is deleted on every path after the null check.
   */
  public boolean applyCommand(Node node, boolean immediate) {
    if (node == null)
      return false; 
    int release = 1;
    // The call runs only for the attached-host check, which throws before the try block when no
    // host is attached.
    getRenderer();
    boolean applied = false;
    try {
      if (node instanceof ObjectNode) {
        ObjectNode objectNode = (ObjectNode)node;
        if (objectNode.image != null) {
          // Passing false leaves the sprite unretained, whether it was just created or taken from
          // the cache.
          Sprite sprite = getOrCreateSprite(objectNode.image, objectNode.imageFlags, false);
          if (sprite != null) {
            applied = true;
            sprite.setMode(objectNode.imageMode);
            // release is fixed at 1, so removeHandle always runs on the sprite right after its
            // mode is set.
            if (release != 0)
              removeHandle(sprite); 
          } 
        } 
      } 
    } catch (Throwable e) {
      applied = false;
    } 
    node.delete();
    return applied;
  }
  
  /**
   * Makes the renderer's root layer show a SpriteNode and registers the root under the node's
   * name. The previous root content is released first. Other node types return false, but they are
   * still deleted.
   */
  public boolean applyRenderCommand(Node node) {
    // Clearing first releases the old root sprite and removes the root's old name. Without this,
    // re-registering the root would leave two names pointing at it.
    clearCurrent();
    boolean applied = false;
    if (node instanceof SpriteNode) {
      SpriteNode spriteNode = (SpriteNode)node;
      Renderer renderer = getRenderer();
      Layer root = renderer.getRootLayer();
      if (spriteNode.image != null) {
        // Flags of -1 are passed straight to loadSprite. A null sprite leaves the root empty and
        // its visibility untouched, but the color is still applied.
        Sprite sprite = getOrLoadHandle(spriteNode.image, -1);
        if (sprite != null) {
          root.setSprite(sprite);
          root.setVisible(true);
        } 
      } 
      root.setColor(spriteNode.color);
      // A name already used by another layer throws after the root has been changed. The node is
      // not deleted in that case.
      Object previous = this.namedLayers.put(node.getName().copy(), root);
      if (previous != null)
        throw new RuntimeException(String.valueOf(strings[20]) + root); 
      applied = true;
    } 
    node.delete();
    return applied;
  }
  
  /**
   * Releases the sprite on the root layer and removes whichever name maps to the root. Both steps
   * are skipped when there is nothing to undo.
   */
  public void clearCurrent() {
    Renderer renderer = getRenderer();
    Layer root = renderer.getRootLayer();
    Sprite sprite = root.getSprite();
    if (sprite != null) {
      root.clearSprite();
      renderer.releaseSprite(sprite);
    } 
    ResourceStream key = (ResourceStream)this.namedLayers.keyOf(root);
    if (key != null)
      this.namedLayers.remove(key); 
  }
  
  /**
   * Returns the first named layer whose size equals the renderer's, taken in the table's key
   * order. For a 240 by 320 renderer, a 240 by 320 layer wins over a 240 by 300 one. When nothing
   * matches, the root layer is returned.
   */
  public Layer findMatchingNode() {
    Renderer renderer = getRenderer();
    int width = renderer.getWidth();
    int height = renderer.getHeight();
    Cursor cursor = this.namedLayers.keys();
    while (cursor.hasNext()) {
      ResourceStream key = (ResourceStream)cursor.next();
      Layer layer = (Layer)this.namedLayers.get(key);
      if (layer.getWidth() == width && layer.getHeight() == height) {
        // The cursor is deleted before the early return as well, so neither exit leaks it.
        cursor.delete();
        return layer;
      } 
    } 
    cursor.delete();
    return renderer.getRootLayer();
  }
  
  /**
   * Returns null when the reference holds no node or a non-canvas node, deleting the latter.
   * createNode deletes a canvas node itself.
   */
  public Layer createLayerFromRef(SceneNode ref) {
    Node node = ref.getNode();
    if (node == null)
      return null; 
    if (!(node instanceof CanvasNode)) {
      node.delete();
      return null;
    } 
    return createNode((CanvasNode)node);
  }
  
  /**
   * Builds and registers a layer for a CanvasNode, or returns null for any other node. The node is
   * deleted in both cases, unless the duplicate-name check throws.
   */
  public Layer createNode(Node node) {
    Layer layer = null;
    if (node instanceof CanvasNode) {
      CanvasNode canvasNode = (CanvasNode)node;
      layer = getRenderer().createLayer();
      fillLayer(layer, canvasNode);
      // Names must be unique across namedLayers. A repeat throws after the new layer has already
      // been created and filled.
      Object previous = this.namedLayers.put(node.getName().copy(), layer);
      if (previous != null)
        throw new RuntimeException(String.valueOf(strings[19]) + layer); 
    } 
    node.delete();
    return layer;
  }
  
  /**
   * Restyles an existing layer from the reference's canvas node, without registering anything.
   * Missing nodes are ignored, and non-canvas nodes are deleted unused.
   */
  public void applyNodeState(Layer layer, SceneNode ref) {
    Node node = ref.getNode();
    if (node == null)
      return; 
    if (!(node instanceof CanvasNode)) {
      node.delete();
      return;
    } 
    fillLayer(layer, (CanvasNode)node);
    node.delete();
  }
  
  /**
   * Releases the layer's sprite, if any, back to the renderer and leaves the layer itself in
   * place.
   */
  public void clearLayer(Layer layer) {
    Sprite sprite = layer.getSprite();
    if (sprite != null) {
      layer.clearSprite();
      getRenderer().releaseSprite(sprite);
    } 
  }
  
  /**
   * Rebuilds a layer's look from a canvas node. The old sprite is released, then the new sprite is
   * loaded through getOrLoadHandle, and clip, color, viewport, scale and visibility are applied in
   * that order.
   */
  public void fillLayer(Layer layer, CanvasNode canvasNode) {
    Renderer renderer = getRenderer();
    Sprite previous = layer.getSprite();
    if (previous != null) {
      layer.clearSprite();
      renderer.releaseSprite(previous);
    } 
    boolean spriteSet = false;
    // Without an image, or when the load fails, the layer stays without a sprite, because the old
    // one has already been released.
    if (canvasNode.image != null) {
      Sprite sprite = getOrLoadHandle(canvasNode.image, canvasNode.imageFlags);
      if (sprite != null) {
        layer.setSprite(sprite);
        sprite.setMode(canvasNode.imageMode);
        spriteSet = true;
      } 
    } 
    // A negative width means no clip is given, and the layer keeps its current clip. A width of 0
    // still calls setClip.
    if (canvasNode.clipWidth >= 0)
      layer.setClip(canvasNode.clipX, canvasNode.clipY, canvasNode.clipWidth, canvasNode.clipHeight); 
    layer.setColor(canvasNode.color);
    // The viewport follows the same rule as the clip: only a non-negative width applies it.
    if (canvasNode.viewWidth >= 0)
      layer.setViewport(canvasNode.viewX, canvasNode.viewY, canvasNode.viewWidth, canvasNode.viewHeight); 
    // A negative scaleX means default scale. For example, scaleX -1 calls resetScale, while 0.5
    // and 2.0 pass both factors through.
    if (canvasNode.scaleX >= 0.0F) {
      layer.setScale(canvasNode.scaleX, canvasNode.scaleY);
    } else {
      layer.resetScale();
    } 
    layer.setVisible(canvasNode.visible);
  }
  
  /**
   * Updates the layer registered under the node's name, or creates and registers one when the name
   * is unknown. A non-canvas node leaves an existing layer unchanged and is deleted.
   */
  public Layer replaceNode(Node node) {
    Layer layer = getNodeByName(node.getName());
    if (layer == null)
      return createNode(node); 
    if (node instanceof CanvasNode) {
      CanvasNode canvasNode = (CanvasNode)node;
      Sprite previous = layer.getSprite();
      // The sprite is cleared before fillLayer runs, so fillLayer sees no previous sprite and does
      // not release it a second time.
      layer.clearSprite();
      // The old sprite is released through releaseHandle by its name. That name must still be a
      // key in loadedSprites, otherwise releaseHandle throws.
      if (previous != null)
        releaseHandle(previous.getName()); 
      fillLayer(layer, canvasNode);
    } 
    node.delete();
    return layer;
  }
  
  /**
   * The root layer is never destroyed here; only its sprite and name are dropped through
   * clearCurrent. Any other layer must be registered, is unregistered, has its sprite released and
   * is destroyed.
   */
  public void removeLayer(Layer layer) {
    Renderer renderer = getRenderer();
    if (renderer.getRootLayer() == layer) {
      clearCurrent();
      return;
    } 
    // An unregistered layer throws with a null key in the message, and the renderer is not
    // touched.
    ResourceStream key = (ResourceStream)this.namedLayers.keyOf(layer);
    if (key == null)
      throw new RuntimeException(String.valueOf(strings[22]) + key); 
    if (this.namedLayers.remove(key) == null)
      throw new RuntimeException(String.valueOf(strings[22]) + key); 
    Sprite sprite = layer.getSprite();
    if (sprite != null) {
      layer.clearSprite();
      renderer.releaseSprite(sprite);
    } 
    renderer.destroyLayer(layer);
  }
  
  /**
   * Returns null for an unknown name. The lookup uses the name as given, with no suffix added.
   */
  public Layer getNodeByName(ResourceStream name) {
    return (Layer)this.namedLayers.get(name);
  }
  
  /**
   * Hands out the table's cursor directly. Every method in this class deletes each cursor it takes
   * once it has walked it.
   */
  public Cursor getNodeKeys() {
    return this.namedLayers.keys();
  }
  
  /**
   * Plain pass-through. The sprite is not entered in either sprite table, so clearNodes does not
   * free it.
   */
  public Sprite obtainSprite() {
    return getRenderer().addSprite();
  }
  
  /**
   * Always false here. Subclasses may override it.
   */
  public boolean isRasterizationDisabled() {
    return false;
  }
  
  /**
   * Tracks the new canvas so that disposeCanvas accepts it and clearNodes destroys it if it is
   * still alive.
   */
  public Canvas createRootCanvas() {
    Canvas canvas = getRenderer().createCanvas();
    this.createdCanvases.add(canvas);
    return canvas;
  }
  
  /**
   * Same filtering as createLayerFromRef, but for object nodes: a missing node gives null, and a
   * non-object node is deleted and gives null.
   */
  public Canvas createCanvasFromRef(SceneNode ref) {
    Node node = ref.getNode();
    if (node == null)
      return null; 
    if (!(node instanceof ObjectNode)) {
      node.delete();
      return null;
    } 
    return createCanvas((ObjectNode)node);
  }
  
  /**
   * Creates, tracks and styles a canvas for an ObjectNode, or returns null for any other node. The
   * node is deleted either way.
   */
  public Canvas createCanvas(Node node) {
    Canvas canvas = null;
    if (node instanceof ObjectNode) {
      ObjectNode objectNode = (ObjectNode)node;
      canvas = getRenderer().createCanvas();
      this.createdCanvases.add(canvas);
      applyCanvasState(canvas, objectNode);
    } 
    node.delete();
    return canvas;
  }
  
  /**
   * Full canvas styling: sprite, clip, color, position, size, scale, attached layers and
   * visibility, in that order.
   */
  private void applyCanvasState(Canvas canvas, ObjectNode objectNode) {
    getRenderer();
    if (objectNode.image != null) {
      // Passing true keeps a newly created sprite retained, so removeHandle will not destroy it
      // while a canvas may show it.
      Sprite sprite = getOrCreateSprite(objectNode.image, objectNode.imageFlags, true);
      if (sprite != null) {
        // The sprite is rewound before it is attached, so its animation starts from the beginning.
        sprite.rewind();
        Sprite previous = canvas.getSprite();
        canvas.setSprite(sprite);
        // The previous sprite is checked only after the new one is set. By then it is no longer on
        // this canvas, and removeHandleIfDone can destroy it if nothing else uses it.
        if (previous != null)
          removeHandleIfDone(previous); 
        sprite.setMode(objectNode.imageMode);
        sprite.setAnimating(true);
      } 
    } 
    if (objectNode.clipWidth >= 0)
      canvas.setClip(objectNode.clipX, objectNode.clipY, objectNode.clipWidth, objectNode.clipHeight); 
    canvas.setColor(objectNode.color);
    // Positions of -1000 or below mean no position is given. For example, x -1000 keeps the
    // current position, while x -999 moves the canvas to (-999, y).
    if (objectNode.x > -1000)
      canvas.setPosition(objectNode.x, objectNode.y); 
    // Size, like clip, applies only for a non-negative width.
    if (objectNode.width >= 0)
      canvas.setSize(objectNode.width, objectNode.height); 
    if (objectNode.scaleX >= 0.0F) {
      canvas.setScale(objectNode.scaleX, objectNode.scaleY);
    } else {
      canvas.resetScale();
    } 
    // An explicit name list wins. Each named layer that exists is added in list order, and unknown
    // names are skipped.
    if (objectNode.layerNames != null) {
      Cursor cursor = objectNode.layerNames.elements();
      while (cursor.hasNext()) {
        Layer layer = getNodeByName((ResourceStream)cursor.next());
        if (layer != null)
          canvas.addLayer(layer); 
      } 
      cursor.delete();
    } else if (objectNode.excludedLayers != null) {
      Cursor cursor = this.namedLayers.keys();
      while (cursor.hasNext()) {
        ResourceStream key = (ResourceStream)cursor.next();
        if (!objectNode.excludedLayers.contains(key)) {
          Layer layer = getNodeByName(key);
          if (layer != null)
            canvas.addLayer(layer); 
        } 
      } 
      cursor.delete();
    } 
    canvas.setVisible(objectNode.visible);
  }
  
  /**
   * Restyles a tracked canvas from an ObjectNode. Any other node is just deleted.
   */
  public void applyCanvasNode(Canvas canvas, Node node) {
    if (node instanceof ObjectNode) {
      ObjectNode objectNode = (ObjectNode)node;
      Sprite previous = canvas.getSprite();
      // Clearing first means applyCanvasState sees no previous sprite. The old one has already
      // been offered to removeHandleIfDone here.
      canvas.clearSprite();
      if (previous != null)
        removeHandleIfDone(previous); 
      applyCanvasState(canvas, objectNode);
    } 
    node.delete();
  }
  
  /**
   * Lighter update that changes only the sprite, frame, clip and size of a canvas. A missing
   * reference or node does nothing, and a non-object node is deleted.
   */
  public void replaceCanvas(Canvas canvas, SceneNode ref) {
    if (ref == null)
      return; 
    Node node = ref.getNode();
    if (node == null)
      return; 
    if (!(node instanceof ObjectNode)) {
      node.delete();
      return;
    } 
    applyCanvasStateNoSprite(canvas, (ObjectNode)node);
    node.delete();
  }
  
  /**
   * Unlike applyCanvasState, this sets no mode, animation, color, position, scale, layers or
   * visibility. It asks for the sprite unretained, so a cached sprite has its retained flag
   * cleared.
   */
  public void applyCanvasStateNoSprite(Canvas canvas, ObjectNode objectNode) {
    getRenderer();
    if (objectNode.image != null) {
      Sprite sprite = getOrCreateSprite(objectNode.image, objectNode.imageFlags, false);
      if (sprite != null) {
        sprite.rewind();
        Sprite previous = canvas.getSprite();
        canvas.setSprite(sprite);
        if (previous != null)
          removeHandleIfDone(previous); 
      } 
    } 
    // A canvas still on frame 0 is rewound even when no new sprite was set.
    if (canvas.getFrame() == 0)
      canvas.rewind(); 
    if (objectNode.clipWidth >= 0)
      canvas.setClip(objectNode.clipX, objectNode.clipY, objectNode.clipWidth, objectNode.clipHeight); 
    if (objectNode.width >= 0)
      canvas.setSize(objectNode.width, objectNode.height); 
  }
  
  /**
   * Only canvases built here are accepted; any other throws before anything is changed.
   */
  public void disposeCanvas(Canvas canvas) {
    if (!this.createdCanvases.remove(canvas))
      throw new RuntimeException(String.valueOf(strings[25]) + canvas); 
    // Animation is halted by setting speed 0 before the canvas is rewound and its scale reset.
    if (canvas.isAnimating())
      canvas.setSpeed(0); 
    canvas.rewind();
    canvas.resetScale();
    Sprite sprite = canvas.getSprite();
    canvas.clearSprite();
    // The sprite is taken off first so that removeHandleIfDone can judge whether it is still used
    // elsewhere. The canvas is then destroyed.
    if (sprite != null)
      removeHandleIfDone(sprite); 
    getRenderer().destroyCanvas(canvas);
  }
  
  // Finds, by binary search, the furthest free position on the way from the start to the target.
  public boolean moveTo(Area area, int fromX, int fromY, int toX, int toY, Area other, int otherX, int otherY, boolean allowBlocked) {
    // The target is preset as the answer. It stands when the start already collides, when the move
    // is zero, and when the target itself is free.
    this.reachedX = toX;
    this.reachedY = toY;
    // A start inside an obstacle is an error unless allowBlocked is set. In that case the call
    // returns true without searching and without a new hit path.
    if (area.collides(fromX, fromY, other, otherX, otherY)) {
      if (!allowBlocked) {
        throw new RuntimeException(String.valueOf(strings[5]) + area + 
            strings[9] + fromX + strings[7] + fromY + strings[8] + toX + strings[6] + toY + strings[10] + other + 
            strings[4] + otherX + strings[11] + otherY);
      } 
      return true;
    } 
    int dx = toX - fromX;
    int dy = toY - fromY;
    // A zero-length move returns true, leaving reachedX and reachedY at the start, which equals
    // the target.
    if (dx == 0 && dy == 0)
      return true; 
    int stepX = dx;
    int stepY = dy;
    // A free target ends the search at once with true. Only a blocked target leads into the search
    // below.
    if (!area.collides(toX, toY, other, otherX, otherY))
      return true; 
    // The start is the fallback answer when no probe turns out free.
    this.reachedX = fromX;
    this.reachedY = fromY;
    // distance is the larger of the absolute deltas, multiplied by 256. It only decides how many
    // halvings run. For dx 100 and dy 0, it is 25600.
    int absX = (stepX < 0) ? -stepX : stepX;
    int absY = (stepY < 0) ? -stepY : stepY;
    int distance = (absX < absY) ? absY : absX;
    // fraction is the share of the way to the target in 1024ths, starting at 512, which is
    // halfway. It moves by delta, which halves on each step.
    int fraction = 512;
    int delta = fraction / 2;
    distance *= delta;
    do {
      // The added 512 rounds to the nearest unit. For dx 100 and fraction 512, (51200 + 512) /
      // 1024 gives 51, so the first probe lands at x offset 51.
      int testX = (stepX * fraction + 512) / SCALE_UNIT;
      testX += fromX;
      int testY = (stepY * fraction + 512) / SCALE_UNIT;
      testY += fromY;
      // A blocked probe moves the next probe back toward the start. A free probe is recorded as
      // the answer and moves the next one toward the target.
      if (area.collides(testX, testY, other, otherX, otherY)) {
        fraction -= delta;
      } else {
        this.reachedX = testX;
        this.reachedY = testY;
        fraction += delta;
      } 
      delta /= 2;
      // delta runs 256, 128, ..., 1, so there are at most nine probes, and fraction stays between
      // 1 and 1023, so the already blocked target is never probed again.
      if (delta == 0)
        break; 
      distance /= 2;
    } while (distance >= MIN_STEP);
    if (this.hitPath != null)
      this.hitPath.delete(); 
    // The new hit path is built at the final free position and kept until the next blocked call or
    // recycle. The false return tells the caller the full move was blocked.
    this.hitPath = area.createHitPath(this.reachedX, this.reachedY, other, otherX, otherY);
    return false;
  }
  
  public int getReachedX() {
    return this.reachedX;
  }
  
  public int getReachedY() {
    return this.reachedY;
  }
  
  public HitPath getHitPath() {
    return this.hitPath;
  }
  
  /**
   * Errors from closing the renderer are ignored so that System.exit(0) always runs and ends the
   * JVM.
   */
  public void shutdown() {
    try {
      getRenderer().close(null);
    } catch (Throwable ignored) {}
    System.exit(0);
  }
  
  /**
   * Sends a request and then waits for the reply. It returns a caller-owned copy of the response,
   * or null on lock, refused send, null response or timeout.
   */
  public final ResourceStream awaitInput(ResourceStream address, int port, ResourceStream query, boolean secure, int retries) {
    if (this.inputQueue == null) {
      this.inputQueue = Handle.obtain();
      this.inputQueue.start();
    } 
    // The queue is started even when locked, because the lock check comes after the lazy start.
    if (this.inputLocked)
      return null; 
    if (!this.inputQueue.send(address, port, query, secure))
      return null; 
    this.inputCount++;
    // Each round checks once and then sleeps 200 ms. With retries 10, that is ten checks over
    // about 2000 ms, and no check follows the last sleep. With retries 0, the method returns null
    // straight after sending.
    for (int i = 0; i < retries; i++) {
      if (this.inputQueue.isDone()) {
        ResourceStream response = this.inputQueue.getResponse();
        if (response == null)
          return null; 
        // The reply is copied, so the caller owns the copy and the queue keeps its own response.
        return response.copy();
      } 
      PooledTask.sleepFor(200L);
    } 
    return null;
  }
  
  /**
   * Fire-and-forget version of awaitInput. It returns true once the queue accepts the request, and
   * the caller later uses hasInput, isInputReady or pollInput.
   */
  public final boolean queueInput(ResourceStream address, int port, ResourceStream query, boolean secure) {
    if (this.inputQueue == null) {
      this.inputQueue = Handle.obtain();
      this.inputQueue.start();
    } 
    if (this.inputLocked)
      return false; 
    if (!this.inputQueue.send(address, port, query, secure))
      return false; 
    this.inputCount++;
    return true;
  }
  
  /**
   * True while a request is in flight or a finished one is waiting.
   */
  public final boolean hasInput() {
    return (this.inputQueue.isPending() || this.inputQueue.isDone());
  }
  
  public final boolean isInputReady() {
    return this.inputQueue.isDone();
  }
  
  public final int getInputCount() {
    return this.inputCount;
  }
  
  /**
   * Returns null while a request is pending, when none has finished, or when the finished one has
   * a null response. Otherwise it returns a caller-owned copy.
   */
  public final ResourceStream pollInput() {
    if (this.inputQueue.isPending())
      return null; 
    if (!this.inputQueue.isDone())
      return null; 
    ResourceStream response = this.inputQueue.getResponse();
    if (response == null)
      return null; 
    return response.copy();
  }
  
  public final void lockInput() {
    this.inputLocked = true;
  }
  
  public final void unlockInput() {
    this.inputLocked = false;
  }
  
  // Remaining time is counted in hundredths of a second and stored with a checksum.
  public void updateTimer() {
    // In the variant the static block selects, timerEnabled is false, so every timer method here
    // returns early. isTimerValid answers true, and getTimerMinutesLeft and getTimerLimit give -1.
    if (!timerEnabled)
      return; 
    Renderer renderer = getRenderer();
    // A negative value means not loaded yet; reuse sets it to -1. The countdown is then reloaded
    // from the stored setting before this tick is applied.
    if (this.remainingTime < 0L) {
      // The cap is the allowed minutes plus one second, in hundredths. For 60 minutes that is (60
      // * 60 + 1) * 100 = 360100.
      long limit = ((timerMinutes * 60 + 1) * 100);
      this.remainingTime = limit;
      try {
        ResourceStream stored = renderer.readSetting(timerKey);
        // With no stored value, or an empty one, the countdown starts full at the cap. Any stored
        // value starts from zero and only a valid decode raises it.
        if (stored != null && stored.length() != 0) {
          this.remainingTime = 0L;
          long encoded = Primitives.parseLong(stored);
          if (encoded > 0L) {
            // The stored number is (remaining + offset) * 139 + check, where check is remaining
            // mod 139. Its remainder mod 139 therefore gives the check back, and the quotient
            // gives remaining + offset.
            long check = encoded % 139L;
            long payload = encoded / 139L;
            long offset = 0L;
            // The offset is a sum over four rounds, starting at check + 212 and multiplying by 73
            // each round. For check 0, that is 212 * (1 + 73 + 5329 + 389017) = 83617040.
            long term = check + 73L + 139L;
            for (int i = 0; i < 4L; i++) {
              offset += term;
              term *= 73L;
            } 
            long value = payload - offset;
            // The decoded value must reproduce its own check and lie between 0 and the cap,
            // otherwise the countdown stays at zero. A parse error or other failure also leaves
            // zero, through the catch.
            if (value % 139L == check && (
              value >= 0L && value <= limit))
              this.remainingTime = value; 
          } 
        } 
      } catch (Throwable e) {
        this.remainingTime = 0L;
      } 
      // The tick base is reset after loading, so the time spent reading the setting is not
      // charged.
      this.lastTickTime = System.currentTimeMillis();
    } 
    long now = System.currentTimeMillis();
    long elapsed = now - this.lastTickTime;
    this.lastTickTime = now;
    // Milliseconds are rounded up to hundredths: 15 ms costs 2, 10 ms costs 1 and 0 ms costs 0.
    // The result is then clamped at zero.
    this.remainingTime -= (elapsed + 9L) / 10L;
    if (this.remainingTime <= 0L)
      this.remainingTime = 0L; 
    // The countdown is written back on every tick with the same encoding. For example, 278 has
    // check 0 and offset 83617040, so it is stored as 83617318 * 139 = 11622807202.
    try {
      long remaining = this.remainingTime;
      long check = remaining % 139L;
      long offset = 0L;
      long term = check + 73L + 139L;
      for (int i = 0; i < 4L; i++) {
        offset += term;
        term *= 73L;
      } 
      ResourceStream encoded = Primitives.valueOf((remaining + offset) * 139L + check);
      renderer.writeSetting(timerKey, encoded);
    } catch (Throwable e) {
      // A failed write zeroes the countdown, which makes isTimerValid report false from then on.
      this.remainingTime = 0L;
    } 
  }
  
  /**
   * Ticks the timer first and reports false only once the countdown has reached zero.
   */
  public boolean isTimerValid() {
    if (!timerEnabled)
      return true; 
    updateTimer();
    if (this.remainingTime == 0L)
      return false; 
    return true;
  }
  
  /**
   * Ticks the timer, then rounds the seconds left to the nearest minute. For example, 360100
   * hundredths is 3601 s, and (3601 + 30) / 60 gives 60.
   */
  public int getTimerMinutesLeft() {
    if (!timerEnabled)
      return -1; 
    updateTimer();
    if (this.remainingTime < 0L)
      return -1; 
    long minutes = this.remainingTime / 100L;
    minutes += 30L;
    minutes /= 60L;
    // A countdown that has not yet run out never shows 0. For example, 2900 hundredths is 29 s,
    // which rounds to 0 and is reported as 1.
    if (minutes == 0L && this.remainingTime > 0L)
      return 1; 
    return (int)minutes;
  }
  
  /**
   * Gives the configured minutes, or -1 when the timer is off.
   */
  public int getTimerLimit() {
    if (!timerEnabled)
      return -1; 
    return timerMinutes;
  }
  
  /**
   * Collects the stack trace lines, the session id and an environment line, then sends them. In
   * every branch of the static block errorReportEnabled is false, so this returns at once.
   */
  public void logException(Exception exception) {
    if (!errorReportEnabled)
      return; 
    String naming = "";
    String domain = "";
    try {
      // A system property is read and, when it starts with a given prefix, a static no-argument
      // method found by reflection supplies a Properties object to read one more entry from. Any
      // failure leaves domain empty.
      naming = System.getProperty(strings[17]);
      if (naming.startsWith(strings[16]))
        domain = ((Properties)Class.forName(strings[14])
          .getMethod(strings[15], new Class[0])
          .invoke(null, new Object[0]))
          .getProperty(strings[18]); 
    } catch (Throwable ignored) {}
    // Stack lines come first, followed by the session id line and then the environment line.
    Vector<String> lines = buildStackLog(exception);
    lines.addElement(String.valueOf(strings[13]) + this.sessionId);
    lines.addElement(String.valueOf(strings[12]) + naming + "" + domain);
    flushLog(lines);
  }
  
  /**
   * Single-message report: the session id line is followed by the message.
   */
  public void logMessage(String message) {
    if (!errorReportEnabled)
      return; 
    Vector<String> lines = new Vector<>();
    lines.addElement(String.valueOf(strings[13]) + this.sessionId);
    lines.addElement(message);
    flushLog(lines);
  }
  
  /**
   * Null parts are skipped, so one to three message lines follow the session id line.
   */
  public void logMessages(String first, String second, String third) {
    if (!errorReportEnabled)
      return; 
    Vector<String> lines = new Vector<>();
    lines.addElement(String.valueOf(strings[13]) + this.sessionId);
    if (first != null)
      lines.addElement(first); 
    if (second != null)
      lines.addElement(second); 
    if (third != null)
      lines.addElement(third); 
    flushLog(lines);
  }
  
  /**
   * Prints the trace into a string buffer and splits it into lines. A read failure adds one line
   * carrying the IOException message instead of throwing.
   */
  private Vector buildStackLog(Exception exception) {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    exception.printStackTrace(printWriter);
    printWriter.close();
    StringReader stringReader = new StringReader(stringWriter.getBuffer()
        .toString());
    BufferedReader bufferedReader = new BufferedReader(stringReader);
    Vector<String> lines = new Vector<>();
    try {
      while (true) {
        String line = bufferedReader.readLine();
        if (line == null)
          break; 
        lines.addElement(line);
      } 
    } catch (IOException ioException) {
      lines.addElement(String.valueOf(strings[3]) + 
          ioException.getMessage());
    } 
    return lines;
  }
  
  /**
   * The enabled flag is checked again here. The logger is started on first use, and every report
   * goes to the static host, port and path.
   */
  private void flushLog(Vector lines) {
    if (!errorReportEnabled)
      return; 
    if (this.logger == null) {
      this.logger = Logger.obtain();
      this.logger.start();
    } 
    this.logger.send(errorReportHost, errorReportPort, errorReportPath, lines);
  }
  
  public void onStart() {}
  
  /**
   * Pool re-entry: it allocates fresh tables, the Core and a hit path, and resets the online,
   * timer and input state. The host is not attached here, so attachHost must still follow. The
   * suffix and state streams stay null from the previous recycle.
   */
  public void reuse() {
    this.core = Core.obtain();
    this.loadedSprites = PooledHashtable.obtain();
    this.createdSprites = PooledHashtable.obtain();
    this.namedLayers = PooledHashtable.obtain();
    this.createdCanvases = ReferenceTracker.obtain();
    this.hitPath = HitPath.obtain();
    this.online = false;
    this.serverTime = 0L;
    // -1 makes the next updateTimer reload the stored countdown instead of continuing an old one.
    this.remainingTime = -1L;
    this.inputLocked = false;
    this.inputCount = 0;
  }
  
  /**
   * Pool exit: it frees everything reuse allocated plus every owned copy, then drops the host and
   * stops the queue and logger.
   */
  public void recycle() {
    this.core.delete();
    this.core = null;
    // clearNodes calls getRenderer, which needs the host. That is why the host is cleared only
    // further down.
    clearNodes();
    this.loadedSprites.delete();
    this.loadedSprites = null;
    this.createdSprites.delete();
    this.createdSprites = null;
    this.namedLayers.delete();
    this.namedLayers = null;
    this.createdCanvases.delete();
    this.createdCanvases = null;
    this.hitPath.delete();
    this.hitPath = null;
    if (this.spriteSuffix != null) {
      this.spriteSuffix.delete();
      this.spriteSuffix = null;
    } 
    if (this.stateB != null) {
      this.stateB.delete();
      this.stateB = null;
    } 
    if (this.stateC != null) {
      this.stateC.delete();
      this.stateC = null;
    } 
    // The host is dropped without detachHost's identity check, so a recycled object can be
    // attached to any host again.
    this.host = null;
    if (this.inputQueue != null) {
      this.inputQueue.delete();
      this.inputQueue = null;
    } 
    if (this.logger != null) {
      this.logger.delete();
      this.logger = null;
    } 
  }
  
  /**
   * These codes match the case labels of the static switches. The block switches on the literal
   * 4050, which equals CURRENT_VARIANT, so only branches labelled 4050 or default take effect.
   */
  private static final int VARIANT_4000 = 4000;
  
  private static final int VARIANT_4010 = 4010;
  
  private static final int VARIANT_4011 = 4011;
  
  private static final int VARIANT_4020 = 4020;
  
  private static final int VARIANT_4021 = 4021;
  
  private static final int VARIANT_4030 = 4030;
  
  private static final int VARIANT_4031 = 4031;
  
  private static final int VARIANT_4040 = 4040;
  
  private static final int VARIANT_4041 = 4041;
  
  private static final int VARIANT_4050 = 4050;
  
  private static final int VARIANT_4051 = 4051;
  
  private static final int VARIANT_3000 = 3000;
  
  private static final int VARIANT_3010 = 3010;
  
  private static final int VARIANT_3011 = 3011;
  
  private static final int VARIANT_2000 = 2000;
  
  private static final int VARIANT_2010 = 2010;
  
  private static final int VARIANT_2011 = 2011;
  
  private static final int VARIANT_2012 = 2012;
  
  private static final int VARIANT_2020 = 2020;
  
  private static final int VARIANT_2021 = 2021;
  
  private static final int VARIANT_2030 = 2030;
  
  private static final int VARIANT_2031 = 2031;
  
  private static final int VARIANT_2040 = 2040;
  
  private static final int VARIANT_2041 = 2041;
  
  private static final int VARIANT_2050 = 2050;
  
  private static final int VARIANT_2051 = 2051;
  
  private static final int VARIANT_2060 = 2060;
  
  private static final int VARIANT_2061 = 2061;
  
  private static final int VARIANT_2070 = 2070;
  
  private static final int VARIANT_2071 = 2071;
  
  private static final int VARIANT_2080 = 2080;
  
  private static final int VARIANT_2090 = 2090;
  
  private static final int VARIANT_2100 = 2100;
  
  private static final int VARIANT_2101 = 2101;
  
  private static final int VARIANT_2110 = 2110;
  
  private static final int VARIANT_2111 = 2111;
  
  private static final int VARIANT_2120 = 2120;
  
  private static final int VARIANT_2121 = 2121;
  
  private static final int VARIANT_1000 = 1000;
  
  private static final int VARIANT_1010 = 1010;
  
  private static final int VARIANT_1011 = 1011;
  
  private static final int VARIANT_1020 = 1020;
  
  private static final int VARIANT_1021 = 1021;
  
  private static final int VARIANT_1030 = 1030;
  
  private static final int VARIANT_1040 = 1040;
  
  private static final int VARIANT_1041 = 1041;
  
  private static final int VARIANT_1050 = 1050;
  
  private static final int VARIANT_1051 = 1051;
  
  private static final int VARIANT_1060 = 1060;
  
  private static final int VARIANT_1061 = 1061;
  
  private static final int VARIANT_0 = 0;
  
  private static final int VARIANT_10 = 10;
  
  private static final int VARIANT_11 = 11;
  
  private static final int VARIANT_12 = 12;
  
  private static final int VARIANT_20 = 20;
  
  private static final int VARIANT_30 = 30;
  
  private static final int VARIANT_40 = 40;
  
  private static final int VARIANT_50 = 50;
  
  private static final int VARIANT_60 = 60;
  
  private static final int VARIANT_70 = 70;
  
  private static final int VARIANT_71 = 71;
  
  private static final int VARIANT_80 = 80;
  
  private static final int VARIANT_90 = 90;
  
  private static final int VARIANT_91 = 91;
  
  private static final int VARIANT_92 = 92;
  
  private static final int VARIANT_93 = 93;
  
  private static final int VARIANT_94 = 94;
  
  private static final int VARIANT_95 = 95;
  
  private static final int VARIANT_96 = 96;
  
  private static final int VARIANT_100 = 100;
  
  private static final int VARIANT_101 = 101;
  
  private static final int VARIANT_110 = 110;
  
  private static final int VARIANT_111 = 111;
  
  private static final int VARIANT_120 = 120;
  
  private static final int VARIANT_121 = 121;
  
  /**
   * The variant the static block is written for. Each switch there uses this value as a literal.
   */
  private static final int CURRENT_VARIANT = 4050;
  
  public static boolean debugMode;
  
  public static boolean debugOverlay;
  
  /**
   * The error report settings are set together by the first switch in the static block. In all
   * three of its branches this flag ends up false.
   */
  public static boolean errorReportEnabled;
  
  public static ResourceStream errorReportHost;
  
  public static int errorReportPort;
  
  public static ResourceStream errorReportPath;
  
  public static boolean trialVersion;
  
  /**
   * When false, isLicenseValid returns true without any lookup. Only the 2012 branch sets it true.
   */
  public static boolean expiryCheck;
  
  public static boolean premiumContent;
  
  public static boolean premiumUnlocked;
  
  public static boolean splashEnabled;
  
  /**
   * 0 means standard controls and 1 alternate. Only case 60 picks 1.
   */
  public static int controlScheme;
  
  public static final int CONTROL_SCHEME_STANDARD = 0;
  
  public static final int CONTROL_SCHEME_ALTERNATE = 1;
  
  /**
   * Assigned inside the outer default branch, which the constant switch always takes, so it always
   * equals DISTRIBUTOR_DEFAULT.
   */
  public static final String DISTRIBUTOR;
  
  public static final String DISTRIBUTOR_DIRECT;
  
  public static final String DISTRIBUTOR_CARRIER;
  
  public static final String DISTRIBUTOR_PORTAL;
  
  public static final String DISTRIBUTOR_PARTNER;
  
  public static final String DISTRIBUTOR_ONLINE;
  
  public static final String DISTRIBUTOR_DEFAULT;
  
  public static boolean highscoresEnabled;
  
  public static boolean highscoresSubmit;
  
  public static boolean highscoresView;
  
  public static int highscoresTimeout;
  
  public static boolean highscoresLocal;
  
  public static boolean highscoresOnline;
  
  public static boolean highscoresFriends;
  
  public static boolean billingEnabled;
  
  public static int billingProvider;
  
  public static int billingMinCredits;
  
  public static int billingMaxCredits;
  
  public static int billingPriceTier;
  
  public static int billingCurrency;
  
  public static boolean promoEnabled;
  
  public static int promoCount;
  
  public static boolean promoLooping;
  
  public static boolean menuShowMore;
  
  public static boolean menuShowHelp;
  
  public static boolean menuShowAbout;
  
  public static boolean menuShowSettings;
  
  public static boolean bannerEnabled;
  
  public static int bannerType;
  
  public static final int BANNER_NONE = 0;
  
  public static final int BANNER_SMALL = 1;
  
  public static final int BANNER_LARGE = 2;
  
  public static int bannerLeft;
  
  public static int bannerTop;
  
  public static int bannerRight;
  
  public static int bannerBottom;
  
  public static boolean exitConfirm;
  
  public static boolean updateCheckEnabled;
  
  public static boolean updateCheckForced;
  
  public static ResourceStream updateHost;
  
  public static int updatePort;
  
  public static ResourceStream updatePath;
  
  public static ResourceStream updateQuery;
  
  public static ResourceStream updateFallback;
  
  public static boolean storeEnabled;
  
  public static boolean storeLinkEnabled;
  
  public static boolean storeSecure;
  
  public static boolean storeOnline;
  
  public static ResourceStream storeHost;
  
  public static int storePort;
  
  public static ResourceStream storePath;
  
  public static ResourceStream storeCatalogPath;
  
  public static ResourceStream storePurchasePath;
  
  public static boolean storeShowPrices;
  
  public static boolean storeShowIcons;
  
  public static boolean storeShowCatalog;
  
  public static boolean storeExtraOffer;
  
  public static ResourceStream storeOfferPath;
  
  public static ResourceStream storeInfoPath;
  
  public static boolean storeConfirm;
  
  public static boolean communityEnabled;
  
  public static boolean communityRegister;
  
  public static boolean communityNews;
  
  public static boolean communityUpload;
  
  public static ResourceStream communityHost;
  
  public static int communityPort;
  
  public static ResourceStream communityLoginPath;
  
  public static ResourceStream communityRegisterPath;
  
  public static ResourceStream communityNewsPath;
  
  public static ResourceStream communityUploadPath;
  
  public static ResourceStream communityScorePath;
  
  public static ResourceStream communityExtraPath;
  
  public static int communityMode;
  
  /**
   * Values for communityMode: the default branch sets -1, and every enabled community branch sets
   * 1.
   */
  public static final int COMMUNITY_OFF = -1;
  
  public static final int COMMUNITY_OFFLINE = 0;
  
  public static final int COMMUNITY_ONLINE = 1;
  
  /**
   * The timer configuration that updateTimer, isTimerValid, getTimerMinutesLeft and getTimerLimit
   * read. The 2012 branch gives 180 minutes, the other enabled branches give 60, and the default
   * branch gives -1 with the timer off.
   */
  public static boolean timerEnabled;
  
  public static int timerMinutes;
  
  public static String timerKeyName;
  
  public static boolean ratingPromptEnabled;
  
  public static boolean ratingPromptRepeat;
  
  public static int ratingPromptInterval;
  
  public static boolean newsEnabled;
  
  public static boolean newsAutoFetch;
  
  public static ResourceStream newsHost;
  
  public static int newsPort;
  
  public static ResourceStream newsPath;
  
  public static boolean adsEnabled;
  
  public static boolean adsAutoFetch;
  
  public static ResourceStream adsHost;
  
  public static int adsPort;
  
  public static ResourceStream adsPath;
  
  public static boolean partnerEnabled;
  
  public static ResourceStream partnerHost;
  
  public static ResourceStream partnerPath;
  
  public static boolean standaloneMode;
  
  public static ResourceStream partnerTitle;
  
  public static ResourceStream partnerMessage;
  
  public static ResourceStream partnerAccept;
  
  public static ResourceStream partnerDecline;
  
  public static ResourceStream partnerLink;
  
  public static final ResourceStream defaultKey;
  
  /**
   * These equal the literals compared in isLicenseValid. The first one is used when online.
   */
  private static final long expiryLimitA = 1089025211849L;
  
  private static final long expiryLimitB = 1104577211849L;
  
  private static final int RETRY_COUNT = 10;
  
  /**
   * Denominator for moveTo's fraction, so 512 means halfway along the move.
   */
  private static final int SCALE_UNIT = 1024;
  
  /**
   * moveTo stops halving once its scaled distance falls below this value.
   */
  private static final int MIN_STEP = 128;
  
  /**
   * Setting key that updateTimer reads and writes, built from timerKeyName at the end of the
   * static block.
   */
  private static final ResourceStream timerKey;
  
  /**
   * These equal the literals 139, 73 and 4 used in updateTimer's encoding: the modulus, the round
   * multiplier and the round count.
   */
  private static final long PRIME_A = 139L;
  
  private static final long PRIME_B = 73L;
  
  private static final long ROUNDS = 4L;
  
  /**
   * Twenty-six message fragments and lookup names. They serve as exception message prefixes, the
   * log line prefixes, the reflection names in logException and the service key in isLicenseValid.
   */
  private static String[] strings;
  
  static {
    // Each literal goes through decodeChars and then decodeString. The distributor names are
    // filled before the table entries.
    String[] table = new String[26];
    DISTRIBUTOR_DIRECT = decodeString(decodeChars(""));
    DISTRIBUTOR_PARTNER = decodeString(decodeChars(""));
    DISTRIBUTOR_DEFAULT = decodeString(decodeChars(""));
    DISTRIBUTOR_ONLINE = decodeString(decodeChars(""));
    DISTRIBUTOR_PORTAL = decodeString(decodeChars(""));
    DISTRIBUTOR_CARRIER = decodeString(decodeChars(""));
    table[0] = decodeString(decodeChars(""));
    table[1] = decodeString(decodeChars(""));
    table[2] = decodeString(decodeChars(""));
    table[3] = decodeString(decodeChars(""));
    table[4] = decodeString(decodeChars(""));
    table[5] = decodeString(decodeChars(""));
    table[6] = decodeString(decodeChars(""));
    table[7] = decodeString(decodeChars(""));
    table[8] = decodeString(decodeChars(""));
    table[9] = decodeString(decodeChars(""));
    table[10] = decodeString(decodeChars(""));
    table[11] = decodeString(decodeChars(""));
    table[12] = decodeString(decodeChars(""));
    table[13] = decodeString(decodeChars(""));
    table[14] = decodeString(decodeChars(""));
    table[15] = decodeString(decodeChars(""));
    table[16] = decodeString(decodeChars(""));
    table[17] = decodeString(decodeChars(""));
    table[18] = decodeString(decodeChars(""));
    table[19] = decodeString(decodeChars(""));
    table[20] = decodeString(decodeChars(""));
    table[21] = decodeString(decodeChars(""));
    table[22] = decodeString(decodeChars(""));
    table[23] = decodeString(decodeChars(""));
    table[24] = decodeString(decodeChars(""));
    table[25] = decodeString(decodeChars(""));
    strings = table;
    // The first switch sets debug and error report settings. 4050 takes the default branch: debug
    // off, reporting off, host and path null, port 80.
    switch (4050) {
      case 12:
        debugMode = true;
        debugOverlay = true;
        errorReportEnabled = false;
        errorReportHost = null;
        errorReportPort = 80;
        errorReportPath = null;
        break;
      case 1011:
        debugMode = false;
        debugOverlay = false;
        errorReportEnabled = false;
        errorReportHost = ResourceStream.of(decodeString(decodeChars("")));
        errorReportPort = 80;
        errorReportPath = ResourceStream.of(decodeString(decodeChars("")));
        break;
      default:
        debugMode = false;
        debugOverlay = false;
        errorReportEnabled = false;
        errorReportHost = null;
        errorReportPort = 80;
        errorReportPath = null;
        break;
    } 
    // 4050 is not listed, so the default branch sets trialVersion and expiryCheck both false.
    switch (4050) {
      case 10:
      case 50:
      case 70:
      case 90:
      case 92:
      case 94:
      case 110:
      case 120:
        trialVersion = true;
        expiryCheck = false;
        break;
      case 1010:
      case 1020:
      case 1030:
      case 1040:
      case 1050:
      case 1060:
        trialVersion = true;
        expiryCheck = false;
        break;
      case 2010:
      case 2020:
      case 2040:
      case 2060:
      case 2090:
      case 2120:
        trialVersion = true;
        expiryCheck = false;
        break;
      case 2012:
        trialVersion = true;
        expiryCheck = true;
        break;
      case 3010:
        trialVersion = true;
        expiryCheck = false;
        break;
      case 4010:
      case 4040:
        trialVersion = true;
        expiryCheck = false;
        break;
      default:
        trialVersion = false;
        expiryCheck = false;
        break;
    } 
    // 4050 falls to the default branch, so premium content is off and not unlocked.
    switch (4050) {
      case 2010:
      case 2011:
      case 2012:
      case 2040:
        premiumContent = true;
        premiumUnlocked = false;
        break;
      case 4010:
      case 4011:
        premiumContent = true;
        premiumUnlocked = true;
        break;
      default:
        premiumContent = false;
        premiumUnlocked = false;
        break;
    } 
    // 4050 is listed with 4020 and 4030, so the splash is disabled.
    switch (4050) {
      case 2030:
      case 2031:
      case 2050:
      case 2051:
      case 2070:
      case 2071:
      case 2100:
      case 2101:
      case 2110:
      case 2111:
        splashEnabled = false;
        break;
      case 4020:
      case 4030:
      case 4050:
        splashEnabled = false;
        break;
      default:
        splashEnabled = true;
        break;
    } 
    // Only case 60 selects the alternate scheme; 4050 gets 0.
    switch (4050) {
      case 60:
        controlScheme = 1;
        break;
      default:
        controlScheme = 0;
        break;
    } 
    // This switch has only a default branch, so it always runs. Every remaining setting is
    // assigned inside it, which keeps each final field assigned exactly once.
    switch (4050) {
      default:
        DISTRIBUTOR = DISTRIBUTOR_DEFAULT;
        // 4050 is absent from every high-score case, so all high-score flags end up false with a
        // timeout of 0.
        switch (4050) {
          case 10:
          case 11:
          case 12:
          case 30:
          case 50:
          case 70:
          case 71:
          case 80:
          case 90:
          case 91:
          case 92:
          case 93:
          case 94:
          case 95:
          case 110:
          case 111:
          case 120:
          case 121:
            highscoresEnabled = true;
            highscoresSubmit = true;
            highscoresView = true;
            highscoresTimeout = 300;
            highscoresLocal = true;
            highscoresOnline = false;
            highscoresFriends = false;
            break;
          case 1010:
          case 1011:
          case 1020:
          case 1021:
          case 1030:
          case 1040:
          case 1041:
          case 1050:
          case 1051:
          case 1060:
          case 1061:
            highscoresEnabled = true;
            highscoresSubmit = true;
            highscoresView = true;
            highscoresTimeout = 300;
            highscoresLocal = true;
            highscoresOnline = false;
            highscoresFriends = false;
            break;
          case 2010:
          case 2020:
          case 2040:
          case 2060:
          case 2090:
          case 2120:
            highscoresEnabled = true;
            highscoresSubmit = true;
            highscoresView = true;
            highscoresTimeout = 300;
            highscoresLocal = false;
            highscoresOnline = true;
            highscoresFriends = false;
            break;
          case 2011:
          case 2021:
          case 2041:
          case 2061:
          case 2080:
          case 2101:
          case 2121:
            highscoresEnabled = true;
            highscoresSubmit = true;
            highscoresView = true;
            highscoresTimeout = 300;
            highscoresLocal = false;
            highscoresOnline = true;
            highscoresFriends = false;
            break;
          case 4010:
          case 4040:
            highscoresEnabled = true;
            highscoresSubmit = true;
            highscoresView = true;
            highscoresTimeout = 300;
            highscoresLocal = false;
            highscoresOnline = false;
            highscoresFriends = false;
            break;
          case 4011:
          case 4041:
            highscoresEnabled = true;
            highscoresSubmit = true;
            highscoresView = true;
            highscoresTimeout = 300;
            highscoresLocal = false;
            highscoresOnline = true;
            highscoresFriends = true;
            break;
          default:
            highscoresEnabled = false;
            highscoresSubmit = false;
            highscoresView = false;
            highscoresTimeout = 0;
            highscoresLocal = false;
            highscoresOnline = false;
            highscoresFriends = false;
            break;
        } 
        // 4050 gets the default branch: billing off and every billing number -1.
        switch (4050) {
          case 11:
          case 91:
          case 93:
          case 95:
          case 111:
          case 121:
            billingEnabled = true;
            billingProvider = 7;
            billingMinCredits = -1;
            billingMaxCredits = -1;
            billingPriceTier = -1;
            billingCurrency = -1;
            break;
          case 50:
            billingEnabled = true;
            billingProvider = 5;
            billingMinCredits = 2;
            billingMaxCredits = 2;
            billingPriceTier = -1;
            billingCurrency = -1;
            break;
          case 1011:
          case 1021:
          case 1041:
          case 1051:
          case 1061:
            billingEnabled = true;
            billingProvider = 10;
            billingMinCredits = -1;
            billingMaxCredits = -1;
            billingPriceTier = -1;
            billingCurrency = -1;
            break;
          case 2011:
          case 2021:
          case 2031:
          case 2041:
          case 2051:
          case 2061:
          case 2071:
          case 2080:
          case 2101:
          case 2111:
          case 2121:
            billingEnabled = true;
            billingProvider = 10;
            billingMinCredits = -1;
            billingMaxCredits = -1;
            billingPriceTier = -1;
            billingCurrency = -1;
            break;
          case 2012:
            billingEnabled = true;
            billingProvider = 22;
            billingMinCredits = -1;
            billingMaxCredits = -1;
            billingPriceTier = -1;
            billingCurrency = -1;
            break;
          default:
            billingEnabled = false;
            billingProvider = -1;
            billingMinCredits = -1;
            billingMaxCredits = -1;
            billingPriceTier = -1;
            billingCurrency = -1;
            break;
        } 
        // 4050 gets the default branch: promotions off with a count of 0.
        switch (4050) {
          case 11:
          case 12:
          case 30:
          case 50:
          case 70:
          case 71:
          case 80:
          case 91:
          case 93:
          case 95:
          case 110:
          case 111:
          case 120:
          case 121:
            promoEnabled = true;
            promoCount = 5;
            promoLooping = false;
            break;
          default:
            promoEnabled = false;
            promoCount = 0;
            promoLooping = false;
            break;
        } 
        // Each branch sets all four menu flags and all banner values, so no value is left over
        // from another branch.
        switch (4050) {
          case 10:
          case 11:
          case 70:
            menuShowMore = true;
            menuShowHelp = true;
            menuShowAbout = true;
            menuShowSettings = true;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 12:
          case 20:
          case 30:
          case 71:
          case 80:
            menuShowMore = true;
            menuShowHelp = true;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 40:
          case 120:
          case 121:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 50:
          case 100:
          case 101:
            menuShowMore = false;
            menuShowHelp = false;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 90:
          case 91:
          case 92:
          case 93:
          case 94:
          case 95:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = true;
            menuShowSettings = true;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 96:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = true;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 110:
          case 111:
            menuShowMore = true;
            menuShowHelp = true;
            menuShowAbout = true;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 1010:
          case 1011:
          case 1040:
          case 1041:
          case 1050:
          case 1051:
            menuShowMore = true;
            menuShowHelp = true;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 1020:
          case 1021:
          case 1060:
          case 1061:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 1030:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = true;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 2010:
          case 2011:
          case 2012:
          case 2060:
          case 2061:
          case 2080:
          case 2090:
            menuShowMore = true;
            menuShowHelp = true;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 2020:
          case 2021:
          case 2030:
          case 2031:
          case 2040:
          case 2041:
          case 2070:
          case 2071:
          case 2100:
          case 2101:
          case 2120:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 2050:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = true;
            menuShowSettings = true;
            bannerEnabled = true;
            bannerType = 1;
            bannerLeft = 700;
            bannerTop = 470;
            bannerRight = 782;
            bannerBottom = 495;
            break;
          case 2051:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = true;
            menuShowSettings = true;
            bannerEnabled = true;
            bannerType = 1;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 2110:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = true;
            menuShowSettings = true;
            bannerEnabled = true;
            bannerType = 2;
            bannerLeft = 644;
            bannerTop = 516;
            bannerRight = 784;
            bannerBottom = 568;
            break;
          case 2111:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = true;
            menuShowSettings = true;
            bannerEnabled = true;
            bannerType = 2;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 2121:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = true;
            menuShowSettings = true;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 4010:
          case 4011:
            menuShowMore = true;
            menuShowHelp = true;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          // The branch 4050 takes: only the more entry is shown, and no banner is enabled.
          case 4020:
          case 4040:
          case 4041:
          case 4050:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          case 4030:
            menuShowMore = true;
            menuShowHelp = false;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
          default:
            menuShowMore = false;
            menuShowHelp = false;
            menuShowAbout = false;
            menuShowSettings = false;
            bannerEnabled = false;
            bannerType = 0;
            bannerLeft = 0;
            bannerTop = 0;
            bannerRight = 0;
            bannerBottom = 0;
            break;
        } 
        // 4050 is listed, so exit confirmation is on.
        switch (4050) {
          case 10:
          case 11:
          case 70:
          case 90:
          case 91:
          case 92:
          case 93:
          case 94:
          case 95:
          case 96:
          case 100:
          case 101:
          case 110:
          case 111:
          case 120:
          case 121:
            exitConfirm = true;
            break;
          case 1010:
          case 1011:
          case 1020:
          case 1021:
          case 1030:
          case 1040:
          case 1041:
          case 1050:
          case 1051:
          case 1060:
          case 1061:
            exitConfirm = true;
            break;
          case 2010:
          case 2011:
          case 2012:
          case 2020:
          case 2021:
          case 2030:
          case 2031:
          case 2040:
          case 2041:
          case 2050:
          case 2051:
          case 2060:
          case 2061:
          case 2070:
          case 2071:
          case 2080:
          case 2090:
          case 2100:
          case 2101:
          case 2110:
          case 2111:
          case 2120:
          case 2121:
            exitConfirm = true;
            break;
          case 4010:
          case 4011:
          case 4020:
          case 4030:
          case 4040:
          case 4041:
          case 4050:
            exitConfirm = true;
            break;
          default:
            exitConfirm = false;
            break;
        } 
        // 4050 gets the default branch: update checks off, streams null, port 80.
        switch (4050) {
          case 11:
            updateCheckEnabled = true;
            updateCheckForced = false;
            updateHost = ResourceStream.of(decodeString(decodeChars("")));
            updatePort = 80;
            updatePath = ResourceStream.of(decodeString(decodeChars("")));
            updateQuery = ResourceStream.of(decodeString(decodeChars("")));
            updateFallback = null;
            break;
          case 1011:
            updateCheckEnabled = true;
            updateCheckForced = false;
            updateHost = ResourceStream.of(decodeString(decodeChars("")));
            updatePort = 80;
            updatePath = ResourceStream.of(decodeString(decodeChars("")));
            updateQuery = ResourceStream.of(decodeString(decodeChars("")));
            updateFallback = null;
            break;
          case 2011:
            updateCheckEnabled = true;
            updateCheckForced = false;
            updateHost = ResourceStream.of(decodeString(decodeChars("")));
            updatePort = 80;
            updatePath = ResourceStream.of(decodeString(decodeChars("")));
            updateQuery = ResourceStream.of(decodeString(decodeChars("")));
            updateFallback = null;
            break;
          default:
            updateCheckEnabled = false;
            updateCheckForced = false;
            updateHost = null;
            updatePort = 80;
            updatePath = null;
            updateQuery = null;
            updateFallback = null;
            break;
        } 
        // 4050 gets the default branch: the store is off and every store stream is null.
        switch (4050) {
          case 10:
          case 11:
          case 70:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = false;
            storeOfferPath = null;
            storeInfoPath = null;
            storeConfirm = false;
            break;
          case 90:
          case 91:
          case 92:
          case 93:
          case 94:
          case 95:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = false;
            storeOfferPath = null;
            storeInfoPath = null;
            storeConfirm = true;
            break;
          case 110:
          case 1050:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = true;
            storeOfferPath = null;
            storeInfoPath = ResourceStream.of(decodeString(decodeChars("")));
            storeConfirm = false;
            break;
          case 1010:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = false;
            storeOfferPath = null;
            storeInfoPath = ResourceStream.of(decodeString(decodeChars("")));
            storeConfirm = false;
            break;
          case 1011:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = false;
            storeOfferPath = null;
            storeInfoPath = null;
            storeConfirm = false;
            break;
          case 1020:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = null;
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = false;
            storeExtraOffer = true;
            storeOfferPath = ResourceStream.of(decodeString(decodeChars("")));
            storeInfoPath = null;
            storeConfirm = true;
            break;
          case 1040:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = true;
            storeOfferPath = null;
            storeInfoPath = ResourceStream.of(decodeString(decodeChars("")));
            storeConfirm = false;
            break;
          case 2010:
          case 2090:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = false;
            storeOfferPath = null;
            storeInfoPath = ResourceStream.of(decodeString(decodeChars("")));
            storeConfirm = false;
            break;
          case 2011:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = false;
            storeOfferPath = null;
            storeInfoPath = null;
            storeConfirm = false;
            break;
          case 2012:
            storeEnabled = true;
            storeLinkEnabled = true;
            storeSecure = false;
            storeOnline = true;
            storeHost = ResourceStream.of(decodeString(decodeChars("")));
            storePort = 80;
            storePath = ResourceStream.of(decodeString(decodeChars("")));
            storeCatalogPath = ResourceStream.of(decodeString(decodeChars("")));
            storePurchasePath = ResourceStream.of(decodeString(decodeChars("")));
            storeShowPrices = true;
            storeShowIcons = true;
            storeShowCatalog = true;
            storeExtraOffer = false;
            storeOfferPath = null;
            storeInfoPath = ResourceStream.of(decodeString(decodeChars("")));
            storeConfirm = true;
            break;
          default:
            storeEnabled = false;
            storeLinkEnabled = false;
            storeSecure = false;
            storeOnline = false;
            storeHost = null;
            storePort = 80;
            storePath = null;
            storeCatalogPath = null;
            storePurchasePath = null;
            storeShowPrices = false;
            storeShowIcons = false;
            storeShowCatalog = false;
            storeExtraOffer = false;
            storeOfferPath = null;
            storeInfoPath = null;
            storeConfirm = false;
            break;
        } 
        // 4050 is listed here, so community features are fully on: registration, news and upload
        // enabled, streams decoded, port 80 and mode 1.
        switch (4050) {
          case 10:
          case 70:
          case 100:
          case 110:
          case 120:
          case 1010:
          case 1030:
          case 1040:
          case 1050:
          case 1060:
          case 2010:
          case 2012:
          case 2030:
          case 2040:
          case 2050:
          case 2060:
          case 2070:
          case 2090:
          case 2100:
          case 2110:
          case 2120:
          case 4010:
          case 4020:
          case 4030:
          case 4040:
          case 4050:
            communityEnabled = true;
            communityRegister = true;
            communityNews = true;
            communityUpload = true;
            communityHost = ResourceStream.of(decodeString(decodeChars("")));
            communityPort = 80;
            communityLoginPath = ResourceStream.of(decodeString(decodeChars("")));
            communityRegisterPath = ResourceStream.of(decodeString(decodeChars("")));
            communityNewsPath = ResourceStream.of(decodeString(decodeChars("")));
            communityUploadPath = ResourceStream.of(decodeString(decodeChars("")));
            communityScorePath = ResourceStream.of(decodeString(decodeChars("")));
            communityExtraPath = null;
            communityMode = 1;
            break;
          case 11:
          case 111:
          case 1011:
          case 1051:
            communityEnabled = true;
            communityRegister = false;
            communityNews = true;
            communityUpload = true;
            communityHost = ResourceStream.of(decodeString(decodeChars("")));
            communityPort = 80;
            communityLoginPath = ResourceStream.of(decodeString(decodeChars("")));
            communityRegisterPath = ResourceStream.of(decodeString(decodeChars("")));
            communityNewsPath = ResourceStream.of(decodeString(decodeChars("")));
            communityUploadPath = ResourceStream.of(decodeString(decodeChars("")));
            communityScorePath = ResourceStream.of(decodeString(decodeChars("")));
            communityExtraPath = null;
            communityMode = 1;
            break;
          case 90:
          case 92:
          case 94:
          case 96:
          case 1020:
          case 2020:
            communityEnabled = true;
            communityRegister = true;
            communityNews = true;
            communityUpload = true;
            communityHost = ResourceStream.of(decodeString(decodeChars("")));
            communityPort = 80;
            communityLoginPath = ResourceStream.of(decodeString(decodeChars("")));
            communityRegisterPath = ResourceStream.of(decodeString(decodeChars("")));
            communityNewsPath = ResourceStream.of(decodeString(decodeChars("")));
            communityUploadPath = ResourceStream.of(decodeString(decodeChars("")));
            communityScorePath = ResourceStream.of(decodeString(decodeChars("")));
            communityExtraPath = null;
            communityMode = 1;
            break;
          case 91:
          case 93:
          case 95:
          case 101:
          case 1021:
            communityEnabled = true;
            communityRegister = false;
            communityNews = true;
            communityUpload = true;
            communityHost = ResourceStream.of(decodeString(decodeChars("")));
            communityPort = 80;
            communityLoginPath = ResourceStream.of(decodeString(decodeChars("")));
            communityRegisterPath = ResourceStream.of(decodeString(decodeChars("")));
            communityNewsPath = ResourceStream.of(decodeString(decodeChars("")));
            communityUploadPath = ResourceStream.of(decodeString(decodeChars("")));
            communityScorePath = ResourceStream.of(decodeString(decodeChars("")));
            communityExtraPath = null;
            communityMode = 1;
            break;
          case 2011:
          case 2021:
          case 2031:
          case 2041:
          case 2051:
          case 2061:
          case 2071:
          case 2080:
          case 2101:
          case 2111:
          case 2121:
            communityEnabled = true;
            communityRegister = true;
            communityNews = false;
            communityUpload = false;
            communityHost = null;
            communityPort = 80;
            communityLoginPath = null;
            communityRegisterPath = null;
            communityNewsPath = null;
            communityUploadPath = null;
            communityScorePath = null;
            communityExtraPath = null;
            communityMode = 1;
            break;
          case 4011:
          case 4041:
            communityEnabled = true;
            communityRegister = true;
            communityNews = false;
            communityUpload = false;
            communityHost = null;
            communityPort = 80;
            communityLoginPath = null;
            communityRegisterPath = null;
            communityNewsPath = null;
            communityUploadPath = null;
            communityScorePath = null;
            communityExtraPath = null;
            communityMode = 1;
            break;
          default:
            communityEnabled = false;
            communityRegister = false;
            communityNews = false;
            communityUpload = false;
            communityHost = null;
            communityPort = 80;
            communityLoginPath = null;
            communityRegisterPath = null;
            communityNewsPath = null;
            communityUploadPath = null;
            communityScorePath = null;
            communityExtraPath = null;
            communityMode = -1;
            break;
        } 
        // 4050 gets the default branch, which turns the timer off with -1 minutes but still fills
        // timerKeyName, because timerKey is built from it below.
        switch (4050) {
          case 10:
          case 70:
          case 90:
          case 92:
          case 94:
          case 110:
          case 120:
            timerEnabled = true;
            timerMinutes = 60;
            timerKeyName = decodeString(decodeChars(""));
            break;
          case 1010:
          case 1020:
          case 1030:
          case 1040:
          case 1050:
          case 1060:
            timerEnabled = true;
            timerMinutes = 60;
            timerKeyName = decodeString(decodeChars(""));
            break;
          case 2010:
          case 2020:
          case 2040:
          case 2060:
          case 2090:
          case 2120:
            timerEnabled = true;
            timerMinutes = 60;
            timerKeyName = decodeString(decodeChars(""));
            break;
          case 2012:
            timerEnabled = true;
            timerMinutes = 180;
            timerKeyName = decodeString(decodeChars(""));
            break;
          case 4010:
          case 4040:
            timerEnabled = true;
            timerMinutes = 60;
            timerKeyName = decodeString(decodeChars(""));
            break;
          default:
            timerEnabled = false;
            timerMinutes = -1;
            timerKeyName = decodeString(decodeChars(""));
            break;
        } 
        // 4050 is listed, so the rating prompt is on and repeats with an interval of 1.
        switch (4050) {
          case 10:
          case 70:
          case 90:
          case 92:
          case 94:
          case 96:
          case 110:
          case 120:
            ratingPromptEnabled = true;
            ratingPromptRepeat = true;
            ratingPromptInterval = 7;
            break;
          case 1010:
          case 1020:
          case 1030:
          case 1040:
          case 1050:
          case 1060:
            ratingPromptEnabled = true;
            ratingPromptRepeat = true;
            ratingPromptInterval = 5;
            break;
          case 2010:
          case 2012:
          case 2020:
          case 2030:
          case 2040:
          case 2050:
          case 2060:
          case 2070:
          case 2090:
          case 2100:
          case 2110:
          case 2120:
            ratingPromptEnabled = true;
            ratingPromptRepeat = true;
            ratingPromptInterval = 1;
            break;
          case 4010:
          case 4020:
          case 4030:
          case 4040:
          case 4050:
            ratingPromptEnabled = true;
            ratingPromptRepeat = true;
            ratingPromptInterval = 1;
            break;
          default:
            ratingPromptEnabled = false;
            ratingPromptRepeat = false;
            ratingPromptInterval = 0;
            break;
        } 
        // 4050 gets the default branch: news off with null streams.
        switch (4050) {
          case 2010:
          case 2040:
          case 2060:
          case 2090:
            newsEnabled = true;
            newsAutoFetch = true;
            newsHost = ResourceStream.of(decodeString(decodeChars("")));
            newsPort = 80;
            newsPath = ResourceStream.of(decodeString(decodeChars("")));
            break;
          case 4010:
          case 4040:
            newsEnabled = true;
            newsAutoFetch = true;
            newsHost = ResourceStream.of(decodeString(decodeChars("")));
            newsPort = 80;
            newsPath = ResourceStream.of(decodeString(decodeChars("")));
            break;
          default:
            newsEnabled = false;
            newsAutoFetch = false;
            newsHost = null;
            newsPort = 80;
            newsPath = null;
            break;
        } 
        // 4050 gets the default branch: ads off with null streams.
        switch (4050) {
          case 2010:
          case 2012:
            adsEnabled = true;
            adsAutoFetch = true;
            adsHost = ResourceStream.of(decodeString(decodeChars("")));
            adsPort = 80;
            adsPath = ResourceStream.of(decodeString(decodeChars("")));
            break;
          case 2011:
            adsEnabled = true;
            adsAutoFetch = true;
            adsHost = ResourceStream.of(decodeString(decodeChars("")));
            adsPort = 80;
            adsPath = ResourceStream.of(decodeString(decodeChars("")));
            break;
          case 4010:
            adsEnabled = true;
            adsAutoFetch = true;
            adsHost = ResourceStream.of(decodeString(decodeChars("")));
            adsPort = 80;
            adsPath = ResourceStream.of(decodeString(decodeChars("")));
            break;
          case 4011:
            adsEnabled = true;
            adsAutoFetch = true;
            adsHost = ResourceStream.of(decodeString(decodeChars("")));
            adsPort = 80;
            adsPath = ResourceStream.of(decodeString(decodeChars("")));
            break;
          default:
            adsEnabled = false;
            adsAutoFetch = false;
            adsHost = null;
            adsPort = 80;
            adsPath = null;
            break;
        } 
        defaultKey = ResourceStream.of(decodeString(decodeChars("")));
        // Only case 2101 turns the partner settings on. 4050 gets the default branch, with
        // standaloneMode true and every partner stream null.
        switch (4050) {
          case 2101:
            partnerEnabled = true;
            partnerHost = ResourceStream.of(decodeString(decodeChars("")));
            partnerPath = ResourceStream.of(decodeString(decodeChars("")));
            standaloneMode = false;
            partnerTitle = ResourceStream.of(decodeString(decodeChars("")));
            partnerMessage = ResourceStream.of(decodeString(decodeChars("")));
            partnerAccept = ResourceStream.of(decodeString(decodeChars("")));
            partnerDecline = ResourceStream.of(decodeString(decodeChars("")));
            partnerLink = ResourceStream.of(decodeString(decodeChars("")));
            break;
          default:
            partnerEnabled = false;
            partnerHost = null;
            partnerPath = null;
            standaloneMode = true;
            partnerTitle = null;
            partnerMessage = null;
            partnerAccept = null;
            partnerDecline = null;
            partnerLink = null;
            break;
        } 
        // Built last, after the timer switch has set timerKeyName in every branch.
        timerKey = ResourceStream.of(timerKeyName);
        break;
    } 
  }
  
  // First step of unmasking an obfuscated string literal.
  private static char[] decodeChars(String text) {
    // Works on a new array, since toCharArray returns a copy, so the literal is left unchanged.
    char[] chars = text.toCharArray();
    char[] current = chars;
    int length;
    char[] result;
    do {
      length = current.length;
      result = chars;
      // Any length other than 1 returns the array unchanged. Only a one-character input leaves the
      // loop.
      if (length != 1)
        return result; 
      chars = result;
      current = result;
    } while (length == 0);
    result = chars;
    // A single character gets one extra XOR with a fixed mask before decodeString processes it.
    current[0] ^= 0x6c;
    return result;
  }
  
  // Second step of unmasking an obfuscated string literal.
  private static String decodeString(char[] chars) {
    // XORs every character in place with one of five key values, chosen by its position mod 5, and
    // returns the interned result.
    int length = chars.length;
    int index = 0;
    int limit = length;
    char[] source = chars;
    int pass;
    // With length 1 the first pass goes straight to the XOR step. Any other length first checks
    // the end condition, so an empty array returns an empty interned string at once.
    if (length == 1) {
      pass = 0;
    } else {
      pass = 1;
    } 
    while (true) {
      if (pass != 0) {
        // Ends once every position has been processed, interning the String built from the changed
        // array.
        if (limit <= index)
          return new String(source).intern(); 
        pass = 0;
        continue;
      } 
      char[] target = source;
      int position = index;
      while (true) {
        char c = target[position];
        int key;
        // The key repeats every five characters, so positions 0 and 5 use the same key.
        switch (index % 5) {
          case 0:
            key = 115;
            break;
          case 1:
            key = 17;
            break;
          case 2:
            key = 92;
            break;
          case 3:
            key = 52;
            break;
          default:
            key = 108;
            break;
        } 
        target[position] = (char)(c ^ key);
        index++;
        // For any non-empty array this always holds, so after each character control returns to
        // the end check before the next one.
        if (limit != 0) {
          pass = 1;
          break;
        } 
        target = source;
        position = limit;
      } 
    } 
  }
}
