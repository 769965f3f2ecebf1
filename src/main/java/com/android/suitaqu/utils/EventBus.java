/*
 * Keeps a registry of listeners per non-empty event name, with each event's listeners in a list
 * inside a hash map. Registration creates the list on first use, and removal drops the list once
 * it becomes empty, so no empty entries linger; the class has no synchronization of its own.
 */
package com.android.suitaqu.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息总线
 */

public class EventBus {
    /**
     * Maps each event name to its listeners in registration order.
     */
    private HashMap<String, List<EventListener>> mEventLists;

    public EventBus() {
        mEventLists = new HashMap<>();
    }

    public interface EventListener {
        void onEvent(String event);
    }

    /**
     * 添加观察者
     */
    public void listenForEvent(String event, EventListener listener) {
        // Empty names and null listeners are ignored; the same listener can be added twice and
        // then needs two removals.
        if (!TextUtils.isEmpty(event) && listener != null) {
            List<EventListener> lists = mEventLists.get(event);
            if (lists == null) {
                lists = new ArrayList<>(2);
                mEventLists.put(event, lists);
            }

            lists.add(listener);
        }
    }

    /**
     * 删除观察者
     */
    public void removeListener(String event, EventListener listener) {
        if (!TextUtils.isEmpty(event) || listener != null) {
            // A null event name removes the listener from every event. Each list that becomes
            // empty is dropped through the iterator, so the map is never modified behind the loop.
            if (event == null) {
                Iterator<Map.Entry<String, List<EventListener>>> iterator =
                        mEventLists.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, List<EventListener>> entry = iterator.next();

                    if (entry.getValue().remove(listener)) {
                        if (entry.getValue().isEmpty()) {
                            iterator.remove();
                        }
                    }
                }
            } else {
                List<EventListener> lists = mEventLists.get(event);
                // The entry is kept unless this call actually removed something and left the list
                // empty.
                if (lists != null && lists.remove(listener) && lists.isEmpty()) {
                    mEventLists.remove(event);
                }
            }
        }
    }
}
