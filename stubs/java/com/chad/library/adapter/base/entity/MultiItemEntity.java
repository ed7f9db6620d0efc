package com.chad.library.adapter.base.entity;

/**
 * Stand-in for the multi-type item of the outside adapter library (not served): an item tells
 * which of the adapter's layouts shows it.
 */
public interface MultiItemEntity {
    int getItemType();
}
