package neat.system.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Class for writing log text files. Initializing the log writer is
 * very cheap. If logging is disabled or the log file cannot be opened,
 * the writer silently discards all output. Using writer.write*() instead of
 * writer.print*() will give very fast runtime disabling of the writer.
 */
public class LogWriter
    extends PrintWriter
{

    /**
     * Flag for enabling/disabling logging.
     */
    protected static boolean enabled;

    /**
     * Flag for including writer at compile time.
     */
    protected static final boolean COMPILED_IN = true;

    /**
     * Start of the current run time of the application.
     */
    static long startTime;

    /**
     * Active flag.
     */
    boolean active;

    /**
     * Print stream on the same output. Autoflushes.
     */
    public PrintStream printStream;

    /**
     * General purpose counter.
     */
    public static int counter;

    /**
     * Create and open a log writer. If logging is disabled or the file
     * cannot be opened, the returned writer discards all output.
     *
     * @param filename  file location.
     * @return      a reference to the log writer.
     */
    public static LogWriter open(String filename)
        throws IOException
    {
        if(filename == null)
            throw new RuntimeException(strings[1]);

        // Create the writer...

        LogWriter writer = null;
        if(enabled)
        {
            try
            {
                if(filename.endsWith(strings[2]) == false)
                    filename += strings[2];

                FileOutputStream fos = new FileOutputStream(filename);
                writer = new LogWriter(fos);
                writer.active = true;
            }
            catch(Throwable t)
            {
                t.printStackTrace(System.err);
            }
        }
        if(writer == null)
        {
            writer = new LogWriter(new NullOutputStream());
            writer.active = false;
        }
        return writer;
    }

    /**
     * Resume logging to file.
     */
    public void enable()
    {
        active = true;
    }

    /**
     * Pause logging to file.
     */
    public void disable()
    {
        active = false;
    }

    /**
     * Write characters to the log stream.
     */
    public void write(int c)
    {
        if(COMPILED_IN && enabled && active)
            super.write(c);
    }

    /**
     * Write characters to the log stream.
     */
    public void write(char buf[], int off, int len)
    {
        if(COMPILED_IN && enabled && active)
            super.write(buf, off, len);
    }

    /**
     * Write characters to the log stream.
     */
    public void write(String s, int off, int len)
    {
        if(COMPILED_IN && enabled && active)
            super.write(s, off, len);
    }

    /**
     * Write a blank line to the log stream.
     */
    public void println()
    {
        if(COMPILED_IN && enabled)
            super.println();
    }

    /**
     * Write boolean to the log stream.
     */
    public void println(boolean b)
    {
        if(COMPILED_IN && enabled)
            super.println(b);
    }

    /**
     * Write char to the log stream.
     */
    public void println(char c)
    {
        if(COMPILED_IN && enabled)
            super.println(c);
    }

    /**
     * Write int to the log stream.
     */
    public void println(int i)
    {
        if(COMPILED_IN && enabled)
            super.println(i);
    }

    /**
     * Write long to the log stream.
     */
    public void println(long l)
    {
        if(COMPILED_IN && enabled)
            super.println(l);
    }

    /**
     * Write float to the log stream.
     */
    public void println(float f)
    {
        if(COMPILED_IN && enabled)
            super.println(f);
    }

    /**
     * Write double to the log stream.
     */
    public void println(double d)
    {
        if(COMPILED_IN && enabled)
            super.println(d);
    }

    /**
     * Write char array to the log stream.
     */
    public void println(char s[])
    {
        if(COMPILED_IN && enabled)
            super.println(s);
    }

    /**
     * Write string to the log stream.
     */
    public void println(String s)
    {
        if(COMPILED_IN && enabled)
        {
            printElapsed();
            super.println(s);
        }
    }

    /**
     * Write object to the log stream.
     */
    public void println(Object o)
    {
        if(COMPILED_IN && enabled)
        {
            printElapsed();
            super.println(o);
        }
    }

    /**
     * Write a separator line to the log stream.
     */
    public void printBlankLines()
    {
        if(COMPILED_IN && enabled)
        {
            int i = 0;
            while(i++ < 80)
                print("");
            println();
        }
    }

    /**
     * Write long to the log stream.
     */
    public void print(long l)
    {
        if(COMPILED_IN && enabled)
            super.print(l);
    }

    /**
     * Write int to the log stream.
     */
    public void print(int i)
    {
        if(COMPILED_IN && enabled)
            super.print(i);
    }

    /**
     * Write object to the log stream.
     */
    public void print(Object o)
    {
        if(COMPILED_IN && enabled)
            super.print(o);
    }

    /**
     * Write string to the log stream.
     */
    public void print(String s)
    {
        if(COMPILED_IN && enabled)
            super.print(s);
    }

    /**
     * Write elapsed millis to the log stream.
     */
    private void printElapsed()
    {
        if(COMPILED_IN && enabled)
            print("" + (System.currentTimeMillis() - startTime) + strings[0]);
    }

    LogWriter(OutputStream out)
    {
        super(out, true);
        printStream = new PrintStream(out, true);
    }

    private static String strings[];

    static
    {
        // Decode the XOR-encoded strings
        char stringCryptKeys[] = { 125, 67, 44, 55, 117 };
        String stringCryptEncodedStrings[] =
        {
            "",
            "",
            ""
        };
        strings = new String[stringCryptEncodedStrings.length];
        for(int s = 0, encodedStringCount = stringCryptEncodedStrings.length; s < encodedStringCount; s++)
        {
            char enc[] = stringCryptEncodedStrings[s].toCharArray();
            for(int i = 0; i < enc.length; i++)
                enc[i] = (char)(enc[i] ^ stringCryptKeys[i % 5]);
            strings[s] = (new String(enc)).intern();
        }
        enabled = false;
        startTime = System.currentTimeMillis();
    }
}
