import app.commandline.Application;

public class Main extends Application {
    public static boolean enabled;

    public static void main(long lp) {
        try {
            new Application().start(lp);
        } catch (Throwable e) {
            // 启动异常交给启动器
            throw new RuntimeException(e);
        }
    }

    public static void exit() {
        Application.shutdown();
    }
}
