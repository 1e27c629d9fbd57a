/*
 * Pages through a board's cells one row at a time inside a screen dialog, and keeps a saved page
 * index plus a bitmask of marked pages. open loads that saved state from the screen, then
 * layoutPages builds one CellState per column of the current row and registers their sprites with
 * the dialog. Each update polls button variables the dialog writes (advanceInput), restarts the
 * pages after theme playback (tick), animates hover, pulse and fades (updateAnimation) and counts
 * down timed hints (tickCache); draw then places the focus sprites. Touch events only record
 * coordinates, and hit-testing happens later in updateAnimation. close unloads the pages and
 * writes the state back to the screen only if it changed.
 */
package app.commandline;

import app.bingo.EffectSpec;
import app.pool.BoardInfo;
import app.pool.MessageCommands;
import app.pool.ShadowLayout;
import app.pool2.BingoPanel;

import engine.scene.base.RecyclableBase;

import engine.component.Drawable;
import engine.component.IdleListener;
import engine.component.Tickable;
import engine.component.TouchReceiver;

import neat.codec.Codec;
import neat.codec.ReferenceTracker;
import neat.codec.Primitives;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.graphics.renderer.Sprite;

public class PagerView extends Poolable implements Tickable, Drawable, TouchReceiver, IdleListener {
    private static final int MODE_NONE = 0;
    public static final int MODE_PLAY = 1;
    public static final int MODE_PAUSE = 2;
    public static final int MODE_STOP = 3;
   
    /**
     * Period in ms of the progress pulse; updateFocusViews maps progressTime over this span to one
     * full cosine cycle.
     */
    private static final int CYCLE_MS = 2000;
    /**
     * Period in ms of the spinner pulse on the selected column.
     */
    private static final int CYCLE_MS_LONG = 3300;
    /**
     * Shared pool behind getInstance and delete, created in the static initializer.
     */
    private static ObjectPool pool;
    /**
     * Set by open and cleared by close; most entry points do nothing while it is false.
     */
    private boolean active;
    /**
     * True once the user has moved to another column or row, which stops layoutPages from
     * auto-advancing past marked pages.
     */
    private boolean seeking;
    private int selected;
    private boolean done;
    private int lastIndex;
    private int startIndex;
    /**
     * animating is true while pages are laid out; waiting is true while a theme plays after
     * showStart or showIndex, until tick finds the screen idle and lays the pages out again.
     */
    private boolean animating;
    private boolean waiting;
    private boolean refreshPending;
    /**
     * True while slots and dialog sprites exist; guards label refresh, input polling, hit tests
     * and animation.
     */
    private boolean loaded;
    /**
     * columns comes from the layout's mode and rows from the board info; row is the current row
     * and rowStart its first board index.
     */
    private int columns;
    private int row;
    private int rows;
	private int rowStart;
    private Sprite progressView;
	private int progressTime;
    private Sprite spinnerView;
	private float spinnerAlpha;
    private int spinnerTime;
    /**
     * focusIndex is the column under the touch point, or -1 for none; focusCol is the selected
     * column. Many steps fall back to focusCol when focusIndex is negative.
     */
    private int focusIndex;
	private int focusTime;
	private int focusCol;
	/**
	 * Window in ms after a column is selected during which selecting the same column again jumps
	 * to it.
	 */
	private int holdTime;
    /**
     * One entry per column of the current row, holding null where the board has no cell, so list
     * index equals column.
     */
    private ReferenceTracker slots;
    private int pulseTime;
    private int lastFocus;
    private boolean focusChanged;
    /**
     * Last touch position, set to -1 after each layout.
     */
    private int touchX;
    private int touchY;
    /**
     * Timed hint playback: hint is shown when cacheTime runs out, nextHint is queued behind it
     * with cacheDelay, and replayHint is shown on demand. This object owns all three and deletes
     * them in clearCache.
     */
    private boolean hasCache;
    private int cacheTime;
    private ResourceStream hint;
    private int cacheDelay;
    private ResourceStream nextHint;
    private ResourceStream replayHint;
    /**
     * True once the indicator buttons are registered, so handleIndicatorButtons polls them.
     */
    private boolean bound;
    /**
     * attached means mask and pageState were read from the screen; dirty means they changed since
     * and must be written back.
     */
    private boolean attached;
    private boolean dirty;
    /**
     * Bit i is set when page i is marked; only pages 0 to 23 have a bit.
     */
    private int mask;
    private int pageState;
    
    private static Class poolClass;
    private static String[] strings;
	
	/**
	 * Closes first, which persists state and unloads pages, then clears the selection; recycle
	 * calls this.
	 */
	public void reset(){
		close();
		selected = -1;
		done = false;
		lastIndex = -1;
		seeking = false;
	}

	/**
	 * Ignored when already open or when the screen or board is missing. State is attached before
	 * layout because layoutPages reads mask and pageState to choose the starting page.
	 */
	public void open(int startIndex){
		if (active == true){
			return;
		}
		
		Screen screen = getScreen();
        if (screen == null) {
            return;
        }
		
		Board board = getBoard();
        if (board == null) {
            return;
        }
		
		active = true;
		this.startIndex = startIndex;
		selected = -1;
		done = false;
		waiting = false;
		seeking = false;
		
		attachState();
        if (!attached) {
            close();
            return;
        }
		
		startAnimation();
	}
	
