/*
 * Checks that KeyChecker.isValidKey rejects a short lowercase key and a one-letter key with
 * different numbers.
 */
package neat.codec;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class KeyCheckerTest
{
    @Test
    void refusesKeys()
    {
        assertFalse(KeyChecker.isValidKey("abcd-1234", 0));
        assertFalse(KeyChecker.isValidKey("A", 7));
    }
}
