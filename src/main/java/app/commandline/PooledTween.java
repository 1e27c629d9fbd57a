/*
 * Reads keyframe data from the MeshNode returned by getNode(). When the saved start state is also
 * a MeshNode, it blends each value toward that state through the inherited interpolate. The edge
 * getters return 0 when there is no state record, while scale, rotation, alpha and pivot return -1
 * and skip blending when either side is negative. getDelay scales delays by the Timer found for a
 * ResourceStream, and getTarget picks a SceneNode frame and shows it on the owner. Instances come
 * from one static ObjectPool through acquire and go back through delete.
 */
package app.commandline;

import app.pool.MeshNode;
import app.pool.Timer;
import app.pool2.BingoPanel;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Sprite;

public class PooledTween extends TweenBase
{
	/**
	 * True when the current node's timers, or failing that the start state's timers, have an entry
	 * for source; a null timers field on either side counts as no entry.
	 */
	public boolean isApplicable(ResourceStream source)
	{
		MeshNode state = (MeshNode)getNode();
		if (state.timers != null && state.timers.find(source)!=null) {
			return true;
		}
		if (startState instanceof MeshNode) {
			state = (MeshNode) startState;
			if (state.timers != null && state.timers.find(source) != null) {
				return true;
			}
		}
		return false;
	}

	/** delay scaled by the timer found for the source */
	public int getDelay(ResourceStream source)
	{
		int end = 0;
		boolean endTimed = false;
		
		MeshNode state = (MeshNode)getNode();
		end = state.delay;
		if (state.timers != null) {
			Timer timer = (Timer) state.timers.find(source);			
			if (timer!=null) {
				// The delay is scaled by counter/1000 with the multiply done first, e.g. delay 500
				// with counter 2000 gives 500*2000/1000 = 1000.
				end = end * timer.counter / 1000;
				endTimed = true;
			}
		}
		
		// no timer, return zero
		if (!endTimed) { end = 0; }

		// if previous is a tween, interpolate
		if (startState instanceof MeshNode) {
			// Only a MeshNode start state takes part in blending; for any other start state the
			// end value is returned as is.
			state = (MeshNode) startState;
			int start = state.delay;
			boolean startTimed = false;
			if (state.timers != null) {
				Timer timer = (Timer) state.timers.find(source);			
				if (timer!=null) {
					start = start * timer.counter / 1000;
					startTimed = true;
				}
			}
			// An untimed start counts as 0, so blending moves linearly from 0 toward the timed end
			// value.
			if (!startTimed) { start = 0; }
			// Blending runs only when at least one side is timed; when neither is, end is already
			// 0 and is returned below.
			if (startTimed || endTimed) {
				return interpolate(end, start);
			}
		}
		
		// default, return end point
		return end;
	}

	/** picks the single node, or one of the nodes by index */
	static final SceneNode pickFrame(MeshNode state, int frame) 
	{
		// A single node takes priority over the list; otherwise frame wraps modulo the list size,
		// e.g. 3 nodes and frame 7 gives index 1, and a negative frame or an empty or null list
		// yields null.
		if (state.node != null) {
			return state.node;
		}
		else if (state.nodes != null && frame >= 0 && state.nodes.size() > 0) {
			return (SceneNode) state.nodes.get(frame % state.nodes.size());
		}
		else {
			return null;
		}
	}
	
	public BingoPanel getTarget()
	{
		MeshNode state = (MeshNode)getNode();
		// Picking uses the node's own frame field, not an interpolated frame.
		SceneNode node = pickFrame(state, state.frame);
		if (node == null) {
			return null;
		}
		Node content = node.getContent();
		// Content that is not a BingoPanel throws a RuntimeException whose message is
		// classNames[0] followed by the node.
		if (content instanceof BingoPanel) {
			Sprite owner = getOwner();
			if (owner != null) {
				// As a side effect the owner is told to show the picked node's index, so calling
				// getTarget changes what the owner displays.
				owner.showFrame(node.index);
			}
			return (BingoPanel) content;
		}
		else throw new RuntimeException(classNames[0]+node);
	}

