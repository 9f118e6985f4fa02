package uiComponent.timepicker;

/**
 * The whole numbers min..max; item 0 is min.
 */
public class NumericWheelAdapter {

    private int mMin;
    private int mMax;

    public NumericWheelAdapter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    public String getItem(int index) {
        return String.valueOf(mMin + index);
    }

    /**
     * Characters in the longest item.
     */
    public int getMaximumLength() {
        return Math.max(String.valueOf(mMin).length(), String.valueOf(mMax).length());
    }
}
