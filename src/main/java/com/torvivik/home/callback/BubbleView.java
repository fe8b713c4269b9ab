/*
 * Callbacks for showing, hiding and clearing a bubble and its text.
 */
package com.torvivik.home.callback;

import com.torvivik.bean.Bubble;

public interface BubbleView {
    void showBubble(Bubble bubble);
    void hideBubble();
    void clearBubble();
    void showBubbleText(String content);
    void hideBubbleText();
}
