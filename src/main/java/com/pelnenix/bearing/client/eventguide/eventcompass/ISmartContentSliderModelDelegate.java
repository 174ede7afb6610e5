package com.pelnenix.bearing.client.eventguide.eventcompass;

/**
 * The slider's starting card: hears when the slider model starts loading and when its (delayed) load is
 * shown as done.
 */
public interface ISmartContentSliderModelDelegate {
    void onDelayedLoad();

    void onStartLoad();
}
