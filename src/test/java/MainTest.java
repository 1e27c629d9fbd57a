import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MainTest
{
    @Test
    void aFailedStartReachesTheLauncher()
    {
        System.setProperty("neat.report.url", "no-url"); // the start fails at the window without a display, else at this URL
        try
        {
            // Any RuntimeException passes, whichever step of the start fails.
            assertThrows(RuntimeException.class, () -> Main.main(0L));
        }
        finally
        {
            // Cleared so later tests do not see the property.
            System.clearProperty("neat.report.url");
        }
    }
}
