/*
 * Builds Android location Criteria and converts coordinates between WGS84 degrees and Spherical
 * Mercator meters. The two factories differ only in accuracy, and the two gps methods are inverses
 * of each other.
 */
package com.fenvavia.api;

import android.location.Criteria;

public class Location {

	public static final class criteria {
		public static Criteria createCoarseCriteria() {
		    final Criteria c = new Criteria();
		    c.setAccuracy(Criteria.ACCURACY_COARSE);
		    c.setAltitudeRequired(false);
		    c.setBearingRequired(false);
		    c.setSpeedRequired(false);
		    c.setCostAllowed(true);
		    c.setPowerRequirement(Criteria.POWER_HIGH);	
		    return c;
		}
		
		public static Criteria createFineCriteria() {
		    final Criteria c = new Criteria();
		    c.setAccuracy(Criteria.ACCURACY_FINE);
		    c.setAltitudeRequired(false);
		    c.setBearingRequired(false);
		    c.setSpeedRequired(false);
		    c.setCostAllowed(true);
		    c.setPowerRequirement(Criteria.POWER_HIGH);	
		    return c;
		}
	}

	public final static class gps {
		// WGS84 longitude/latitude in degrees to Spherical Mercator meters
		double[] WGS84toGoogleBing(double lon, double lat) {
		   	// Scales ±180 degrees to ±20037508.34 meters, so lon 90 gives x 10018754.17.
		   	double x = lon * 20037508.34 / 180;
		   	// Latitude 0 gives tan(45°)=1 and log 1=0, so y is 0; latitudes near ±90 make y grow
		   	// without bound.
		   	double  y = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180);
		   	y = y * 20037508.34 / 180;	   	
		   	return new double[] {x, y};
		}

		// Spherical Mercator meters to WGS84 longitude/latitude in degrees
		double[] GoogleBingtoWGS84Mercator(double x, double y) {
		   	double lon = (x/20037508.34) * 180;
		   	double  lat = (y/20037508.34) * 180;
		   	// Undoes the log-tan step of WGS84toGoogleBing, so y 0 returns lat 0.
		   	lat = 180 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180)) - Math.PI / 2);
		   	return new double[] {lon, lat};
		}
	}
	
}
