// Stand-in for Figura's UserData: a user's id and main avatar.
package org.figuramc.figura.avatar;

import java.util.UUID;

public class UserData {
    public final UUID id;
    private final Avatar mainAvatar = new Avatar();

    public UserData(UUID id) {
        this.id = id;
    }

    public Avatar getMainAvatar() {
        return mainAvatar;
    }
}
