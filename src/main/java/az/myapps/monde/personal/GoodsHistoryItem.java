/*
 * Holds one goods-history entry as parsed from the server: goods, departure-city, destination-city
 * and status ids, the raw date strings, and the goods name.
 */
package az.myapps.monde.personal;

public class GoodsHistoryItem {
	public int good_id;
	public int city_id;
	public int city_to_id;
	public int status_id;
	public String date_from;
	public String date_to;
	public String good_name;
	public GoodsHistoryItem(int good_id, int city_id, int city_to_id, int status_id, String date_from, String date_to, String good_name){		
		this.good_id = good_id;
		this.city_id = city_id;
		this.city_to_id = city_to_id;
		this.status_id = status_id;
		this.date_from = date_from;
		this.date_to = date_to;
		this.good_name = good_name;
	}
}