	public int getLeft() 
	{
		MeshNode state = (MeshNode)getNode(); 
		int left = 0;
		// Without a state record the edge stays 0 and nothing is blended; getTop, getRight and
		// getBottom follow the same rule for their own edge.
		if (state.state != null) {
			left = state.state.left;
			if (startState instanceof MeshNode) {
				MeshNode start = ((MeshNode) startState);
				if (start.state != null) {
					left = interpolate(left, start.state.left);
				}
			}
		}
		return left;
	}

	public int getTop() 
	{
		MeshNode state = (MeshNode)getNode(); 
		int top = 0;
		if (state.state != null) {
			top = state.state.top;
			if (startState instanceof MeshNode && ((MeshNode) startState).state != null) {
				top = interpolate(top, ((MeshNode) startState).state.top);
			}
		}
		return top;
	}

	public int getRight() 
	{
		MeshNode state = (MeshNode)getNode(); 
		int right = 0;
		if (state.state != null) {
			right = state.state.right;
			if (startState instanceof MeshNode) {
				MeshNode start = ((MeshNode) startState);
				if (start.state != null) {
					right = interpolate(right, start.state.right);
				}
			}
		}
		return right;
	}

	public int getBottom() 
	{
		MeshNode state = (MeshNode)getNode(); 
		int bottom = 0;
		if (state.state != null) {
			bottom = state.state.bottom;
			if (startState instanceof MeshNode) {
				MeshNode start = ((MeshNode) startState);
				if (start.state != null) {
					bottom = interpolate(bottom, start.state.bottom);
				}
			}
		}
		return bottom;
	}

	public float getScaleX() 
	{
		MeshNode state = (MeshNode)getNode(); 
		// -1 marks the value as absent; a negative end value is returned unblended, and a negative
		// start value leaves the end value as is. Rotation, alpha and both pivots below use the
		// same rules.
		float scaleX = -1f;
		if (state.state != null) {
			scaleX = state.state.scaleX;
			if (scaleX >= 0f) {
				if (startState instanceof MeshNode) {
					MeshNode start = ((MeshNode) startState);
					if (start.state != null) {
						float from = start.state.scaleX;
						if (from >= 0f) {
							scaleX = interpolate(scaleX, from);
						}
					}
				}
			}
		}
		return scaleX;
	}

	public float getScaleY() 
	{
		MeshNode state = (MeshNode)getNode(); 
		float scaleY = -1f;
		if (state.state != null) {
			scaleY = state.state.scaleY;
			if (scaleY >= 0f) {
				if (startState instanceof MeshNode) {
					MeshNode start = ((MeshNode) startState);
					if (start.state != null) {
						float from = start.state.scaleY;
						if (from >= 0f) {
							scaleY = interpolate(scaleY, from);
						}
					}
				}
			}
		}
		return scaleY;
	}

	public float getRotation() 
	{
		MeshNode state = (MeshNode)getNode(); 
		float rotation = -1f;
		if (state.state != null) {
			rotation = state.state.rotation;
			if (rotation >= 0f) {
				if (startState instanceof MeshNode) {
					MeshNode start = ((MeshNode) startState);
					if (start.state != null) {
						float from = start.state.rotation;
						if (from >= 0f) {
							rotation = interpolate(rotation, from);
						}
					}
				}
			}
		}
		return rotation;
	}

	public float getAlpha() 
	{
		MeshNode state = (MeshNode)getNode(); 
		float alpha = -1f;
		if (state.state != null) {
			alpha = state.state.alpha;
			if (alpha >= 0f) {
				if (startState instanceof MeshNode) {
					MeshNode start = ((MeshNode) startState);
					if (start.state != null) {
						float from = start.state.alpha;
						if (from >= 0f) {
							alpha = interpolate(alpha, from);
						}
					}
				}
			}
		}
		return alpha;
	}

