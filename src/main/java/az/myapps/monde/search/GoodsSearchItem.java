/*
 * Holds one goods search result: ids of the good, both cities and the car type, the date range, a
 * distance and the cargo measurements.
 */
package az.myapps.monde.search;

import java.util.Date;

public class GoodsSearchItem  {
	int good_id;
	
    int city_id;
    int city_to_id;
    int car_type_id;
    
    Date date_from;
    Date date_to;
    
    float distance;
    
    /**
     * Dimensions, volume, palette and mass stay strings and are shown by the adapter as received.
     */
    String length;
    String height;
    String width;
    String volumn;
    String palette;
    String mass; 

    public GoodsSearchItem(int good_id, int city_id, int city_to_id, int car_type_id, Date date_from, 
    		Date date_to, float distance, String length, String height, String width, String volumn, String palette, String mass)
    {
    	this.good_id = good_id;
    	this.city_id = city_id;
    	this.city_to_id = city_to_id;
    	this.car_type_id = car_type_id;
    	this.date_from = date_from;
    	this.date_to = date_to;
    	this.distance = distance;
    	
    	this.length = length;
    	this.height = height;
    	this.width = width;
    	this.volumn = volumn;
    	this.palette = palette;
    	this.mass = mass;
    }
}