	/**
	 * Pages are unloaded before flushState, and flushState only writes while attached is still
	 * true.
	 */
	public void close(){
		if (active == false) {
            return;
        }
        
        active = false;
        stopAnimation();
        flushState();
        startIndex = 0;
	}
	
	public boolean isOpen(){
		return active;
	}
	
	/**
	 * Runs first in update. If the button handlers leave the pages unloaded without starting a
	 * theme wait, for example because the dialog was hidden, the whole pager closes. showStart and
	 * showIndex set waiting, which keeps it open.
	 */
	private void advanceInput(){
		if (!active || waiting){
			return;
		}
		
		handleButtons();
		
		if (!waiting && !loaded) {
            close(); 
            return;
        }
		
		handleIndicatorButtons();
	}
	
	/**
	 * Records the chosen board index as the selection, the last index and the saved page state.
	 */
	private void jumpTo(int index){
		if (!active) {
            return;
        }
		
		setPageState(index);
        setLastIndex(index);
        selected = index;
	}
	
	public int getSelected(){
		return selected;
	}
	
	private void markDone(){
		if (!active) {
            return;
        }
        
        done = true;
	}
	
	public boolean isDone(){
		return done;
	}
	
	public void setLastIndex(int lastIndex){
		this.lastIndex = lastIndex;
	}
	
	public int getLastIndex(){
		return lastIndex;
	}
	
	/**
	 * Stops first so any earlier pages and sprites are released before the new layout.
	 */
	private void startAnimation(){
		if (!active) {
            return;
        }
		
		stopAnimation();
		
		animating = true;
        waiting = false;
        refreshPending = false;
		
		layoutPages();
	}
	
	/**
	 * Unloads pages and drops the indicator flag, but leaves waiting as set by the caller.
	 */
	private void stopAnimation(){
		animating = false;
		clearIndicatorFlag();
		unloadPages();
	}
	
	/**
	 * Deferred so that tick applies the label change together with a dialog entry refresh.
	 */
	private void requestRefresh(){
		refreshPending = true;
	}
	
	private void flushPending(){
		if (!animating) {
            return;
        }
		
		refreshLabels();
	}
	
	// Applies a pending label refresh, or restarts the pages once the dialog and screen are idle again.
	private void tick(int dt){
		if (animating) {
			// A refresh requested by updateAnimation is applied here, one tick later, and then the
			// dialog entries are redrawn.
			if (refreshPending) {
				refreshPending = false;
				flushPending();
				Screen screen = getScreen();
				if (screen != null) {
					DialogView dialog = screen.getDialog();
					if (dialog != null) {
						dialog.refreshEntries(true);
					}
				}
			}
		} else if (waiting) {
			boolean stillWaiting = false;
			Screen screen = getScreen();
			if (screen != null) {
				DialogView dialog = screen.getDialog();
				if (dialog != null) {
					// Keeps waiting while the dialog is shown but not yet interactive, or while
					// the screen reports busy.
					stillWaiting = dialog.isShown() && !dialog.isInteractive();
				}
				if (screen.isBusy()) {
					stillWaiting = true;
				}
			}
			if (!stillWaiting) {
				startAnimation();
				waiting = false;
			}
		}
	}
	
	/**
	 * waiting is set before stopAnimation so that tick lays the pages out again once the theme
	 * finishes.
	 */
	private void showStart(){
		Screen screen = getScreen();
        if (screen == null) {
            return;
        }
        
        Theme theme = screen.getTheme();
        if (theme == null) {
            return;
        }
	
		waiting = true;
        stopAnimation();
        
        theme.setFocus(0);
        theme.play();
		
	}
	
	/**
	 * Plays the theme at the screen cursor for the given board index and remembers that index as
	 * the last one; the configure arguments are passed through unchanged.
	 */
	private void showIndex(int index){
		Screen screen = getScreen();
        if (screen == null) {
            return;
        }
        
        Theme theme = screen.getTheme();
        if (theme == null) {
            return;
        }
		
		waiting = true;
        stopAnimation();
		
		setLastIndex(index);
		
		theme.setPosition(screen.getCursorX(), screen.getCursorY());

        theme.configure(6, false, true, false);

        theme.play();
		
	}
	
