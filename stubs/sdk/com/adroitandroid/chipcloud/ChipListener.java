// Stand-in for the ChipCloud library (com.adroitandroid.chipcloud.ChipListener), which no registry
// here serves: told when a chip of a ChipCloud is selected or deselected.
package com.adroitandroid.chipcloud;

public interface ChipListener {

    /** index: the chip's position in the cloud. */
    void chipSelected(int index);

    void chipDeselected(int index);
}
