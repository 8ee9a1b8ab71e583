// Small stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written
// for this project (no maker's code): the scroll direction of a DiscreteScrollView.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL
}
