/*
 * Listeners sit in one static copy-on-write set. An equal listener is held once, a null one is
 * dropped, and each dispatch walks a snapshot, so a listener may unregister during a dispatch.
 * Because the set is static, a listener stays registered until unregister removes it.
 */
package media.player.core.api.event;

import java.util.concurrent.CopyOnWriteArraySet;

//播放器事件分发, 每个监听者只注册一次;
public final class PlayerEventDispatcher {
    private static final CopyOnWriteArraySet<PlayerEventListener> listeners = new CopyOnWriteArraySet<>();

    private PlayerEventDispatcher() {
    }

    public static void register(PlayerEventListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public static void unregister(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    public static void dispatch(PlayerEventType type, PlayerEventParams params) {
        for (PlayerEventListener listener : listeners) {
            listener.onEvent(type, params);
        }
    }
}
