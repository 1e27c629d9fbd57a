/*
 * Runs a script of message-window commands for a DialogView host and keeps what the host draws:
 * the shown file, font and font index, clip size, a list of line tables, a sprite and a
 * background. The content offset is pushed straight to the host. Only timed waits block; advance
 * counts them down and then executes commands until one blocks or the script ends, which closes
 * the host's menu. Instances come from a static pool through create, which sets the host that most
 * methods call back into.
 */
package app.commandline;

import app.pool.MessageCommands;

import engine.script.TextElement;
import engine.script.state.Context;

import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.codec.Primitives;
import neat.system.ObjectPool;

public class TextWindow extends TextElement
{
  private DialogView host = null;
  private TextBuilder stack = null;
  private boolean visible;

  private boolean blocked;
  
  private ResourceStream showFile = null;
  private ResourceStream font = null;
  /**
   * 1 is the value restored by reuse, reset, clear, and a FONT_INDEX command without a number.
   */
  private int fontIndex;
  
  private boolean timed;
  /**
   * A negative value is never counted down, so such a wait ends only through resetState.
   */
  private int timeLeft;
  
  /**
   * -1 means unset; setClip accepts it but rejects 0.
   */
  private int clipWidth;
  private int clipHeight;
  
  /**
   * Owns the table made for each LINE command; clearLines deletes their contents before the
   * tracker forgets them.
   */
  private ReferenceTracker lines = null;
  
  private ResourceStream sprite = null;
  private ResourceStream background = null;
  
  private static ObjectPool pool;
  private static Class poolClass;
  private static String[] strings;
  
  private static final int[] KEY = { 34, 6, 59, 84, 13 };
  
  private void setHost(DialogView host)
  { this.host = host; }
  
  void resetState()
  { blocked = false; timed = false; host.redraw(); }
  
  void setVisible(boolean visible)
  {
    if (this.visible == visible)
      return;
    this.visible = visible;
    host.redraw();
  }
  
  boolean isVisible()
  { return visible; }
  
  void advance(int elapsed)
  {
    // Example: timeLeft 50 with elapsed 20 leaves 30; the next elapsed of 40 gives -10 and
    // unblocks.
    if (timed && timeLeft >= 0)
    {
      timeLeft -= elapsed;
      if (timeLeft <= 0)
      {
        timed = false;
        blocked = false;
      }
    }
    
    // When executeNext returns false the script is over; the menu is closed and the loop left.
    while (!blocked)
      if (!executeNext(stack))
      {
        host.closeMenu();
        break;
      }
  }

  boolean isBlocked()
  { return blocked; }

  /**
   * Keeps its own copy and passes the caller's value to the host together with the host's current
   * frame.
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
    host.applyFrame(host.currentFrame(), value);
  }
  
  ResourceStream getFont()
  { return font; }
  
  private void setFontIndex(int value)
  { fontIndex = value; host.redraw(); }
  
  int getFontIndex()
  { return fontIndex; }
  
  private void startWait(int time)
  {
    if (blocked)
      throw new RuntimeException(strings[0]);
    blocked = true;
    timed = true;
    timeLeft = time;
  }

  /**
   * A null value empties lines, sprite, background and offset through clear; a non-null value is
   * copied so handleCommand can delete the built stream afterwards.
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
      clear();
    host.redraw();
  }
  
  ResourceStream getShowFile()
  { return showFile; }
  
  private void setClip(int width, int height)
  {
  	if (width == 0 || height == 0)
  		throw new RuntimeException(strings[1]);
    clipWidth = width;
    clipHeight = height;
    host.redraw();
  }
  
  int getClipWidth()
  { return clipWidth; }
  
  int getClipHeight()
  { return clipHeight; }
  
  /**
   * Each line table's contents are deleted before the tracker is cleared, and the cursor is
   * deleted once iteration ends.
   */
  private void clearLines()
  {
  	Cursor cursor = lines.elements();
  	while (cursor.hasNext())
  		((PooledHashtable)cursor.next()).deleteAll();
  	cursor.delete();
  	lines.clear();
  }
  
  private void addLine(PooledHashtable line)
  {
  	lines.add(line);
  }
  
  Cursor getLines()
  {
  	return lines.elements();
  }
  
  private void clearSprite()
  {
    if (sprite != null)
    {
      sprite.delete();
      sprite = null;
    }
  }
  
  private void setSprite(ResourceStream value)
  {
    clearSprite();
    if (value != null)
      sprite = value.copy();
  }
  
  ResourceStream getSprite()
  { return sprite; }
  
  /**
   * Restores an empty window: no lines, sprite or background, font index 1 and content offset 0,0.
   */
  private void clear()
  {
  	clearLines();
  	clearSprite();
  	fontIndex = 1;
  	
    if (background != null)
    {
      background.delete();
      background = null;
    }
    
    host.setContentOffset(0, 0);
    host.redraw();
  }
  
  private void setOffset(int x, int y)
  { host.setContentOffset(x, y); }
  
  private void setBackground(ResourceStream value)
  {
    if (background != null)
    {
      background.delete();
      background = null;
    }
    if (value != null)
      background = value.copy();
    host.redraw();
  }
  
  ResourceStream getBackground()
  { return background; }
  
  public void bind(Context state)
  { super.bind(state); }