	/**
	 * Rebuilds the current row from scratch. It unloads the old pages, picks the page, creates a
	 * CellState and sprites for each column, adds the optional progress, spinner, icon and arrow
	 * sprites, then shows the dialog and loads the hint cache.
	 */
	private void layoutPages(){
		unloadPages();
		 
		if (!attached) {
            return;
        }
		
		Screen screen = getScreen();
        if (screen == null) {
            return;
        }
		
		DialogView dialog = screen.getDialog();
        if (dialog == null) {
            return;
        }
		
		Board board = getBoard();
        if (board == null) {
            return;
        }
	
		BoardInfo info = board.getInfo();
        if (info == null) {
            return;
        }
		
		// bindModel rejects any other model type, so this cast holds.
		ShadowLayout layout = (ShadowLayout)getModel();
		
		if (layout.rootHandle == null) {
            return;
        }
		
		// Set before sprites are added so that a later unloadPages releases them.
		loaded = true;

        dialog.showMenu(layout.rootHandle);

        columns = layout.mode;
        rows = info.columns;

        // Number of cells on the board, used to bound the auto-advance below.
        int total = columns * rows;

        focusIndex = -1;
        focusTime = 0;

        int page = pageState;

        if (!seeking) {
            // Auto-advance: when every page from 0 to the saved one is marked, the next page is
            // used if it exists. With page 2 and mask 7 (bits 0 to 2), page becomes 3 when total
            // exceeds 3. The page < 24 test keeps the shift within the mask's bits.
            if (page < 24 && mask == ((1 << (page + 1)) - 1)) {
                if (page < (total - 1)) {
                	page = page + 1;
                }
            }
        }

        // Column and row come from the page; with 3 columns, page 7 gives row 2, rowStart 6 and
        // focusCol 1.
        focusCol = page % columns;
        holdTime = 0;

        if (rows < 1) {
		   rows = 1;
		}

        row = page / columns;
        rowStart = row * columns;

        slots = ReferenceTracker.create();
        slots.setCapacity(columns);

        // Stops at the first column without a slot link, so at most nine columns are built.
        for (int i = 0; i < columns; i++) {
		   ResourceStream slot = getSlot(i);
		   if (slot == null) {
                break;
            }

		   // A missing cell still adds a null entry so that later columns keep their index.
		   BingoPanel panel = board.cellAt(i + rowStart);
		   if (panel == null) {
                slots.add(null);
                continue;
            }

            CellState cell = CellState.obtain();
		   slots.add(cell);
			
		   if (panel.label != null) {
				// The cell keeps its own copy of the label, because the panel is deleted below.
				cell.text = panel.label.duplicate();
			}

		   ResourceStream overlay = null;
		   // The overlay key is the slot link followed by the layout's inner link.
		   if (layout.innerLink != null) {
		        TextBuilder builder = TextBuilder.create();
				builder.append(slot);
				builder.append(layout.innerLink);
				overlay = builder.build();
		    }

		   SceneNode node = null;
		   SceneNode tailNode = null;
		   boolean focusOnly = false;
		   
           Codec.init(0);

		   if (node == null) {
			    // Marked cells show the cover sprite. Other cells show the hint sprite plus a tail
			    // overlay, and the panel's dirty flag makes that overlay show only when focused.
			    if (isMarked(i + rowStart)) {
					node = panel.cover;
			    }
			}

			if (node == null) {
				 node = panel.hint;
				 tailNode = panel.tail;
				 focusOnly = panel.dirty;
			}

			Sprite cellRenderer = null;
			Sprite tailRenderer = null;
			   
            if (node != null) {
                cellRenderer = host.createSprite(node);
            }

		   if (tailNode != null && overlay != null) {
				tailRenderer = host.createSprite(tailNode);
				if (tailRenderer == null){
                    throw new RuntimeException(strings[1] + tailNode);
                }
				// The tail overlay starts fully blended to its second weight; updateAnimation
				// drives it from then on.
				tailRenderer.setBlend(0.0f, 1.0f);
			}

		   // The panel from cellAt is released once its labels and nodes have been read.
		   panel.delete();

            if (cellRenderer != null) {
                dialog.setVariable(slot, slot);
                dialog.addItemSprite(slot, cellRenderer);
                // A copy of the slot key, used later by hit testing and focus placement to find
                // this cell's sprite.
                cell.spriteKey = slot.duplicate();
            }

            if (tailRenderer != null && overlay != null) {
                dialog.setVariable(overlay, overlay);
                dialog.addItemSprite(overlay, tailRenderer);
                if (overlay != null) {
                    // Ownership of the overlay key passes to the cell; clearing the local keeps it
                    // from being deleted below.
                    cell.overlayKey = overlay;
                    overlay = null;
                }
                cell.focusOnly = focusOnly;
            }

            // An overlay key that no sprite was registered under is deleted here.
            if (overlay != null) {
                overlay.delete();
            }
		}
		
		// Saves the focused cell as the page state, which persists any auto-advance made above.
		setPageState(focusCol + rowStart);
        setLastIndex(focusCol + rowStart);

        if ((layout.firstLink != null) && (layout.secondHandle != null)) {
		   progressView = host.createSprite(layout.secondHandle);
		   if (progressView != null) {
				dialog.setVariable(layout.firstLink, layout.firstLink);
				dialog.addItemSprite(layout.firstLink, progressView);
				// Progress and spinner sprites start hidden; updateFocusViews shows them over a
				// cell.
				progressView.setVisible(false);
				progressTime = 0;
		   }
		}

        if ((layout.secondLink != null) && (layout.thirdHandle != null)) {
		   spinnerView = host.createSprite(layout.thirdHandle);
		   if (spinnerView != null) {
				dialog.setVariable(layout.secondLink, layout.secondLink);
				dialog.addItemSprite(layout.secondLink, spinnerView);
				spinnerView.setVisible(false);
				spinnerTime = 0;
				spinnerAlpha = 1.0f;
		   }
		}

        if ((layout.thirdLink != null)) {
			Sprite icon = null;
		   SceneNode iconLink = layout.fourthHandle;
		   if (iconLink != null) {
				icon = host.createSprite(iconLink);
				if (icon != null) {
					dialog.setVariable(layout.thirdLink, layout.thirdLink);
					dialog.addItemSprite(layout.thirdLink, icon);
				}
			}
		}

        if ((layout.fourthLink != null) && (layout.fifthHandle != null)) {
		   Sprite view = host.createSprite(layout.fifthHandle);
		   if (view != null) {
				dialog.setVariable(layout.fourthLink, layout.fourthLink);
				dialog.addItemSprite(layout.fourthLink, view);
		   }
		}

        if ((layout.fifthLink != null)) {
			Sprite icon = null;
		    SceneNode iconLink = layout.sixthHandle;
		   if (iconLink != null) {
				icon = host.createSprite(iconLink);
				if (icon != null) {
					dialog.setVariable(layout.fifthLink, layout.fifthLink);
					dialog.addItemSprite(layout.fifthLink, icon);
				}
			}
		}

        // The up arrow appears only when a row exists above, and the down arrow only when one
        // exists below.
        if ((row > 0) && (layout.twelfthHandle != null) && (layout.tenthLink != null)) {
		   Sprite view = host.createSprite(layout.twelfthHandle);
		   if (view != null) {
				dialog.setVariable(layout.tenthLink, layout.tenthLink);
				dialog.addItemSprite(layout.tenthLink, view);
		   }
		}

        if ((row < (rows - 1)) && (layout.fifteenthHandle != null) && (layout.thirteenthLink != null)) {
		   Sprite view = host.createSprite(layout.fifteenthHandle);
		   if (view != null) {
				dialog.setVariable(layout.thirteenthLink, layout.thirteenthLink);
				dialog.addItemSprite(layout.thirteenthLink, view);
		   }
		}

        // Matching lastFocus to focusCol stops updateAnimation from firing a refresh straight
        // away.
        lastFocus = focusCol;
        pulseTime = 0;

        refreshLabels();

        focusChanged = false;
        touchX = -1;
        touchY = -1;

        loadIndicators();

        dialog.show();
        dialog.scrollDown();
		
		// Loads the hint cache after the dialog is shown, so the timed hints follow the new
		// layout.
		loadCache();
	}
	
