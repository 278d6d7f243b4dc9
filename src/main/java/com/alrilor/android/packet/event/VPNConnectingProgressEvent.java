/*
 * A WebviewEvent carrying one progress value through setProgress; type() returns
 * "ipc-vpn-connecting-progress".
 */
package com.alrilor.android.packet.event;

/**
 * progress is a percentage of the VPN start.
 */
public class VPNConnectingProgressEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-vpn-connecting-progress";

    /**
     * It is not clamped here: a caller that passes 150 sends 150.
     */
    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public VPNConnectingProgressEvent newInstance() {
        return new VPNConnectingProgressEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
