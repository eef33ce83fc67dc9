// Stand-in for the image slider's indicator animation kinds (com.smarteist.autoimageslider, not served).
// The stand-in's indicator moves without animation.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
