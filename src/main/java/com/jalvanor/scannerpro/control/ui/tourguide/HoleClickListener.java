/*
 * Click listener tied to a TourGuide; its onClick does nothing with the click.
 */
package com.jalvanor.scannerpro.control.ui.tourguide;

import android.view.View;

class HoleClickListener implements View.OnClickListener {
    final TourGuide tourGuide;

    HoleClickListener(TourGuide tourGuide) {
        this.tourGuide = tourGuide;
    }

    @Override
    public void onClick(View view) {


    }
}
