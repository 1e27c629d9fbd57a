/*
 * Runs text scripts through a TextElement subclass that writes each command it handles to a log.
 * SAY writes the collected text stack and its value, and then empties the stack. T writes a
 * table's A and B entries. onStop writes "stop". When refuse is set, SAY reports failure, and the
 * tests use that to show a line being tried again. run sets the script and deletes its source
 * before running, so the element does not need the source once setScript returns.
 */
package engine.script;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.ui.text.script.TextSource;
import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;

class TextElementTest {
	static class Recorder extends TextElement {
		StringBuffer log = new StringBuffer();
		boolean refuse;

		protected boolean handleCommand(ResourceStream command, ResourceStream value, TextBuilder stack) {
			if (command.toString().equals("SAY")) {
				// Writes the text gathered from plain lines, a bar and the value, then empties the
				// stack so that no text is logged twice.
				log.append(stack.build()).append('|').append(value).append(';');
				stack.setLength(0);
				// Returning false marks the line as not done, and the element runs it again on the
				// next step.
				return !refuse;
			}
			return super.handleCommand(command, value, stack);
		}

		protected boolean handleTableCommand(ResourceStream command, PooledHashtable value, TextBuilder stack) {
			if (command.toString().equals("T")) {
				log.append(value.get(ResourceStream.fromString("A"))).append(value.get(ResourceStream.fromString("B"))).append(';');
				return true;
			}
			return super.handleTableCommand(command, value, stack);
		}

		protected void onStop() {
			log.append("stop");
		}

		public void delete() {
		}
	}

	static Recorder run(String text) {
		Recorder element = new Recorder();
		element.reuse();
		TextSource source = TextSource.obtain();
		source.text = ResourceStream.fromString(text);
		element.setScript(source);
		source.delete();
		element.setRunning(true);
		return element;
	}

	@Test
	void runsTextCommandsTablesAndStops() {
		Recorder element = run("Hello\nworld\n@SAY now\n@T{A=1,2, B=3}\n@SET{v=x}\n");
		TextBuilder stack = TextBuilder.create();
		while (element.executeNext(stack))
			;
		// Plain lines gather as "Hello\nworld" until SAY writes them. T logs A as "1,2" and B as
		// "3". Reaching the end calls onStop.
		assertEquals("Hello\nworld|now;1,23;stop", element.log.toString());
		assertEquals("x", element.getVariable(ResourceStream.fromString("v")).toString());
		// Once the script has ended, further steps return false.
		assertFalse(element.executeNext(stack));
	}

	@Test
	void refusedLineRunsAgainAndUntilLoopsWhileUnset() {
		Recorder element = run("@REPEAT\n@SAY a\n@UNTIL done\n@SAY b");
		TextBuilder stack = TextBuilder.create();
		element.refuse = true;
		// With refuse set, these three steps log SAY a only twice, so SAY is tried again instead
		// of moving on.
		element.executeNext(stack);
		element.executeNext(stack);
		element.executeNext(stack);
		assertEquals("|a;|a;", element.log.toString());
		element.refuse = false;
		// Accepted now: SAY a logs, UNTIL finds done unset and loops back, and SAY a logs again.
		element.executeNext(stack);
		element.executeNext(stack);
		element.executeNext(stack);
		assertEquals("|a;|a;|a;|a;", element.log.toString());
		element.setVariable(ResourceStream.fromString("done"), ResourceStream.fromString("1"));
		// With done set, UNTIL lets control pass, and the next step logs b.
		element.executeNext(stack);
		element.executeNext(stack);
		assertEquals("|a;|a;|a;|a;|b;", element.log.toString());
	}
}
