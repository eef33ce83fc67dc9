// Stand-in for the image slider's page transitions (com.smarteist.autoimageslider, not served).
// SIMPLETRANSFORMATION is the plain slide of a ViewPager.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
