// Stand-in for the game engine (Cocos2d-x and its Lua scripts, not in this repository): a
// Robolectric shadow in place of the native GameEvent.onEvent that the engine implements.
package com.valtavik.stubs;

import com.valtavik.game.GameEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives each event code, keeps them in order for a run to read (and clear), and prints each.
 */
@Implements(GameEvent.class)
public class ShadowGameEvent {

    /**
     * Never cleared here; each run must clear it.
     */
    public static final List<Integer> events = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static void onEvent(int evt) {
        System.out.println("GameEvent.onEvent(" + evt + ")");
        events.add(evt);
    }
}
