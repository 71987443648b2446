/*
 * Holds one goods record: the owner id and name, and the size and load values length, height,
 * width, volumn, mass and palett, all kept as strings. It also keeps the start and end dates as
 * Date, departure and destination city ids, status and car-type ids, address, comments and
 * distance. The fields are package-private, so only classes in this package read them directly.
 */
package az.myapps.monde.personal;

import java.util.Date;

public class GoodsItem {
	int id;
	int muser_id;
	String name;
	String length;
	String height;
	String width;
	String volumn;
	String mass;
	String palett;
	Date date_from;
	Date date_to;
	int city_from_id;
	int city_to_id;
	int goods_status_id;
	int car_type_id;
	String address;
	String comments;
	float distance;
	
	
	public GoodsItem(int id, int muser_id, String name, String length, String height, String width, String volumn, String mass, String palett, Date date_from, Date date_to, int city_from_id, int city_to_id, int goods_status_id, int car_type_id, String address, String comments, float distance){
		this.id = id;
		this.muser_id = muser_id; 
		this.name = name;
		this.length = length;
		this.height = height;
		this.width = width;
		this.volumn = volumn;
		this.mass = mass;
		this.palett = palett;
		this.date_from = date_from;
		this.date_to = date_to;
		this.city_from_id = city_from_id;
		this.city_to_id = city_to_id;
		this.goods_status_id = goods_status_id;
		this.car_type_id = car_type_id;
		this.address = address;
		this.comments = comments;
		this.distance = distance;
	}
}
