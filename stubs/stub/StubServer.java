package stub;

/** Stand-in for the app's backend servers (filled in by the networking issue). */
public class StubServer {
    public static void startDefault() {
    }
}
