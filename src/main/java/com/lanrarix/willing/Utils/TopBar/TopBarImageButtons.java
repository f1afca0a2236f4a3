package com.lanrarix.willing.Utils.TopBar;

/**
 * Actions of the two top bar image buttons.
 */
public interface TopBarImageButtons {

    void onStartButton();

    void onEndButton();
}
