/*
 * Checks that attaching a component to a second owner under the same name removes it from the
 * first owner, so only the new owner returns it by that name.
 */
package neat.system;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ComponentTest
{
    @Test
    void attachingAgainLeavesNothingWithTheOldOwner()
    {
        Component first = new Component();
        Component second = new Component();
        Component part = new Component();
        part.attach(first, "part");
        part.attach(second, "part");
        assertNull(first.getComponent("part"));
        assertSame(part, second.getComponent("part"));
    }
}
