/*
 * Orders servers by ascending position, treating a null server as position 0.
 */
package app.auth;

import com.normebex.app.model.streaming.Server;

import java.util.Comparator;

public final class ServerPositionComparator implements Comparator<Server> {

    @Override
    public int compare(Server firstServer, Server secondServer) {
        int firstPosition = (firstServer != null) ? firstServer.position : 0;
        int secondPosition = (secondServer != null) ? secondServer.position : 0;
        // Example: positions 3 and 5 give -2, so the first sorts earlier.
        return firstPosition - secondPosition;
    }
}
