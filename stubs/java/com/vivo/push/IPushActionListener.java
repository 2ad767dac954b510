/*
 * Stand-in for the vivo push SDK's listener of turning push on or off (0 means success).
 */
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
