// Stand-in for ViewBinderHelper of com.chauthai.swipereveallayout: keeps each item's open state across recycled rows.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {

    private final Map<String, Boolean> openStates = new HashMap<>();

    /** Shows the row open or closed as its item was last left, and records later swipes under id. */
    public void bind(SwipeRevealLayout layout, String id) {
        layout.binderListener = new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                openStates.put(id, false);
            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                openStates.put(id, true);
            }
        };
        if (Boolean.TRUE.equals(openStates.get(id))) layout.open(false);
        else layout.close(false);
    }
}
