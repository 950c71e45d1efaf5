// Stand-in host (not part of the game): the one place the stand-in game prints what a player
// would see (messages, screens, the clipboard, frame summaries), one line each on standard output.
package standin;

public final class Console {
    private Console() {
    }

    public static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
