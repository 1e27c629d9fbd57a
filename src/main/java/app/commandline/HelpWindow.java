/*
 * Runs a script of help-window commands for an ActionWidget host and holds the display state the
 * host reads back through getters: the shown file, font, help bubble and its position, and scroll
 * and fade progress. Each advance call first replays a pending interaction. It then counts down
 * any timed wait, scroll or fade, and executes script commands until one sets blocked or the
 * script ends, which closes the host's session. Commands arrive through handleCommand and
 * handleTableCommand, whose start methods set blocked. Instances come from a static pool through
 * create, which must run first because most methods call back into the host.
 */
package app.commandline;

import app.pool.HelpCommands;

import engine.script.TextElement;
import engine.script.state.Context;

import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.codec.Primitives;
import neat.system.ObjectPool;

public class HelpWindow extends TextElement
{
  private ActionWidget host = null;
  /**
   * Script text buffer; it exists only between reuse and recycle.
   */
  private TextBuilder stack = null;
  private boolean visible;

  /**
   * True while a wait, scroll or fade runs; advance executes no commands until it clears, and the
   * start methods throw if it is already set.
   */
  private boolean blocked;
  
  private ResourceStream showFile = null;
  private ResourceStream font = null;
  
  private boolean timed;
  /**
   * Remaining wait in the same units as the elapsed value passed to advance; a negative value is
   * never counted down, so such a wait ends only through tryInteract or resetState.
   */
  private int timeLeft;
  
  private boolean scrolling;
  private boolean scrollIn;
  /**
   * Scroll progress from 0 upward; reaching 1 ends the scroll, and the last step can leave it
   * slightly above 1.
   */
  private float scrollPos;
  private float scrollRate;
  
  private boolean fading;
  private boolean fadeIn;
  private int fadeTime;
  private int fadeStep;
  
  private boolean helpActive;
  private ResourceStream helpBubble = null;
  private ResourceStream helpReserved = null;
  private int helpSize;
  private int helpX;
  private int helpY;
  
  private boolean interactive;
  private boolean interactInside;
  /**
   * Set when an interaction was accepted with no timed wait to cancel; advance replays it while
   * blocked, so it can end a wait that starts later.
   */
  private boolean interacted;
  
  private boolean helpForced;
  
  /**
   * Shared by all instances; create takes from it and delete returns to it.
   */
  private static ObjectPool pool;
  private static Class poolClass;
  /**
   * Exception messages, filled in the static block; index 0 is used when a start method is called
   * while blocked.
   */
  private static String[] strings;
  
  private static final int[] KEY = { 38, 82, 82, 78, 4 };
  
  private void setHost(ActionWidget host)
  { this.host = host; }
  
  void resetState()
  {
    blocked = false;
    timed = false;
    scrolling = false;
    fading = false;
    clearHelp();
    
    host.updateVisual();
  }
  
  void setVisible(boolean visible)
  {
    if (this.visible == visible)
      return;
    this.visible = visible;
    host.updateVisual();
  }
  
  boolean isVisible()
  { return visible; }
  
  void advance(int elapsed)
  {
  	// A stored interaction is retried with interactInside as its inside flag, so the inside check
  	// always passes; if a timed wait is running now, the retry ends it before the countdown below.
  	if (blocked && interactive)
  		if (interacted)
  			tryInteract(interactInside);
  		
    // Example: timeLeft 100 and elapsed 30 leaves 70; a later elapsed of 80 gives -10, which ends
    // the wait and unblocks.
    if (timed && timeLeft >= 0)
    {
      timeLeft -= elapsed;
      if (timeLeft <= 0)
      {
        timed = false;
        blocked = false;
      }
    }
    
    if (scrolling)
    {
      // scrollRate is 1/speed, so the scroll lasts about speed units of elapsed: with speed 500
      // and 16 per call, scrollPos is 0.992 after 31 calls and 1.024 after 32, which ends it.
      scrollPos += scrollRate * elapsed;
      if (scrollPos >= 1)
      {
        scrolling = false;
        blocked = false;
      }
      host.updateLayout();
    }
    
    if (fading)
    {
      // The fade ends once the accumulated steps reach fadeTime; getFadeProgress reports fadeStep
      // / fadeTime, e.g. 250 of 1000 gives 0.25.
      fadeStep += elapsed;
      if (fadeStep >= fadeTime)
      {
        fading = false;
        blocked = false;
      }
      host.updateLayout();
    }
    
    // executeNext returning false means the script is over; the session is closed and the loop
    // left.
    while (!blocked)
      if (!executeNext(stack))
      {
        host.closeSession();
        break;
      }
  }

