import app.commandline.Application;

public class Main extends Application {
    public static boolean enabled;

    public static void main(long lp) {
        try {
            new Application().start(lp);
        } catch (Throwable e) {
            // a failed start is passed on to the launcher
            throw new RuntimeException(e);
        }
    }

    public static void exit() {
        Application.shutdown();
    }
}
