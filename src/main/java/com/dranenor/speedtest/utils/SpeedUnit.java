/*
 * Formats a bytes-per-second rate in one of three units and converts each unit to and from an int
 * code from 0 to 2. The conversions use 8 bits per byte and divisors of 1024.
 */
package com.dranenor.speedtest.utils;

import java.text.DecimalFormat;

public enum SpeedUnit {
	kbps, 	//Kilobits per second
    Mbps,  	//Megabits per second
    kBps; 	//Kilobytes per second
	
	
    public static DecimalFormat mZeroPlaceFormat = new DecimalFormat("0");

    public static DecimalFormat mOnePlaceFormat = new DecimalFormat("0.0");

    public static DecimalFormat mTwoPlaceFormat = new DecimalFormat("0.00");
	
    /**
     * Any unknown code, such as 7, falls back to kbps.
     */
    public static SpeedUnit getSpeedUnit(int intSpeedUnit) {
    	switch (intSpeedUnit) {
			case 0 :
				return kbps;
			case 1 :
				return Mbps;
			case 2 :
				return kBps;
			default :
				return kbps;
    	}
	}
	
    public String getSpeedText(final int bytesPerSecond) {
        String result = null;

        switch (this) {
            case kbps:
                // The value is cast to float before multiplying by 8, so large rates cannot
                // overflow int. For example, 128000 B/s becomes 1024000/1024 = 1000, giving
                // "1000".
                result = mZeroPlaceFormat.format(((float) bytesPerSecond * 8) /1024);
                break;

            case Mbps:
                // The same 128000 B/s gives 1024000/1048576 = 0.9765625, which formats as "0.98".
                result = mTwoPlaceFormat.format(((float) bytesPerSecond * 8) / 1024 /1024);
                break;

            case kBps:
                // For example, 128000/1024 = 125, which formats as "125.0".
                result = mOnePlaceFormat.format((float) bytesPerSecond/1024);
                break;
        }

        return result;
    }
    
    /**
     * Inverse of getSpeedUnit: kbps is 0, Mbps is 1 and kBps is 2.
     */
    public int getSpeedUnitValue() {
    	int result = 0;
        
    	switch (this) {
            case kbps:
            	result = 0;
                break;
                
            case Mbps:
            	result = 1;
                break;
                
            case kBps:
            	result = 2;
                break;
        }
        
        return result;
    }
    
    @Override
    public String toString() {
    	String result = "";
        
    	switch (this) {
            case kbps:
            	result = "kbps";
                break;
                
            case Mbps:
            	result = "Mbps";
                break;
                
            case kBps:
            	// kBps is labelled "kB/s".
            	result = "kB/s";
                break;
        }
        
        return result;
    }
}
