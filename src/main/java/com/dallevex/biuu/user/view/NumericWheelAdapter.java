/*
 * Supplies the consecutive integers from minValue to maxValue, both inclusive, as wheel item text,
 * so item i shows minValue + i, passed through a String.format pattern when one is given.
 */
package com.dallevex.biuu.user.view;

/**
 * 数字适配器
 */
public class NumericWheelAdapter implements WheelAdapter {

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;

    // format
    private String format;

    /**
     * 默认构造方法
     */
    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * 构造方法
     * @param minValue 最小值
     * @param maxValue 最大值
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * 构造方法
     * @param minValue 最小值
     * @param maxValue 最大值
     *  @param format 格式化
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // Indices outside 0 to count - 1 return null; e.g. for 1..31, index 30 gives "31" and
        // index 31 gives null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count: 1..12 gives 12 items, while a maxValue below minValue gives zero or
        // less, so getItem then returns null for every index.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaxTextLength() {
        // Digit count of the larger absolute value, plus one for a minus sign when minValue is
        // negative: -5..12 gives 3 and 0..9 gives 1.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
