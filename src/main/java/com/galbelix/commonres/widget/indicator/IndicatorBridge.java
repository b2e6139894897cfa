package com.galbelix.commonres.widget.indicator;

/**
 * Holds no members; the page listener is IndicatorBridge$1.
 */
public class IndicatorBridge {
}