	/**
	 * Maps a column to its slot link in the layout; columns past 8 get null, which ends the layout
	 * loop.
	 */
	private ResourceStream getSlot(int index) {
		ShadowLayout layout = (ShadowLayout)getModel();
        switch (index) {
        	case 0: return layout.headerLink;
        	case 1: return layout.footerLink;
        	case 2: return layout.leftLink;
        	case 3: return layout.rightLink;
        	case 4: return layout.topLink;
        	case 5: return layout.bottomLink;
        	case 6: return layout.centerLink;
        	case 7: return layout.startLink;
        	case 8: return layout.endLink;

        	default: return null;
        }
    }
	
	/**
	 * Clears the hint cache, toggles the dialog and releases the slot list with its cells.
	 */
	private void unloadPages(){
		if (!loaded) {
		   return;
		}

        loaded = false;

        clearCache();

        DialogView dialog = getScreen().getDialog();
        if (dialog != null) {
		    dialog.toggle();
		}

        if (slots != null) {
		    slots.clear();
		    slots.delete();
		    slots = null;
		}
	}
	
	/**
	 * Shows the text of the hovered cell, or of the selected column when nothing is hovered. The
	 * cell's slot state is fetched from the screen once and cached in the cell.
	 */
	private void refreshLabels() {
		if (!loaded) {
		   return;
		}

        DialogView dialog = getScreen().getDialog();
        if (dialog == null) {
		   return;
		}

        ShadowLayout layout = (ShadowLayout)getModel();

		ResourceStream textRef = null;
		int slotRef = 0;

		int index = focusIndex;
		if (index < 0) {
            index = focusCol;
        }

		if (index >= 0) {
		   CellState cell = (CellState)slots.get(index);
		   if (cell != null) {
                if (cell.text != null) {
                    textRef = cell.text.duplicate();
                }

                if (!cell.resolved) {
                    cell.resolved = true;
                    cell.slot = getScreen().getSlotState(index + rowStart);
                }

                slotRef = cell.slot;
		   }
		}

		if (textRef != null) {
		    if (layout.sixteenthLink != null) {
				dialog.setVariable(layout.sixteenthLink, textRef);
		    }
		    textRef.delete();
            textRef = null;
		}

		if (layout.eighteenthLink != null) {
            ResourceStream label = null;
			// A positive slot value selects screen text; otherwise an empty stream is set. Either
			// stream is deleted after the dialog takes it.
			if (slotRef > 0) {
				label = getScreen().textAt(slotRef);
			} else {
				label = ResourceStream.fromString("");
			}
			dialog.setVariable(layout.eighteenthLink, label);
			label.delete();
		}
	}
	