	public float getPivotX()
	{
		MeshNode state = (MeshNode)getNode(); 
		float pivotX = -1f;
		if (state.state != null) {
			pivotX = state.state.pivotX;
			if (pivotX >= 0f) {
				if (startState instanceof MeshNode) {
					MeshNode start = ((MeshNode) startState);
					if (start.state != null) {
						float from = start.state.pivotX;
						if (from >= 0f) {
							pivotX = interpolate(pivotX, from);
						}
					}
				}
			}
		}
		return pivotX;
	}

	public float getPivotY()
	{
		MeshNode state = (MeshNode)getNode(); 
		float pivotY = -1f;
		if (state.state != null) {
			pivotY = state.state.pivotY;
			if (pivotY >= 0f) {
				if (startState instanceof MeshNode) {
					MeshNode start = ((MeshNode) startState);
					if (start.state != null) {
						float from = start.state.pivotY;
						if (from >= 0f) {
							pivotY = interpolate(pivotY, from);
						}
					}
				}
			}
		}
		return pivotY;
	}

	public ResourceStream getTrigger()
	{
		MeshNode state = (MeshNode)getNode(); 
		// Null is returned when either the state record or its trigger is missing; otherwise the
		// trigger is converted with asStream.
		if (state.state == null) {
			return null;
		}
		else if (state.state.trigger == null) {
			return null;
		}
		else {
			return state.state.trigger.asStream();
		}
	}
	
	public int getStartFrame()
	{
		MeshNode state = (MeshNode)getNode(); 
		// -1 signals that there is no line state, for both the start frame and the end frame.
		if (state.lineState == null) {
			return -1;
		}
		else {
			return state.lineState.startFrame;
		}
	}

	public int getEndFrame()
	{
		MeshNode state = (MeshNode)getNode(); 
		if (state.lineState == null) {
			return -1;
		}
		else {
			return state.lineState.endFrame;
		}
	}
	
	public ResourceStream getEndEvent()
	{
		MeshNode state = (MeshNode)getNode(); 
		// The end and start events follow the trigger pattern: null if lineState or the event is
		// missing, otherwise asStream.
		if (state.lineState == null) {
			return null;
		}
		else if (state.lineState.endEvent == null) {
			return null;
		}
		else {
			return state.lineState.endEvent.asStream();
		}
	}
	
	public ResourceStream getStartEvent()
	{
		MeshNode state = (MeshNode)getNode(); 
		if (state.lineState == null) {
			return null;
		}
		else if (state.lineState.startEvent == null) {
			return null;
		}
		else {
			return state.lineState.startEvent.asStream();
		}
	}
	
	protected void apply()
	{
		super.apply();
	}

	protected void prepare()
	{
		super.prepare();
	}

	public static PooledTween acquire()
	{
		// The pooled object is cast back to PooledTween; delete releases this instance into the
		// same pool.
		return (PooledTween) pool.obtain();
	}

	public void delete()
	{
		pool.release(this);
	}
	
	public void reuse()
	{
		super.reuse();
	}
	
	public void recycle()
	{
		super.recycle();
	}

	private static Class cachedClass;
	/**
	 * Both entries are decoded once at class load; classNames[0] prefixes the getTarget error
	 * message.
	 */
	private static final String classNames[] = { 
		decode(""),
		decode("") };
	private static final ObjectPool pool = 
		new ObjectPool(PooledTween.class);
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
	 * the same message.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** xor-decodes an embedded string */
	private static String decode(String s)
	{
		// Each character is XORed with one of five keys chosen by its position modulo 5, so the
		// key cycle repeats every five characters; the result is interned so equal decoded strings
		// share one instance.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 117;
				break;
			case 1:
				k = 17;
				break;
			case 2:
				k = 63;
				break;
			case 3:
				k = 95;
				break;
			default:
				k = 8;
				break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}
}