  /**
   * Needs a host for resetState; it releases the file, font, lines, sprite and background and
   * restores font index 1, leaving the clip size unchanged.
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
    fontIndex = 1;
    
    Cursor cursor = lines.elements();
    while (cursor.hasNext())
      ((PooledHashtable)cursor.next()).deleteAll();
    cursor.delete();
    lines.clear();
    clearSprite();
    
    if (background != null)
    {
      background.delete();
      background = null;
    }
  }
  
  /**
   * SHOW and WAIT return false while blocked. GET_SCORE appends the score to the same buffer that
   * SHOW ON builds, so it becomes part of the shown text.
   */
  protected boolean handleCommand(ResourceStream command, ResourceStream value, TextBuilder stack)
  {
    if (command.equals(MessageCommands.COMMAND__FONT))
      setFont(value);
    else if (command.equals(MessageCommands.COMMAND__FONT_INDEX))
    	setFontIndex(Primitives.toIntOrDefault(value, 1));
    else if (command.equals(MessageCommands.COMMAND__SHOW))
    {
      if (isBlocked())
        return false;
      
      if (value.equals(MessageCommands.COMMAND__SHOW__ON))
      {
        // SHOW ON always builds the buffer, even an empty one; any other SHOW value hides the
        // file.
        ResourceStream show = stack.build();
        stack.setLength(0);
        show(show);
        show.delete();
      }
      else
        show(null);
    }
    else if (command.equals(MessageCommands.COMMAND__WAIT))
    {
      if (isBlocked())
        return false;
      else
        startWait(Primitives.toInt(value));
    }
    else if (command.equals(MessageCommands.COMMAND__SPRITE))
    {
      // An empty SPRITE value clears the sprite instead of storing an empty stream.
      if (value.length() == 0)
        clearSprite();
      else
        setSprite(value);
    }
    else if (command.equals(MessageCommands.COMMAND__CLEAR))
      clear();
    else if (command.equals(MessageCommands.COMMAND__GET_SCORE))
      stack.append(host.getGame().getScore());
    else if (command.equals(MessageCommands.COMMAND__BG))
      setBackground(value);
    else
      return super.handleCommand(command, value, stack);
    return true;
  }
  
  protected boolean handleTableCommand(ResourceStream command, PooledHashtable value, TextBuilder stack)
  {
  	if (command.equals(MessageCommands.COMMAND__CLIP))
  	{
      // A missing width or height stays -1, which setClip accepts, so CLIP with only width 200
      // stores 200 by -1.
      int w = -1;
  		ResourceStream width = (ResourceStream)value.get(MessageCommands.COMMAND__CLIP__WIDTH);
      if (width != null)
        w = Primitives.toInt(width);
      int h = -1;
      ResourceStream height = (ResourceStream)value.get(MessageCommands.COMMAND__CLIP__HEIGHT);
      if (height != null)
        h = Primitives.toInt(height);
      setClip(w, h);
  	}
  	else if (command.equals(MessageCommands.COMMAND__BUTTON))
  	{
  		return true;
  	}
  	else if (command.equals(MessageCommands.COMMAND__LINE))
  	{
  		// Copies every pair with a non-null value into a new table so the line outlives the
  		// command's table; clearLines later frees it.
  		PooledHashtable table = PooledHashtable.create();
  		Cursor cursor = value.keys();
  		while (cursor.hasNext())
  		{
  			ResourceStream id = (ResourceStream)cursor.next();
	  		ResourceStream val = (ResourceStream)value.get(id);
	  		if (val != null)
	  			table.put(id.copy(), val.copy());
  		}
  		cursor.delete();
  		addLine(table);
      return true;
  	}
  	else if (command.equals(MessageCommands.COMMAND__OFFSET))
    {
      // A missing x or y becomes 0; the offset goes to the host and is not stored here.
      int x = 0;
      ResourceStream dx = (ResourceStream)value.get(MessageCommands.COMMAND__OFFSET__X);
      if (dx != null)
        x = Primitives.toInt(dx);
      int y = 0;
      ResourceStream dy = (ResourceStream)value.get(MessageCommands.COMMAND__OFFSET__Y);
      if (dy != null)
        y = Primitives.toInt(dy);
      setOffset(x, y);
    }
    else
      return super.handleTableCommand(command, value, stack);
    return true;
  }
  
  protected void onStop()
  { resetState(); }
  
  public static TextWindow create(DialogView host)
  {
    TextWindow instance = (TextWindow)pool.obtain();
    instance.setHost(host);
    return instance;
  }
  
  public void delete()
  { pool.release(this); }

  /**
   * Allocates a fresh buffer and line tracker, marks the clip unset and sets font index 1.
   */
  public void reuse()
  {
    super.reuse();
    
    stack = TextBuilder.create();
    
    visible = false;
    blocked = false;
    
    timed = false;
    clipWidth = -1;
    clipHeight = -1;
    lines = ReferenceTracker.create();
    fontIndex = 1;
  }
  
  /**
   * Line contents are freed while the tracker still exists; afterwards stack, lines and host are
   * null until reuse and create run again.
   */
  public void recycle()
  {
  	clearLines();
  	
    super.recycle();
    
    clearSprite();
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
    
    stack.delete();
    stack = null;
    lines.delete();
    lines = null;
    host = null;
    
    if (background != null)
    {
      background.delete();
      background = null;
    }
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
    strings = new String[] { decode(""), decode(""), decode("") };
    pool = new ObjectPool(TextWindow.class);
  }

  /**
   * Turns a missing class into NoClassDefFoundError, so callers need no try block.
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