  boolean isBlocked()
  { return blocked; }

  /**
   * Keeps its own copy and hands the caller's value itself to the host, so the caller stays
   * responsible for deleting value.
   */
  private void setFont(ResourceStream value)
  {
    if (font != null)
    {
      font.delete();
      font = null;
    }
    if (value != null)
      font = value.copy();
    host.selectFont(value);
  }
  
  ResourceStream getFont()
  { return font; }
  
  /**
   * Blocks command execution until advance counts the time down or tryInteract ends the wait.
   */
  private void startWait(int time)
  {
    if (blocked)
      throw new RuntimeException(strings[0]);
    blocked = true;
    timed = true;
    timeLeft = time;
  }

  /**
   * speed is the scroll's duration in elapsed units; a new scroll always restarts at position 0
   * and asks the host for a layout pass.
   */
  private void startScroll(boolean in, float speed)
  {
    if (blocked)
      throw new RuntimeException(strings[0]);
    blocked = true;
    scrolling = true;
    scrollIn = in;
    scrollRate = 1f / speed;
    scrollPos = 0;
    host.updateLayout();
  }
  
  boolean isScrolling()
  { return scrolling; }
  
  boolean isScrollIn()
  { return scrollIn; }
  
  float getScrollPos()
  { return scrollPos; }
  
  /**
   * When the game has fades disabled this returns without blocking, so the script keeps running in
   * the same advance call.
   */
  private void startFade(boolean in, int time)
  {
    if (blocked)
      throw new RuntimeException(strings[0]);
    
    if (!host.getGame().isFadeEnabled())
      return;
    
    blocked = true;
    fading = true;
    fadeIn = in;
    fadeTime = time;
    fadeStep = 0;
    host.updateLayout();
  }
  
  boolean isFading()
  { return fading; }
  
  boolean isFadeIn()
  { return fadeIn; }
  
  float getFadeProgress()
  { return (float) fadeStep / fadeTime; }
  
  /**
   * A null value also clears the help bubble; a non-null value is copied, which lets handleCommand
   * delete its built stream afterwards.
   */
  private void show(ResourceStream value)
  {
    if (blocked)
      throw new RuntimeException(strings[0]);
    if (showFile != null)
    {
      showFile.delete();
      showFile = null;
    }
    if (value != null)
      showFile = value.copy();
    else
      clearHelp();
    host.updateVisual();
  }
  
  ResourceStream getShowFile()
  { return showFile; }
  
  /**
   * Swaps in copies of the bubble and reserved streams, deleting the earlier ones; a null argument
   * leaves that slot empty.
   */
  private void setHelp(ResourceStream bubble, ResourceStream reserved, int size, int x, int y)
  {
    helpActive = true;
    if (helpBubble != null)
    {
      helpBubble.delete();
      helpBubble = null;
    }
    if (bubble != null)
      helpBubble = bubble.copy();
    if (helpReserved != null)
    {
      helpReserved.delete();
      helpReserved = null;
    }
    if (reserved != null)
      helpReserved = reserved.copy();
    helpSize = size;
    helpX = x;
    helpY = y;
  }
  
  public void setHelpPosition(int x, int y)
  { helpX = x; helpY = y; }
  
  private void clearHelp()
  {
    helpActive = false;
    if (helpBubble != null)
    {
      helpBubble.delete();
      helpBubble = null;
    }
    if (helpReserved != null)
    {
      helpReserved.delete();
      helpReserved = null;
    }
  }
  
  boolean isHelpActive()
  { return helpActive; }
  
