/*
 * Sorts Integer keys in ascending natural order; a null key throws NullPointerException.
 */
package com.evnenia.superbean.utils;

import java.util.Comparator;

/**
 * Orders Integer map keys ascending.
 */
public class MapKeyComparator implements Comparator<Integer> {

    @Override
    public int compare(Integer key1, Integer key2) {
        return key1.compareTo(key2);
    }
}
