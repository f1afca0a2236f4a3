// Stand-in for the fisk ChipCloud library (fisk.chipcloud.ChipListener), which no registry here
// serves: told when a chip's checked state changes or when a chip is deleted.
package fisk.chipcloud;

public interface ChipListener {

    /** Not fired in SelectMode.close, where chips are deleted rather than checked. */
    void chipCheckedChange(int index, String label, boolean checked, boolean userClick);

    /** index: the chip's position in the FlexboxLayout before it was removed; label as added. */
    void chipDeleted(int index, String label);
}