  ResourceStream getHelpBubble()
  { return helpBubble; }
  
  ResourceStream getHelpReserved()
  { return helpReserved; }
  
  int getHelpSize()
  { return helpSize; }
  
  int getHelpX()
  { return helpX; }
  
  int getHelpY()
  { return helpY; }
  
  /**
   * Plain mode: any interaction counts, inside or not.
   */
  private void setInteract(boolean interactive)
  {
    this.interactive = interactive;
    this.interactInside = false;
  }
  
  /**
   * Inside mode: enabling it also enables interaction, and tryInteract then rejects calls with
   * inside false.
   */
  private void setInteractInside(boolean enabled)
  {
    interactive = enabled;
    this.interactInside = enabled;
  }
  
  /**
   * Returns false and drops any pending interaction when interaction is off or the inside rule
   * fails. An accepted interaction during a timed wait ends the wait and unblocks at once;
   * otherwise it is kept in interacted for advance to replay.
   */
  boolean tryInteract(boolean inside)
  {
    if (!interactive)
    {
      interacted = false;
      return false;
    }
    else if (interactInside && !inside)
    {
      interacted = false;
      return false;
    }
    if (timed)
    {
      timed = false;
      interacted = blocked = false;
    }
    else
      interacted = true;
    return true;
  }
  
  private void forceHelp()
  {
    helpForced = true;
    host.updateVisual();
  }
  
  boolean isHelpForced()
  { return helpForced; }
  
  public void bind(Context state)
  { super.bind(state); }

  /**
   * Needs a host, because resetState calls it; it ends any wait, scroll or fade, clears help,
   * empties the buffer and releases the shown file and font, leaving helpForced and the
   * interaction settings as they are.
   */
  public void reset()
  {
    super.reset();
    resetState();
    stack.setLength(0);
    if (showFile != null)
    {
      showFile.delete();
      showFile = null;
    }
    if (font != null)
    {
      font.delete();
      font = null;
    }
  }
  
  /**
   * SHOW and WAIT return false while blocked instead of reaching the throwing start methods;
   * unhandled commands go to the superclass.
   */
  protected boolean handleCommand(ResourceStream command, ResourceStream value, TextBuilder stack)
  {
    if (command.equals(HelpCommands.COMMAND__FONT))
      setFont(value);
    else if (command.equals(HelpCommands.COMMAND__SHOW))
    {
      if (isBlocked())
        return false;
      
      if (value.equals(HelpCommands.COMMAND__SHOW__ON))
      {
        // An empty buffer means no text was collected, so the file and the help bubble are hidden.
        if (stack.length() == 0) //build null
          show(null);
        else
        {
	        // The built stream is deleted after show, which has kept its own copy, and the buffer
	        // is emptied for the next text.
	        ResourceStream show = stack.build();
	        stack.setLength(0);
	        show(show);
	        show.delete();
        }
        // Showing text turns interaction off; an INTERACT or INTERACT_INSIDE command turns it back
        // on.
        setInteract(false);
      }
      else if (value.equals(HelpCommands.COMMAND__SHOW__INTERACT))
      {
      	setInteract(true);
      }
      else if (value.equals(HelpCommands.COMMAND__SHOW__INTERACT_INSIDE))
      {
      	setInteractInside(true);
      }
      else if (value.equals(HelpCommands.COMMAND__SHOW__OFF))
        show(null);
    }
    else if (command.equals(HelpCommands.COMMAND__WAIT))
    {
      if (isBlocked())
        return false;
      
      startWait(Primitives.toInt(value));
    }
    else if (command.equals(HelpCommands.COMMAND__FORCE_HELP))
    	forceHelp();
    else
      return super.handleCommand(command, value, stack);
    return true;
  }
  