	/**
	 * Polls dialog variables that buttons set; each button variable is set back to false once
	 * read, so one press is handled once. Handlers that rebuild the pages or start a wait return
	 * at once, because slots have been replaced.
	 */
	private void handleButtons(){
		if (!loaded) {
		   return;
		}

        DialogView dialog = getScreen().getDialog();
        if (dialog == null) {
		   unloadPages();
		   return;
		}

        if (!dialog.isShown()) {
		    unloadPages();
		    return;
		}

        ShadowLayout layout = (ShadowLayout)getModel();
        
        if (layout.outerLink != null) {
            ResourceStream value = dialog.getVariable(layout.outerLink);
            if (value != null) {
				// The dialog value is 1-based; after conversion, 0 and above is a valid column
				// request, and the variable is overwritten once such a request is read.
				int requested = Primitives.toInt(value, -1) - 1;
				if (requested >= 0) {
					ResourceStream resetValue = ResourceStream.fromString(strings[3]);
					dialog.setVariable(layout.outerLink, resetValue);
					resetValue.delete();

					// A different column starts seeking and sets the progress pulse to 1000 ms,
					// its peak. Choosing the same column again while holdTime is running jumps to
					// it: selecting column 2 twice within 500 ms calls jumpTo(rowStart + 2).
					if (requested != focusCol) {
						seeking = true;
						progressTime = 1000;
					} else {
						if (holdTime > 0) {
							jumpTo(focusCol + rowStart);
							return;
						}
					}

					holdTime = 500;
					focusCol = requested;

					setPageState(focusCol + rowStart);
					setLastIndex(focusCol + rowStart);
				}
			}
		}

		if (layout.nineteenthLink != null) {
            ResourceStream value = dialog.getVariable(layout.nineteenthLink);
            if (MessageCommands.VARIABLE__BUTTON__TRUE.equals(value)) {
                dialog.setVariable(layout.nineteenthLink, MessageCommands.VARIABLE__BUTTON__FALSE);
				if (focusCol >= 0) {
		    		showIndex(focusCol + rowStart);
		    		return;
				}
		    }
		}

		if (layout.twentiethLink != null) {
            ResourceStream value = dialog.getVariable(layout.twentiethLink);
            if (MessageCommands.VARIABLE__BUTTON__TRUE.equals(value)) {
                dialog.setVariable(layout.twentiethLink, MessageCommands.VARIABLE__BUTTON__FALSE);
				if (focusCol >= 0) {
					jumpTo(focusCol + rowStart);
				}
		    }
		}

		if (layout.eleventhLink != null) {
            ResourceStream value = dialog.getVariable(layout.eleventhLink);
            if (MessageCommands.VARIABLE__BUTTON__TRUE.equals(value)) {
                dialog.setVariable(layout.eleventhLink, MessageCommands.VARIABLE__BUTTON__FALSE);
                // Row change: seeking stops auto-advance from skipping ahead, and the page becomes
                // the first cell of the adjacent row before the layout is rebuilt.
                if (row > 0) {
					stopAnimation();
					seeking = true;
					setPageState((row - 1) * columns);
					startAnimation();
					return;
                }
		    }
		}

		if (layout.fourteenthLink != null){
            ResourceStream value = dialog.getVariable(layout.fourteenthLink);
            if (MessageCommands.VARIABLE__BUTTON__TRUE.equals(value)) {
                dialog.setVariable(layout.fourteenthLink, MessageCommands.VARIABLE__BUTTON__FALSE);
                if (row < (rows - 1)) {
					stopAnimation();
					seeking = true;
					setPageState((row + 1) * columns);
					startAnimation();
					return;
                }
		    }
		}
	}

    /**
     * The dialog is enabled only while the screen's game effect is not playing, and touch focus
     * updates wait until then.
     */
    private void updateAnimation(int dt) {
        if (!loaded) {
			return;
		}

        boolean canAnimate = true;
        
		Screen screen = getScreen();
        if (screen != null) {
            EffectSpec effect = screen.getGame();
			if (effect != null) {
			    canAnimate = !effect.isPlaying();
			}
			DialogView dialog = screen.getDialog();
			if (dialog != null) {
				dialog.setEnabledState(canAnimate);
			}
		}

        focusTime += dt;

        if (focusChanged) {
			if (canAnimate) {
				focusChanged = false;
                // A new hover target restarts focusTime. The progress pulse starts at its peak
                // (1000 ms) on a cell and at 0 when hover leaves all cells.
                int newFocus = findHitIndex(touchX, touchY);
				if (newFocus != focusIndex) {
					focusTime = 0;
					focusIndex = newFocus;
					if (focusIndex < 0) {
						progressTime = 0;
					} else {
						progressTime = 1000;
					}
				}
				
			}
		}

        if (holdTime > 0) {
			// Moving hover off the selected column cancels the repeat-select window; otherwise it
			// counts down to 0.
			if (focusIndex != focusCol) {
				holdTime = 0;
			} else {
				holdTime -= dt;
				if (holdTime < 0) {
                    holdTime = 0;
                }
			}
		}

        if (progressView != null) {
			progressTime += dt;
			if (progressTime >= CYCLE_MS) {
                progressTime %= CYCLE_MS;
            }
		}

        if (spinnerView != null) {
			if (focusIndex < 0) {
				// The spinner fades in at 1.0 per second while nothing is hovered and fades out
				// while something is, clamped to the range 0 to 1.
				spinnerAlpha += (dt / 1000.0f);
				if (spinnerAlpha > 1.0f) {
                    spinnerAlpha = 1.0f;
				}
			} else {
				spinnerAlpha -= (dt / 1000.0f);
				if (spinnerAlpha < 0.0f) {
                    spinnerAlpha = 0.0f;
                }
			}

			spinnerTime += dt;
			if (spinnerTime >= CYCLE_MS_LONG) {
                spinnerTime %= CYCLE_MS_LONG;
            }
		}

        int focus = focusIndex;
        if (focus < 0) {
            focus = focusCol;
        }
		// Label refresh is debounced: it fires after hover has rested 500 ms, or at once when
		// hover is back on the selected column.
		if (focus != lastFocus) {
			if ((focusTime >= 500) || (focusCol == focusIndex)) {
				lastFocus = focus;
				requestRefresh();
			}
		}

        // Triangle wave over 4000 ms: pulseTime 1000 gives blend 0.5, 2000 gives the peak 1.0, and
        // 3000 gives 1.5, folded to 0.5.
        int cycleMs = 4000;
        pulseTime = (pulseTime + dt) % cycleMs;
        float blend = pulseTime / (cycleMs / 2.0f);
        if (blend < 0){
			blend = 0;
		}
		if (blend >= 1.0f) {
            blend = 2.0f - blend;
            if (blend < 0) {
                blend = 0;
            }
        }
		
		for (int i = 0; i < slots.size(); i++) {
            CellState cell = (CellState)slots.get(i);
			if (cell == null) {
                continue;
            }
			if (cell.overlayKey == null) {
                continue;
            }

			Sprite overlay = null;
			DialogView dialog = screen.getDialog();
			if (dialog != null) {
			    overlay = dialog.getItemSprite(cell.overlayKey);
			}
			if (overlay == null) {
                continue;
            }

			boolean showing = true;
			// Focus-only overlays show only on the active column; all others pulse with the shared
			// blend.
			if (cell.focusOnly) {
                int activeIndex = focusIndex;
				if (activeIndex < 0) {
                    activeIndex = focusCol;
                }
				if (activeIndex != i) {
                    showing = false;
                }
			}

			if (!showing) {
			    overlay.setBlend(0.0f, 1.0f);
			    overlay.setVisible(false);
			} else {
			    overlay.setBlend(blend, 1.0f - blend);
	      	    overlay.setVisible(true);
			}
        }
    }
	
