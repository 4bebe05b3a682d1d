package com.dallevex.biuu.user.view;

/**
 * 适配器
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 获得Wheel item
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * 再wheel item 能有最长的数据长度.
     * @return 最大的文本长度
     */
    int getMaxTextLength();
}
