/*
 * Holds one car status period: the status id, the from city and an optional to city, the date
 * range text, the address and the car it belongs to; CarStatusList sets city_to_id to -1 when
 * there is no destination.
 */
package az.myapps.monde.personal;

public class CarStatusItem{
	public int status_id;
	public int city_id;
	public int city_to_id;
	public String date_from; 
	public String date_to; 
	public String address; 
	public int car_id; 
	public String car_name; 
	public CarStatusItem(int status_id, int city_id, int city_to_id, String date_from, String date_to, String address, int car_id, String car_name) {
		super();
		this.status_id = status_id;
		this.city_id = city_id;
		this.city_to_id = city_to_id;
		this.date_from = date_from;
		this.date_to = date_to;
		this.address = address;
		this.car_id = car_id;
		this.car_name = car_name;
	}
}