	/**
	 * Pass 0 centres the spinner on the selected column unless hover is on it; pass 1 centres the
	 * progress sprite on the hovered cell. A sprite with no target cell is hidden.
	 */
	private void updateFocusViews() {
        if (!loaded) {
			return;
		}

        DialogView dialog = getScreen().getDialog();
        if (dialog == null) {
			return;
		}

        boolean focusOnCenter = (focusIndex == focusCol && focusIndex >= 0);

        for (int pass = 0; pass < 2; pass++) {
            Sprite target = null;
            int slotIndex = -1;
            float blend = 0.0f;
			if (pass == 0) {
                target = spinnerView;
			    if (!focusOnCenter) {
					slotIndex = focusCol;
					blend = spinnerTime / ((float)CYCLE_MS_LONG);
				}
			} else {
			    target = progressView;
				slotIndex = focusIndex;
				blend = (float)progressTime / (float)CYCLE_MS;
			}

            if (target != null) {
				boolean visible = false;

				if (slotIndex >= 0) {
					CellState cell = (CellState)slots.get(slotIndex);
					if (cell != null) {
						if (cell.spriteKey != null) {
							Sprite view = dialog.getItemSprite(cell.spriteKey);
							if (view != null) {
								int cx = view.getX() + (view.getWidth() / 2);
								int cy = view.getY() + (view.getHeight() / 2);
								target.setPosition(cx - (target.getWidth() / 2), cy - (target.getHeight() / 2));

								double angle = blend * Math.PI * 2.0;
								// Weight is (1 - cos)/2, so blend 0 gives 0 and blend 0.5 gives 1;
								// progressTime 1000 gives full weight.
								float weight = (1.0f - (((float)Math.cos(angle)) + 1.0f) / 2.0f);

		                        if (pass == 0) { 
			                        // The spinner weight is first mapped into 0.35 to 0.80 and
			                        // then scaled by 0.65 to 1.0 through spinnerAlpha, so it stays
			                        // between about 0.23 and 0.80.
			                        weight = (weight * 0.45f + 0.35f) * (spinnerAlpha * 0.35f + 0.65f); 
	                            }
								
								target.setBlend(weight, 1.0f);

								visible = true;
							}
						}
					}
				}

                target.setVisible(visible);					
            }
        }
	}
	
	/**
	 * Only a real change of coordinates flags a new hit test.
	 */
	private void setTouch(int x, int y) {
		if (touchX != x || touchY != y) {
            focusChanged = true;
            touchX = x;
            touchY = y;
        }
	}
	
	/**
	 * Returns the first column whose sprite contains the point, with left and top edges inclusive
	 * and right and bottom exclusive, or -1 if none does.
	 */
	private int findHitIndex(int x, int y) {
        if (!loaded || !attached) {
		    return -1;
		}

        DialogView dialog = getScreen().getDialog();
		if (dialog == null) {
		    return -1;
		}

		for (int i = 0; i < slots.size(); i++) {
            CellState cell = (CellState)slots.get(i);
			if (cell == null) {
                continue;
            }

			if (cell.spriteKey == null) {
                continue;
            }

			Sprite view = dialog.getItemSprite(cell.spriteKey);
			if (view == null) {
                continue;
            }

			int left = view.getX();
			int top = view.getY();
			int right = left + view.getWidth();
			int bottom = top + view.getHeight();

			if (x < left || y < top || x >= right || y >= bottom) {
                continue;
            }

            return i;
		}

		return -1;
	}
	
	/**
	 * Picks the timed hints from saved progress. Fresh state (mask 0, page 0) queues two hints
	 * after columnCount and then rowCount ms; mask 1 on page 1 queues one after depth ms; any
	 * other state only offers the replay hint.
	 */
	private void loadCache() {
		clearCache();

        if (!attached) {
		    return;
		}

        ShadowLayout layout = (ShadowLayout)getModel();

		cacheTime = 0;
		cacheDelay = 0;

		if (mask == 0 && pageState == 0){
			hint = layout.twentySecondLink;
			cacheTime = layout.columnCount;
			nextHint = layout.twentyThirdLink;
			cacheDelay = layout.rowCount;
		} else if (mask == 1 && pageState == 1){
			cacheTime = layout.depth;
			hint = layout.twentyFourthLink;
		} else {
			replayHint = layout.twentySecondLink;
		}

        hasCache = true;

		if (hint != null) {
            hint = hint.duplicate();
        }

		// replayHint falls back to hint and is duplicated again, so each field holds its own copy
		// for clearCache to delete.
		if (replayHint == null) {
            replayHint = hint;
        }

		if (replayHint != null) {
            replayHint = replayHint.duplicate();
        }

		if (nextHint != null) {
            nextHint = nextHint.duplicate();
        }
	}
	
