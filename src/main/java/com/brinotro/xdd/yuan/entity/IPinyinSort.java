package com.brinotro.xdd.yuan.entity;

/*按拼音打头字母排序的接口*/
public interface IPinyinSort {
    /**
     * 获取排序用的键值
     *
     * @return 作为排序用的key 如A/B/C
     */
    String getPinyinKey();
}