  /**
   * HELP has no blocked check. A missing bubble clears help; a missing size becomes 0 and a
   * missing x or y keeps the current position, so a later HELP can change the bubble without
   * moving it.
   */
  protected boolean handleTableCommand(ResourceStream command, PooledHashtable value, TextBuilder stack)
  {
    if (command.equals(HelpCommands.COMMAND__HELP))
    {
      ResourceStream bubble = (ResourceStream)value.get(HelpCommands.COMMAND__HELP__BUBBLE);
      if (bubble == null)
        clearHelp();
      else
      {
        ResourceStream reserved = (ResourceStream)value.get(HelpCommands.COMMAND__HELP__BUBBLE_RESERVED);
        ResourceStream size = (ResourceStream)value.get(HelpCommands.COMMAND__HELP__BUBBLE_SIZE);
        int nSize = 0;
        if (size != null)
          nSize = Primitives.toInt(size);
        
        ResourceStream x = (ResourceStream)value.get(HelpCommands.COMMAND__HELP__X);
        int nX = this.helpX;
        if (x != null)
          nX = Primitives.toInt(x);
        ResourceStream y = (ResourceStream)value.get(HelpCommands.COMMAND__HELP__Y);
        int nY = this.helpY;
        if (y != null)
          nY = Primitives.toInt(y);
        
        setHelp(bubble, reserved, nSize, nX, nY);
      }
    }
    else if (command.equals(HelpCommands.COMMAND__SCROLL))
    {
      if (isBlocked())
        return false;
      
      // A missing type, or any type other than IN, scrolls out; a missing speed is 1.
      ResourceStream type = (ResourceStream)value.get(HelpCommands.COMMAND__SCROLL__TYPE);
      boolean in = false;
      if (type != null)
        in = type.equals(HelpCommands.COMMAND__SCROLL__TYPE__IN);
      
      ResourceStream speed = (ResourceStream)value.get(HelpCommands.COMMAND__SCROLL__SPEED);
      int nSpeed = 1;
      if (speed != null)
        nSpeed = Primitives.toInt(speed);
      
      startScroll(in, nSpeed);
    }
    else if (command.equals(HelpCommands.COMMAND__FADE))
    {
      if (isBlocked())
        return false;
      
      // Same defaults as for scroll: out unless the type is IN, and a time of 1.
      ResourceStream type = (ResourceStream)value.get(HelpCommands.COMMAND__FADE__TYPE);
      boolean in = false;
      if (type != null)
        in = type.equals(HelpCommands.COMMAND__FADE__TYPE__IN);
      
      ResourceStream time = (ResourceStream)value.get(HelpCommands.COMMAND__FADE__TIME);
      int nTime = 1;
      if (time != null)
        nTime = Primitives.toInt(time);
      
      startFade(in, nTime);
    }
    else
      return super.handleTableCommand(command, value, stack);
    return true;
  }
  
  protected void onStop()
  { resetState(); }
  
  /**
   * Binds the pooled instance to host; callers hand it back with delete.
   */
  public static HelpWindow create(ActionWidget host)
  {
    HelpWindow instance = (HelpWindow)pool.obtain();
    instance.setHost(host);
    return instance;
  }
  
  public void delete()
  { pool.release(this); }

  /**
   * Gives the instance a fresh script buffer and resets visibility, blocking, help position and
   * the interaction flags.
   */
  public void reuse()
  {
    super.reuse();
    
    stack = TextBuilder.create();
    
    visible = false;
    blocked = false;
    
    timed = false;
    fading = false;
    
    helpActive = false;
    helpX = 0;
    helpY = 0;
    
    interactive = false;
    interactInside = false;
    interacted = false;
    
    helpForced = false;
  }
  
  /**
   * Afterwards stack and host are null until reuse and create set them again.
   */
  public void recycle()
  {
    super.recycle();

    stack.delete();
    stack = null;
    host = null;
  }
  
  private static String decode(String value)
  {
    char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++)
      chars[i] = (char)(chars[i] ^ KEY[i % 5]);
    return new String(chars).intern();
  }
  
  static
  {
    strings = new String[] { decode(""), decode("") };
    pool = new ObjectPool(HelpWindow.class);
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
   * block.
   */
  static Class classForName(String arg)
  {
    Class c = null;
    try
    { c = Class.forName(arg); }
    catch (ClassNotFoundException e)
    { throw new NoClassDefFoundError(e.getMessage()); }
    return c;
  }}
