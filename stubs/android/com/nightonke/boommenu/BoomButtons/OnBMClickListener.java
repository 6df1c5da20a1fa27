package com.nightonke.boommenu.BoomButtons;

/**
 * Stand-in for BoomMenu: told which of the menu's buttons was tapped.
 */
public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
