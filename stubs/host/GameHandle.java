// Host API, not part of the game: the running game as the console and the tests drive it.
// It lives in the parent-first package `host`, so it holds JDK types only.
package host;

import java.util.List;

public interface GameHandle {
    /** Runs a console line: "/..." as the op player, "?..." for the completions of the rest; returns the replies. */
    List<String> run(String line);

    /** Ticks the server, then the client, that many times. */
    void tick(int ticks);

    /** Saves and stops the server, then starts it again from the same game directory and joins. */
    void restart();

    /** Saves and stops the server. */
    void stop();
}