	private void clearCache() {
		if (!hasCache){
			return;
		}
		
		hasCache = false;
		if (hint != null){
			hint.delete();
			hint = null;
		}
		if (nextHint != null){
			nextHint.delete();
			nextHint = null;
		}
		
		if (replayHint != null){
			replayHint.delete();
			replayHint = null;
		}
	}
	
	/**
	 * The countdown pauses while the game effect plays. At zero it shows hint, then promotes
	 * nextHint with cacheDelay. With 3000 and 2000, the second hint comes 2000 ms of idle time
	 * after the first one finishes.
	 */
	private void tickCache(int dt) {
		if (!hasCache){
			return;
		}
		
		if (cacheTime > 0) {
            EffectSpec effect = getScreen().getGame();
			if (effect != null) {
				if (effect.isPlaying()) {
                    return;
                }
			}
		
			cacheTime -= dt;

			if (cacheTime <= 0){
				cacheTime = 0;

				applyCache(false);

				if (nextHint != null){
					if (hint != null){
						hint.delete();
					}
					hint = nextHint;
					cacheTime = cacheDelay;
					nextHint = null;
				}
			}
		}
	}
	
	/**
	 * Immediate mode replays replayHint and, when that equals hint, cancels the pending countdown
	 * so the same hint is not shown twice. Otherwise it shows hint, or stops the effect when there
	 * is none.
	 */
	private void applyCache(boolean immediate) {
		if (!hasCache) {
            return;
        }
		 
		EffectSpec effect = getScreen().getGame();
		if (effect != null) {
			if (immediate && replayHint != null) {
				effect.show(replayHint, true);
				if (replayHint.equals(hint)) {
                    cacheTime = 0;
                }
			} else if (hint != null) {
				effect.show(hint, immediate);
			} else {
				effect.stop();
			}
		}
	}
	
	/**
	 * Registers the sprites of the two indicator buttons and sets bound so that their variables
	 * are polled.
	 */
	private void loadIndicators() {
		clearIndicatorFlag();

        DialogView dialog = getScreen().getDialog();
		if (dialog == null) {
            return;
        }

        ShadowLayout layout = (ShadowLayout)getModel();

		bound = true;

		if (layout.seventhHandle != null && layout.sixthLink != null) {
            ResourceStream slot = layout.sixthLink;
			Sprite view = host.createSprite(layout.seventhHandle);
			if (view != null) {
				dialog.setVariable(slot, slot);
				dialog.addItemSprite(slot, view);
			}
		}

		if (layout.eighthHandle != null && layout.eighthLink != null) {
            ResourceStream slot = layout.eighthLink;
            Sprite view = host.createSprite(layout.eighthHandle);
			if (view != null) {
				dialog.setVariable(slot, slot);
				dialog.addItemSprite(slot, view);
			}
        }
	}
	
	private void clearIndicatorFlag() {
		if (!bound) {
            return;
        }

        bound = false;
	}
	
	private void handleIndicatorButtons() {
		if (!bound) {
            return;
        }

        DialogView dialog = getScreen().getDialog();
		if (dialog == null) {
			clearIndicatorFlag();
			return;
		}

        if (!dialog.isShown()) {
			clearIndicatorFlag();
			return;
		}

        ShadowLayout layout = (ShadowLayout)getModel();

		// One indicator button starts the theme through showStart; the other replays the hint at
		// once.
		if (layout.seventhLink != null) {
            ResourceStream value = dialog.getVariable(layout.seventhLink);
            if (MessageCommands.VARIABLE__BUTTON__TRUE.equals(value)) {
				dialog.setVariable(layout.seventhLink, MessageCommands.VARIABLE__BUTTON__FALSE);
				showStart();
				return;
			}
		}

		if (layout.ninthLink != null) {
            ResourceStream value = dialog.getVariable(layout.ninthLink);
            if (MessageCommands.VARIABLE__BUTTON__TRUE.equals(value)) {
				dialog.setVariable(layout.ninthLink, MessageCommands.VARIABLE__BUTTON__FALSE);
				applyCache(true);
				return;
			}
		}
	}
	
	/**
	 * pushState needs attached still true, so the flag is cleared after it.
	 */
	private void flushState(){
		if (!attached) {
            return;
        }

		pushState();
		
		attached = false;
	}
	
	// The stored state code keeps the page index in the top byte and the marked-page bits below it, one for each of the first 24 pages.
	private void attachState() {
		flushState();
		
		attached = true;
		dirty = false;
		
        Screen screen = getScreen();
        int code = screen.readState();
		if (code < 0){
			mask = 0;
			pageState = 0;
		} else {
			mask = code & 0xFFFFFF;
			// For example, code (5 << 24) | 7 gives page 5 with pages 0 to 2 marked; a negative
			// code means nothing was stored.
			pageState = (code >> 24) % 100;
		}
	}
	
	/**
	 * Returns -1 for the empty state, which attachState reads back as mask 0 and page 0.
	 */
	private int encodeState() {
		if (!attached) {
            return -1;
        }

		if (mask == 0 && pageState == 0) {
            return -1;
        }
		
		int code = pageState << 24;
		code |= mask;
		
		return code;
	}
	
