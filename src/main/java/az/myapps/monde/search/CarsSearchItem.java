/*
 * One search result: server ids for the car, its type and its city, the available date range, and
 * a distance that CarsSearchList sets to -1 when the server sends none.
 */
package az.myapps.monde.search;

import java.util.Date;

public class CarsSearchItem {
	int car_id;
	int type_id;
	int city_id;
	Date date_from;
	Date date_to;
	float distance;
	
	public CarsSearchItem(int car_id, int type_id, int city_id, 
							Date date_from, Date date_to, float distance) {
		this.car_id = car_id;
		this.type_id = type_id;
		this.city_id = city_id;
		this.date_from = date_from;
		this.date_to = date_to;
		this.distance = distance;
	}
}
