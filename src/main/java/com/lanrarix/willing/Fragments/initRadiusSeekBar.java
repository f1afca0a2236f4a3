/*
 * Builds a fixed list of search-radius steps in meters and binds a SeekBar to it, showing the
 * chosen radius in meters, kilometers or an unlimited label. Also converts between list positions
 * and radius values and formats distances for display. Both constructors call initStrings first,
 * because every label written later reads those resource strings. The list is rebuilt on each call
 * to geRadiusOptionList, so positions depend only on its loops.
 */
package com.lanrarix.willing.Fragments;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrarix.willing.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class initRadiusSeekBar {

    /**
     * These unit labels stay null until initStrings loads them.
     */
    private String seekBarKilometer;
    private String seekBarMeter;
    private String seekBarUnlimited;
    private String noString;

    public initRadiusSeekBar(Activity context, SeekBar seekBar, TextView seekBarValue){
        //Get The units from string.xml
        initStrings(context);
        //Init the seekbar values
        initSeekBar(seekBar, seekBarValue);
    }

    /**
     * Loads only the labels, for callers that need conversion and formatting without a SeekBar.
     */
    public initRadiusSeekBar(Activity context){
        //Get The units from string.xml
        initStrings(context);
    }

    private void initStrings(Activity context) {
        seekBarKilometer = context.getResources().getString(R.string.requestDetails_km);
        seekBarMeter = context.getResources().getString(R.string.requestDetails_meter);
        seekBarUnlimited = context.getResources().getString(R.string.unlimited);
        noString = context.getResources().getString(R.string.noString);
    }

    /**
     * The default is the position of 5000 m, index 13 (nine meter steps, then 1000 to 5000 m),
     * shown as "5 km". The text is set by hand because the listener is attached only after
     * setProgress.
     */
    private void initSeekBar(SeekBar seekBar, final TextView seekBarValue) {
        //Get the default position
        int defaultPosition = getRadiusBarPositionByValue(5000);
        //Set max progress
        seekBar.setMax(geRadiusOptionList().size() -1);
        //Get value by position
        int value = geRadiusOptionList().get(defaultPosition);
        //Set the default position
        seekBar.setProgress(defaultPosition);
        //Set the text value
        seekBarValue.setText(value/1000 + " " +seekBarKilometer);
        //Set the seekBar Listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Positions 0 to 8 are the meter steps (100 to 900 m). The ones below the last
                // show whole km by integer division, e.g. 12000 gives "12". The last, 63, holds
                // 999999 and shows the unlimited label.
                if (progress < 9) {
                    seekBarValue.setText(geRadiusOptionList().get(progress) + " " + seekBarMeter);
                } else if (progress < geRadiusOptionList().size() - 1) {
                    seekBarValue.setText(geRadiusOptionList().get(progress)/1000 + " " + seekBarKilometer);
                } else {
                    seekBarValue.setText(seekBarUnlimited);
                }

            }
        });
    }



    /**
     * Returns 64 ascending values: 100 to 900 by 100, 1000 to 49000 by 1000, 100000 to 500000 by
     * 100000, then 999999 marking unlimited.
     */
    public List<Integer> geRadiusOptionList() {

        List<Integer> radiusOptionsList = new ArrayList<>();
        //add meters items
        for (int i = 100; i <= 900; i += 100) {
            radiusOptionsList.add(i);
        }
        for (int i = 1; i < 50; i++) {
            radiusOptionsList.add(i * 1000);
        }
        for (int i = 100; i <= 500; i += 100) {
            radiusOptionsList.add(i * 1000);
        }
        //Add the last item (unlimited)
        radiusOptionsList.add(999999);

        return radiusOptionsList;
    }

    public int getRadiusValueByBarPosition(int progressBarPosition) {
        // A position outside 0 to 63 throws IndexOutOfBoundsException.
        return geRadiusOptionList().get(progressBarPosition);
    }

    /**
     * Linear search that returns 0 for a value not in the list, the same position as 100 m.
     */
    public int getRadiusBarPositionByValue(int radiusValue) {

        int position = 0;
        for (int i = 0; i < geRadiusOptionList().size(); i++) {
            if (geRadiusOptionList().get(i) == radiusValue) {
                position = i;
                break;
            }
        }
        return position;

    }

    /**
     * Takes kilometers and returns the noString label for negatives. Under 1, the fraction times
     * 1000 is formatted with "###", e.g. 0.4567 gives "457" m; the int cast is 0 there. Values of
     * 1 or more print the raw double, e.g. "2.5 km".
     */
    public String checkDistanceUnit(double distance) {

        if(distance < 0){
            return noString;
        }

        DecimalFormat df = new DecimalFormat("###");

        if (distance < 1) {
            //get the distance before the point
            int removePoint = (int) distance;
            //keep only the fraction
            distance -= removePoint;
            //get the number of meters after point
            double distanceDouble = distance * 1000;
            return df.format(distanceDouble) + " " + seekBarMeter;
        } else {
            return distance + " " + seekBarKilometer;
        }
    }
    /**
     * Takes meters; anything under 1000, negatives included, shows as meters, otherwise whole km
     * by truncating division, e.g. 2750 gives "2 km".
     */
    public String checkDistanceUnit(int distance){
        if(distance < 1000){
            return distance + " " + seekBarMeter;
        } else {
            return distance/1000 + " " + seekBarKilometer;
        }
    }



}
