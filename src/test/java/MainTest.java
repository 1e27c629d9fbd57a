import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MainTest
{
    @Test
    void aFailedStartReachesTheLauncher()
    {
        System.setProperty("neat.report.url", "no-url"); // no window here, or else no report URL: the start fails
        try
        {
            assertThrows(RuntimeException.class, () -> Main.main(0L));
        }
        finally
        {
            System.clearProperty("neat.report.url");
        }
    }
}
