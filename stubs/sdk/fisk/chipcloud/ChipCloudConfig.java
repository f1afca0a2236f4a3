// Stand-in for the fisk ChipCloud library (fisk.chipcloud.ChipCloudConfig), which no registry here
// serves: how the chips of a ChipCloud look and behave. Each setter returns this.
package fisk.chipcloud;

public class ChipCloudConfig {

    ChipCloud.SelectMode selectMode = ChipCloud.SelectMode.close;
    int uncheckedTextColor = 0xFF333333;
    boolean showClose;
    int closeColor;
    int chipTextSizeSp = 14;
    int[] chipPaddingDp = {8, 4, 8, 4};
    int[] chipMarginDp = {4, 4, 4, 4};

    public ChipCloudConfig selectMode(ChipCloud.SelectMode selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public ChipCloudConfig uncheckedTextColor(int color) {
        this.uncheckedTextColor = color;
        return this;
    }

    /** Gives each chip a close icon of this colour; tapping it deletes the chip. */
    public ChipCloudConfig showClose(int color) {
        this.showClose = true;
        this.closeColor = color;
        return this;
    }

    /** In sp. */
    public ChipCloudConfig chipTextSize(int size) {
        this.chipTextSizeSp = size;
        return this;
    }

    /** In dp. */
    public ChipCloudConfig chipPadding(int left, int top, int right, int bottom) {
        this.chipPaddingDp = new int[]{left, top, right, bottom};
        return this;
    }

    /** In dp. */
    public ChipCloudConfig chipMargin(int left, int top, int right, int bottom) {
        this.chipMarginDp = new int[]{left, top, right, bottom};
        return this;
    }
}
