package engine.script;

import app.ui.text.script.TextSource;
import engine.script.state.Context;
import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.system.Poolable;

/**
 * Runs a script one line at a time. A line is text, added to the text
 * stack, or a command:
 *   text of a line                  appended to the stack, lines joined by a newline
 *   @NAME value                     handleCommand(NAME, value)
 *   @NAME{KEY=value,KEY=value}      handleTableCommand(NAME, {KEY: value}); a value runs to
 *                                   the last comma before the next '=', so it may hold commas
 * A handler that returns false has not taken its line, which is run again
 * by the next executeNext. The element itself takes:
 *   @SET{name=value,...}            sets variables
 *   @REPEAT                         marks the start of a loop
 *   @UNTIL name                     goes back to the last REPEAT while the variable is unset
 */
public abstract class TextElement implements Poolable {
	public static final ResourceStream COMMAND__SET = ResourceStream.fromString("SET");
	public static final ResourceStream COMMAND__REPEAT = ResourceStream.fromString("REPEAT");
	public static final ResourceStream COMMAND__UNTIL = ResourceStream.fromString("UNTIL");

	private Context context = null;
	/**
	 * True only for the context made in reuse; a bound context belongs to the caller and is never
	 * deleted here.
	 */
	private boolean ownContext;
	private String script = null;
	private int position;
	private int nextPosition;
	private int loopPosition;
	private boolean running;

	public void bind(Context state) {
		// Deletes the element's own context before taking the given one; a later bind leaves the
		// earlier bound context alone.
		if (ownContext)
			context.delete();
		context = state;
		ownContext = false;
	}

	/** Goes back to the start of the script; the variables stay. */
	public void reset() {
		position = 0;
		loopPosition = 0;
	}

	public void setScript(TextSource source) {
		// The text is copied into a String once; a null source or text leaves no script, so
		// executeNext stops at once.
		script = source == null || source.text == null ? null : source.text.toString();
		reset();
	}

	public void setRunning(boolean running) {
		// onStop runs only on a change from running to stopped, not when already stopped.
		if (this.running && !running)
			onStop();
		this.running = running;
	}

	public boolean isRunning() {
		return running;
	}

	/** Runs the next line; false when the script has ended. */
	public boolean executeNext(TextBuilder stack) {
		// An unset, empty or finished script stops the element, calling onStop if it was running.
		if (!running || script == null || position >= script.length()) {
			setRunning(false);
			return false;
		}
		int end = script.indexOf('\n', position);
		if (end < 0)
			end = script.length();
		// Skips the newline; on the last line it passes the end, which the length check above then
		// catches.
		nextPosition = end + 1;
		String line = script.substring(position, end).trim();
		boolean done = true;
		if (line.startsWith("@")) {
			int brace = line.indexOf('{');
			int space = line.indexOf(' ');
			// The table form needs '{' after the name, before any space, and a final '}':
			// "@SET{a=1}" is a table, "@SAY x{y}" is not.
			if (brace > 0 && (space < 0 || brace < space) && line.endsWith("}")) {
				ResourceStream command = ResourceStream.fromString(line.substring(1, brace));
				PooledHashtable table = parseTable(line.substring(brace + 1, line.length() - 1));
				done = handleTableCommand(command, table, stack);
				// The table's keys and values are deleted after the handler, so a handler must
				// copy whatever it keeps.
				table.deleteAll();
				table.delete();
				command.delete();
			} else {
				// A command with no space gets an empty value.
				if (space < 0)
					space = line.length();
				ResourceStream command = ResourceStream.fromString(line.substring(1, space));
				ResourceStream value = ResourceStream.fromString(line.substring(space).trim());
				done = handleCommand(command, value, stack);
				value.delete();
				command.delete();
			}
		} else if (line.length() > 0) {
			// Lines after the first are joined by a newline; blank lines add nothing.
			if (stack.length() > 0)
				stack.append('\n');
			stack.appendText(line);
		}
		// A false result leaves position on this line so it runs again; handlers may also have
		// moved nextPosition.
		if (done)
			position = nextPosition;
		return true;
	}

	private static PooledHashtable parseTable(String text) {
		PooledHashtable table = PooledHashtable.obtain();
		int start = 0;
		int equals = text.indexOf('=');
		// Example: "a=1,2,b=3" gives a -> "1,2" and b -> "3". Text with no '=', or starting with
		// '=', gives an empty table.
		while (equals > start) {
			int next = text.indexOf('=', equals + 1);
			int end = next < 0 ? text.length() : text.lastIndexOf(',', next);
			// No comma between this '=' and the next: the value takes the rest of the text, and
			// the loop ends after it.
			if (end <= equals)
				end = text.length();
			table.put(ResourceStream.fromString(text.substring(start, equals).trim()),
					ResourceStream.fromString(text.substring(equals + 1, end).trim()));
			start = end + 1;
			equals = next;
		}
		return table;
	}

	protected boolean handleCommand(ResourceStream command, ResourceStream value, TextBuilder stack) {
		// REPEAT saves the line after itself; UNTIL jumps back there while the variable is unset.
		// Without a REPEAT, loopPosition 0 means the script start.
		if (command.equals(COMMAND__REPEAT))
			loopPosition = nextPosition;
		else if (command.equals(COMMAND__UNTIL) && !hasVariable(value))
			nextPosition = loopPosition;
		// Always true, so both known and unknown commands advance to the next line.
		return true;
	}

	protected boolean handleTableCommand(ResourceStream command, PooledHashtable value, TextBuilder stack) {
		if (command.equals(COMMAND__SET)) {
			// setVariable copies each pair, since the table is deleted once this returns.
			Cursor cursor = value.keys();
			while (cursor.hasNext()) {
				ResourceStream name = (ResourceStream) cursor.next();
				setVariable(name, (ResourceStream) value.get(name));
			}
			cursor.delete();
		}
		return true;
	}

	protected void onStop() {
	}

	public void setVariable(ResourceStream name, ResourceStream value) {
		// Clearing first makes a null value remove the variable; name and value are stored as
		// copies.
		clearVariable(name);
		if (value != null)
			context.variables.put(name.copy(), value.copy());
	}

	public ResourceStream getVariable(ResourceStream name) {
		return (ResourceStream) context.variables.get(name);
	}

	public void clearVariable(ResourceStream name) {
		context.variables.removePair(name);
	}

	public boolean hasVariable(ResourceStream name) {
		return context.variables.containsKey(name);
	}

	public void reuse() {
		// Every pooled element starts with its own context, deleted on recycle or on bind.
		context = Context.obtain();
		ownContext = true;
		running = false;
		position = 0;
		loopPosition = 0;
	}

	public void recycle() {
		// Only an owned context is deleted; a bound one is just dropped.
		if (ownContext)
			context.delete();
		context = null;
		script = null;
		running = false;
	}

	public abstract void delete();
}