	/**
	 * Writes only when dirty. getStateCode runs while attached, so it encodes the live fields
	 * without attaching again.
	 */
	private void pushState() {
		if (!attached || !dirty) {
            return;
        }
		
		dirty = false;
		
		getScreen().setStateCode(getStateCode());
		getScreen().flushStateFlag(true);
	}
	
	private void setPageState(int pageState) {
		if (this.pageState != pageState){
			this.pageState = pageState;
			dirty = true;
		}
	}
	
	private boolean commitPage() {
		if (!attached) {
            return false;
        }
		
		if (pageState < 0) {
            return false;
        }
		
		jumpTo(pageState);
		
		return true;
	}
	
	private void markPage() {
		if (!attached) {
            return;
        }
		
		// Pages 24 and above have no bit, so marking them changes nothing and leaves dirty unset.
		int value = pageState < 24 ? (1 << pageState) : 0;
		if ((mask & value) != 0) {
            return;
        } 

		mask |= value;
		
		dirty = true;
	}
	
	private boolean isPageMarked() {
		return isMarked(pageState);
	}
	
	private boolean isMarked(int index) {
		if (!attached) {
            return false;
        }
		
		// Pages 24 and above always read as unmarked.
		int value = index < 24 ? (1 << index) : 0;
		if ((mask & value) != 0) { 
            return true; 
        }
		
		return false;
	}
	
	private int firstUnmarked(){
		if (!attached) {
            return -1;
        }
		
		int index = 0;
		while (isMarked(index)) {
            index ++;
        }
		
		return index;
	}

    /**
     * If the state is not already attached, it is attached for this call and flushed afterwards,
     * which writes the new mark back to the screen. The same pattern is used by the getters below.
     */
    public void markCurrent() {
		boolean attachedNow = attached;
        if (!attachedNow) {
            attachState();
        }

        markPage();

        if (!attachedNow) {
            flushState();
        }
	}
	
	public boolean isCurrentMarked(){
		boolean attachedNow = attached;
        if (!attachedNow) {
            attachState();
        }

        boolean value = isPageMarked();

        if (!attachedNow) {
            flushState();
        }

        return value;
	}
	
    public int getStateCode() {
	   boolean attachedNow = attached;
	   if (!attachedNow) {
		   attachState();
      }

	   int code = encodeState();

      if (!attachedNow) {
         flushState();
      }

      return code;
    }
	
	/**
	 * Builds a prefix followed by the board number; returns null when the board is missing.
	 */
	public ResourceStream getStateString() {        
		boolean attachedNow = attached;
	   if (!attachedNow) {
		   attachState();
      }

        ResourceStream value = null;	

      if (attached) {
		   Board board = getBoard(); 
		   if (board != null) {
            TextBuilder builder = TextBuilder.create();
            builder.appendString(strings[0]);
            builder.appendNumber(board.getNumber());
            value = builder.build();
         }
      }

	   if (!attachedNow) {
		   flushState();
      }

      return value;

    }
     
    /**
     * Throws for any model that is not a ShadowLayout, so the casts to ShadowLayout elsewhere
     * hold.
     */
    protected void bindModel(RecyclableBase model) {
        super.bindModel(model);
        ShadowLayout obj = null;
        if (model instanceof ShadowLayout) {
            obj = (ShadowLayout)model;
        } else {
            throw new RuntimeException(strings[2] + model);
        }
    }
    
    public void onIdle() {}
    
    /**
     * Input is polled before the wait and refresh handling, then the animation and hint timers
     * advance by the same tick.
     */
    public void update(int tick) {
		advanceInput();
        tick(tick);
        updateAnimation(tick);
        tickCache(tick);
    }
    
    /**
     * Sprite placement is done at draw time, after update has moved the timers.
     */
    public void draw() {
		updateFocusViews();
    }
    
    /**
     * Only records the position and returns false, so the event is not consumed.
     */
    public boolean onTouch(PooledMouseEventC touch) {
        setTouch(touch.x, touch.y);
        return false;
    }
    
    public boolean onTouch(PooledInputEvent touch) {
		setTouch(touch.x, touch.y);
        return false;
	}
	
    public boolean onTouch(PooledMouseEventB touch) {
		setTouch(touch.x, touch.y);
        return false;
	}
	
	public boolean onTouch(PooledMouseEvent touch) {
	    setTouch(touch.x, touch.y);
	    return false;
	}
    
    public static PagerView getInstance() {
        return (PagerView)pool.obtain();
    }
    
    /**
     * Returns this instance to the shared pool; recycle closes it first.
     */
    public void delete() {
        pool.release(this);
    }

    /**
     * Returns the lifecycle flags to their closed defaults for a reused instance.
     */
    public void reuse() {
        super.reuse();
        seeking = false;
		active = false;
		startIndex = 0;
		selected = -1;
		done = false;
		lastIndex = -1;
		animating = false;
		waiting = false;
		refreshPending = false;
		loaded = false;
		hasCache = false;
		bound = false;
		attached = false;
    }
    
    /**
     * reset closes first, so the state is saved and the pages are unloaded before the base class
     * recycles.
     */
    public void recycle() {
		reset();
        super.recycle();
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
  }

    // Decodes an embedded string with a repeating five-value XOR key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    static {
        // Strings are decoded once at class load, and the pool is then created for this class.
        String[] decoded = new String[5];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        strings = decoded;
        pool = new ObjectPool(
            poolClass == null ?
                (poolClass = PagerView.class) :
                poolClass
        );
    }
}
